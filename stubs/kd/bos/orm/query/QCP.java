// Stand-in for the host platform's filter operator names (kd.bos, not available here).
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
}
