package kd.pmgt.pmbs.common.enums.budgetreg;

/**
 * 预算登记的单据字段类型. The register dimensions, and the header fields whose numbers are the
 * bill's own field keys.
 */
public enum BillFieldTypeEnum {
    PROJECT("project"),
    BUDGET("budget"),
    PERIOD("period"),
    CURRENCY("currency"),
    AMOUNT("amount"),
    BUDGETTYPE("budgettype"),
    BILL_NAME("billname"),
    BILL_NO("billno"),
    CREATOR("creator"),
    CREATE_TIME("createtime"),
    AUDITOR("auditor"),
    AUDIT_TIME("auditdate");

    private final String number;

    BillFieldTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The type with that number, or null.
     */
    public static BillFieldTypeEnum getEnumByNumber(String number) {
        for (BillFieldTypeEnum type : values()) {
            if (type.number.equals(number)) {
                return type;
            }
        }
        return null;
    }
}
