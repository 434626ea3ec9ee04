// Stand-in for the host platform's string helpers (kd.bos, not available here).
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
