// Stand-in for the host platform's formula evaluation input (kd.bos, not available here).
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;

public class ExpressionParameter {
    private final String expression;
    private DynamicObject activeRow;

    public ExpressionParameter(String expression, RowDataModel rowDataModel) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public DynamicObject getActiveRow() {
        return activeRow;
    }

    public void setActiveRow(DynamicObject activeRow) {
        this.activeRow = activeRow;
    }

    public void setRowIndex(int rowIndex) {
        // the active row alone feeds the formula
    }
}
