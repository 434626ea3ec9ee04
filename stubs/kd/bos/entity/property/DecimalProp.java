// Stand-in for the host platform's decimal field (kd.bos, not available here). Option "scale" is
// its number of decimals (10 by default); a set value becomes a BigDecimal.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    public int getScale() {
        return options.containsKey("scale") ? options.getIntValue("scale") : 10;
    }

    @Override
    public Object convert(Object value) {
        if ("".equals(value)) {
            return null;
        }
        return value == null || value instanceof BigDecimal ? value : new BigDecimal(value.toString());
    }
}
