package internal;

import contexts.Continuation;
import contexts.CoroutineContext;

/** No dispatcher or thread-bound context element exists: continuations resume in place. */
public final class ThreadContextSupport {
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        return null;
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
    }

    public static void resumeCancellableWith(Continuation continuation, Object result) {
        continuation.resumeWith(result);
    }
}
