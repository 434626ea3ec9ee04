/*
 * Maps each bookmark field type to the numeric code string stored for it, and getValue returns
 * that code. Codes run from "10" to "47" for single fields and from "50" to "52" for entry kinds,
 * then "99" and "100". No method here turns a code back into a constant.
 */
package kd.pmgt.pmct.common.enums;

/**
 * 合同模板书签的字段类型. MANUAL ("100") marks a bookmark set by hand in the document.
 */
public enum FieldTypeEnum {
    TEXT("10"),
    MULLANGTEXT("11"),
    TEXTAREA("12"),
    LARGETEXT("13"),
    INTEGER("14"),
    LONG("15"),
    BIGINT("16"),
    DECIMAL("17"),
    AMOUNT("18"),
    PRICE("19"),
    QTY("20"),
    BOOLEAN("21"),
    DATE("22"),
    DATETIME("23"),
    COMBO("24"),
    MULCOMBO("25"),
    BASEDATA("26"),
    MULBASEDATA("27"),
    ASSISTANT("28"),
    USER("29"),
    CREATOR("30"),
    MODIFIER("31"),
    CREATEDATE("32"),
    MODIFYDATE("33"),
    ORG("34"),
    CITY("35"),
    ADMINDIVISION("36"),
    MATERIEL("37"),
    UNIT("38"),
    CURRENCY("39"),
    PERIOD("40"),
    BILLTYPE("41"),
    BILLSTATUS("42"),
    ITEMCLASS("43"),
    FLEX("44"),
    ATTACHMENTCOUNT("45"),
    PICTURE("46"),
    ICON("47"),
    ENTRY("50"),
    SUBENTYR("51"),
    TREEENTRY("52"),
    OTHER("99"),
    MANUAL("100");

    private final String value;

    FieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
