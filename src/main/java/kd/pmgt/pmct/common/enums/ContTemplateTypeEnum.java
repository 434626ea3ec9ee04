/*
 * Contract template types, each tied to the short string value stored for it, which getValue
 * returns.
 */
package kd.pmgt.pmct.common.enums;

/**
 * 合同模板类型.
 */
public enum ContTemplateTypeEnum {
    OUT("out"),
    IN("in"),
    STRATEGICAGREEMENT("strategic"),
    OUTADDAGREEMENT("outadd"),
    INADDAGREEMENT("inadd");

    private final String value;

    ContTemplateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
