/*
 * Coroutine helpers: they pass an exception to the current thread's uncaught-exception handler,
 * turn a final state into a resume value, and run a block under a merged context in withContext.
 */
package coroutine;

import contexts.CoroutineContext;
import contract.ResultContract;
import functions.Function2;
import impl.ContinuationImpl;
import suspension.CoroutineSingletons;

public final class CoroutineSupport {
    /**
     * Sentinel returned by makeCompletingOnce while children are still running; compare it by
     * identity.
     */
    public static final Object COMPLETING_WAITING_CHILDREN = new Object();

    public static void handleCoroutineException(CoroutineContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    public static Object stateToResult(Object state) {
        // A failure state becomes a Result.Failure of its cause; any other state passes through as
        // the value.
        return state instanceof CompletedExceptionally ? ResultContract.createFailure(((CompletedExceptionally) state).cause) : state;
    }

    /** The block's result, or COROUTINE_SUSPENDED to resume caller with it later. */
    public static Object withContext(CoroutineContext context, Function2 block, ContinuationImpl caller) throws Throwable {
        // The caller's context plus the given one, so given elements replace caller elements of
        // the same key.
        AtomicResumer coroutine = new AtomicResumer(caller.getContext().plus(context), caller);
        coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
        // If this call claims the decision field first, moving it from 0 to 1, it reports
        // suspension and the caller is resumed later.
        if (AtomicResumer.decisionUpdater.compareAndSet(coroutine, 0, 1)) {
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        Object state = coroutine.getState();
        if (state instanceof CompletedExceptionally) {
            throw ((CompletedExceptionally) state).cause;
        }
        return state;
    }
}
