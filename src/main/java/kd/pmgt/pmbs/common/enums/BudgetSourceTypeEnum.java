package kd.pmgt.pmbs.common.enums;

/**
 * 预算来源类型: income or expense budget.
 */
public enum BudgetSourceTypeEnum {
    IN("in"),
    OUT("out");

    private final String value;

    BudgetSourceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type whose value equals the given value's text, or null.
     */
    public static BudgetSourceTypeEnum getEnumByValue(Object value) {
        for (BudgetSourceTypeEnum type : values()) {
            if (type.value.equals(String.valueOf(value))) {
                return type;
            }
        }
        return null;
    }
}
