// Stand-in for the host platform's business error (kd.bos, not available here).
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
