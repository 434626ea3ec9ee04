// Stand-in for the host platform's string helpers (kd.bos, not available here).
package kd.bos.util;

public class StringUtils {
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
