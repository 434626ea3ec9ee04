// Stand-in for the host platform's long integer field (kd.bos, not available here).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {
    @Override
    public Object convert(Object value) {
        return value == null || value instanceof Long ? value : Long.valueOf(value.toString());
    }
}
