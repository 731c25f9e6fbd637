/*
 * Unchecked wrapper that also keeps its cause in a public field.
 */
package coroutine;

public class DispatchException extends RuntimeException {
    public final Throwable cause;

    public DispatchException(Throwable cause) {
        super(cause);
        this.cause = cause;
    }
}
