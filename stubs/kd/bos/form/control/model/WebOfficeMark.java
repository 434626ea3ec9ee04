// Stand-in for the host platform's document bookmark (kd.bos, not available here).
package kd.bos.form.control.model;

public class WebOfficeMark {
    private final String key;
    private final String value;

    public WebOfficeMark(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
