// Stand-in for the host platform's form entity type (kd.bos, not available here).
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    /** A header field, else an entry's or sub-entry's field, in the order they are declared. */
    public IDataEntityProperty findProperty(String propName) {
        return find(this, propName);
    }

    private static IDataEntityProperty find(DynamicObjectType type, String propName) {
        IDataEntityProperty found = type.getProperty(propName);
        for (int i = 0; found == null && i < type.getProperties().size(); i++) {
            IDataEntityProperty property = type.getProperties().get(i);
            if (property instanceof EntryProp) {
                found = find(((EntryProp) property).getDynamicCollectionItemPropertyType(), propName);
            }
        }
        return found;
    }
}
