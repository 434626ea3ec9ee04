// Stand-in for the host platform's field type of the same name (kd.bos, not available here).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ItemClassProp extends DynamicProperty {
}
