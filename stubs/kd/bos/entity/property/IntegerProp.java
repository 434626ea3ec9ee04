// Stand-in for the host platform's integer field (kd.bos, not available here).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty {
    @Override
    public Object convert(Object value) {
        return value == null || value instanceof Integer ? value : Integer.valueOf(new java.math.BigDecimal(value.toString()).intValue());
    }
}
