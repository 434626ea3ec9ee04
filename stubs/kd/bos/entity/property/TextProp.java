// Stand-in for the host platform's text field (kd.bos, not available here): holds a String.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
