// Stand-in for the host platform's logger (kd.bos, not available here).
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);
}
