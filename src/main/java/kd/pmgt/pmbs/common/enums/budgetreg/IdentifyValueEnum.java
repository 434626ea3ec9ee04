package kd.pmgt.pmbs.common.enums.budgetreg;

/**
 * 预算登记规则的取值方式: from a bill field, by formula or a constant.
 */
public enum IdentifyValueEnum {
    SOURCEBILLFIELD("1"),
    FORMULA("2"),
    CONSTANT("3");

    private final String value;

    IdentifyValueEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
