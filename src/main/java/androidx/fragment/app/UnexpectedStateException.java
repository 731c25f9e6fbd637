/*
 * Unchecked exception that JobSupport raises when a completion handler fails.
 */
package androidx.fragment.app;

public class UnexpectedStateException extends RuntimeException {
    public UnexpectedStateException() {
    }

    public UnexpectedStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
