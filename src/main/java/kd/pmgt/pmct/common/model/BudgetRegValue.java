/*
 * Mutable holder for one register row. Each field has a plain getter and setter with no checks or
 * defaults, so every field stays null until it is set. BudgetUpdateParam returns a list of these,
 * one per resolved row.
 */
package kd.pmgt.pmct.common.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;

/**
 * 预算登记值: one register row of a bill: project, project budget, date, currency, amount and
 * budget type.
 */
public class BudgetRegValue {
    private DynamicObject projectValue;
    /**
     * Left null when no budget value falls to the row, as when a sub-entry path gives more project
     * rows than there are budget values.
     */
    private DynamicObject budgetValue;
    /**
     * Stays null when the rules carry no period rule.
     */
    private Date bizDateValue;
    private DynamicObject currencyValue;
    private BigDecimal amountValue;
    /**
     * IN or OUT, taken from the value of a budget type rule.
     */
    private BudgetSourceTypeEnum budgetTypeValue;

    public DynamicObject getProjectValue() {
        return projectValue;
    }

    public void setProjectValue(DynamicObject projectValue) {
        this.projectValue = projectValue;
    }

    public DynamicObject getBudgetValue() {
        return budgetValue;
    }

    public void setBudgetValue(DynamicObject budgetValue) {
        this.budgetValue = budgetValue;
    }

    public Date getBizDateValue() {
        return bizDateValue;
    }

    public void setBizDateValue(Date bizDateValue) {
        this.bizDateValue = bizDateValue;
    }

    public DynamicObject getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(DynamicObject currencyValue) {
        this.currencyValue = currencyValue;
    }

    public BigDecimal getAmountValue() {
        return amountValue;
    }

    public void setAmountValue(BigDecimal amountValue) {
        this.amountValue = amountValue;
    }

    public BudgetSourceTypeEnum getBudgetTypeValue() {
        return budgetTypeValue;
    }

    public void setBudgetTypeValue(BudgetSourceTypeEnum budgetTypeValue) {
        this.budgetTypeValue = budgetTypeValue;
    }
}
