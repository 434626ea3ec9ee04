package kd.pmgt.pmct.common.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 单据文档适配器: which rows and columns a bill's entry bookmark renders as a table. The base
 * renders the bill's own entry, without the tree fields level and isGroupNode.
 */
public abstract class BaseDocAdaptor {
    /**
     * 当前渲染的单据
     */
    protected DynamicObject billObj;

    /**
     * 设置单据字段与系统字段的映射关系
     */
    public void setBillFieldValue(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public DynamicObjectCollection getEntryCollection(DynamicObject billObj, String propName) {
        return billObj.getDynamicObjectCollection(propName);
    }

    /**
     * The name of the entry whose fields are the table's columns.
     */
    public String convertPropertyName(String propName) {
        return propName;
    }

    public boolean isExcludeField(String propName, String key, DynamicObject billObj) {
        return "level".equals(key) || "isGroupNode".equals(key);
    }

    /**
     * Adds further columns after the field of that key; the base adds none.
     */
    public void addField(String propName, Map<String, IDataEntityProperty> fieldMap, String key, IDataEntityProperty prop) {
    }

    /**
     * The column name of a field, or null to use its display name.
     */
    public String getFieldName(String key) {
        return null;
    }
}
