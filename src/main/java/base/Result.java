/*
 * Boxes outcomes: a Failure carries a thrown exception, and exceptionOrNull returns it for a
 * Failure and null for any other object, plain values included.
 */
package base;

public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
