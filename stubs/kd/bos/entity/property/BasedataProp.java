// Stand-in for the host platform's base data field (kd.bos, not available here). Options: "entity"
// (the referenced form) and "display" (the field shown, "name" by default).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public String getBaseEntityId() {
        return options.getString("entity");
    }

    public String getDisplayProp() {
        String display = options.getString("display");
        return display == null ? "name" : display;
    }

    public String getDisplayValue(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getString(getDisplayProp()) : null;
    }
}
