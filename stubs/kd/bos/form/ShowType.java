// Stand-in for the host platform's form show types (kd.bos, not available here).
package kd.bos.form;

public enum ShowType {
    Modal
}
