package kd.pmgt.pmct.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Builds data objects of the forms in metadata/ and stores them in the stand-in host.
 */
public final class TestData {
    private TestData() {
    }

    /** A new object of the form, with the given field, value pairs. */
    public static DynamicObject create(String form, Object... fieldValues) {
        return fill(new DynamicObject(EntityMetadataCache.getDataEntityType(form)), fieldValues);
    }

    /** As create, with that id, and stored. */
    public static DynamicObject save(String form, long id, Object... fieldValues) {
        DynamicObject obj = create(form, fieldValues);
        obj.set("id", id);
        BusinessDataServiceHelper.save(obj);
        return obj;
    }

    /** A new row at the end of the owner's entry, with the given field, value pairs. */
    public static DynamicObject addRow(DynamicObject owner, String entry, Object... fieldValues) {
        DynamicObject row = new DynamicObject(owner.getDynamicObjectCollection(entry).getDynamicObjectType());
        owner.getDynamicObjectCollection(entry).add(fill(row, fieldValues));
        return row;
    }

    private static DynamicObject fill(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }
}
