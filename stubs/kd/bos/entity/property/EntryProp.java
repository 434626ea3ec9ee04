// Stand-in for the host platform's entry (row collection) field (kd.bos, not available here).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    private DynamicObjectType itemType;

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public void setParent(IDataEntityType parent) {
        super.setParent(parent);
        itemType.setParent(parent);
    }

    @Override
    public Object createValue(DynamicObject owner) {
        return new DynamicObjectCollection(itemType, owner);
    }
}
