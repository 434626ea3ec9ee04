package kd.pmgt.pmct.common.model;

import java.util.List;

import kd.pmgt.pmbs.common.enums.budgetreg.BillFieldTypeEnum;

/**
 * 预算登记规则行: one rule row of a budget register and the values it reads from the bill.
 */
public class BudgetRegModel {
    private BillFieldTypeEnum fieldType;
    private String identify;
    private String fieldRegKey;
    private String formula;
    private Object defaultValue;
    /**
     * Values read by a source-field or formula rule.
     */
    private List<Object> fieldRegValue;
    /**
     * Typed values set by a constant rule.
     */
    private List<Object> fieldValue;

    public BillFieldTypeEnum getFieldType() {
        return fieldType;
    }

    public void setFieldType(BillFieldTypeEnum fieldType) {
        this.fieldType = fieldType;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getFieldRegKey() {
        return fieldRegKey;
    }

    public void setFieldRegKey(String fieldRegKey) {
        this.fieldRegKey = fieldRegKey;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<Object> getFieldRegValue() {
        return fieldRegValue;
    }

    public void setFieldRegValue(List<Object> fieldRegValue) {
        this.fieldRegValue = fieldRegValue;
    }

    /**
     * The typed values when a constant rule set them, else the values read from the bill.
     */
    public List<Object> getFieldValue() {
        return fieldValue != null ? fieldValue : fieldRegValue;
    }

    public void setFieldValue(List<Object> fieldValue) {
        this.fieldValue = fieldValue;
    }
}
