// Stand-in for the host platform's multi-language field value (kd.bos, not available here): a
// locale-to-text map whose current-locale text is the "zh_CN" entry, else the first one.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class OrmLocaleValue extends LinkedHashMap<String, String> {
    public static final String CURRENT_LOCALE = "zh_CN";

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        put(CURRENT_LOCALE, value);
    }

    public String getLocaleValue() {
        String value = get(CURRENT_LOCALE);
        return value != null || isEmpty() ? value : values().iterator().next();
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
