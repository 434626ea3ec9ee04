/*
 * Enablement state with one constant, ENABLE, whose stored value is "1".
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 使用状态.
 */
public enum EnableEnum {
    ENABLE("1");

    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
