// Stand-in for the host platform's check box field (kd.bos, not available here): false until set.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {
    @Override
    public Object createValue(DynamicObject owner) {
        return Boolean.FALSE;
    }

    @Override
    public Object convert(Object value) {
        return value instanceof Boolean ? value : Boolean.valueOf(value != null && Boolean.parseBoolean(value.toString()));
    }
}
