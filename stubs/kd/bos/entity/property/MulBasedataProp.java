// Stand-in for the host platform's multi-select base data field (kd.bos, not available here):
// its value is a collection of rows that hold the record under "fbasedataid".
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    public String getBaseEntityId() {
        return options.getString("entity");
    }
}
