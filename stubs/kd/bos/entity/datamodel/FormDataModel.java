// Stand-in for the host platform's form data model (kd.bos, not available here): one data object
// in memory. An entry field is read and written on a given row, or on its entry's current row; a
// sub-entry's rows are those under its parent entry's current row.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public class FormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final MainEntityType type;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.type = (MainEntityType) dataEntity.getDataEntityType();
    }

    private DynamicObject owner(String key, int row) {
        IDataEntityProperty property = type.findProperty(key);
        if (property == null || property.getParent() == type) {
            return dataEntity;
        }
        String entryKey = property.getParent().getName();
        return getEntryRowEntity(entryKey, row < 0 ? getEntryCurrentRowIndex(entryKey) : row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /**
     * This stub only stores the value on the data object, while the platform's data model also
     * raises its value-changed event to the form's plugins, so no such handler runs here.
     */
    @Override
    public void setValue(String key, Object value, int row) {
        owner(key, row).set(key, value);
    }

    @Override
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(row, new DynamicObject(rows.getDynamicObjectType()));
        return row;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntryProp property = (EntryProp) type.findProperty(entryKey);
        IDataEntityType ownerType = property.getParent();
        if (ownerType == type) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(ownerType.getName(), getEntryCurrentRowIndex(ownerType.getName()));
        return parentRow == null ? new DynamicObjectCollection(property.getDynamicCollectionItemPropertyType(), null)
                : parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        // the stand-in keeps no cache beside the data object
    }

    @Override
    public void updateCache() {
        // the stand-in keeps no cache beside the data object
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
