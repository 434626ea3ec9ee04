package kd.pmgt.pmct.common.enums;

/**
 * 款项方向: a pay item adds to or subtracts from a settlement.
 */
public enum DirectionEnum {
    ADD("add"),
    SUB("sub");

    private final String value;

    DirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
