/*
 * Scope coroutine whose completion resumes the wrapped continuation through its interceptor, with
 * an atomic decision field deciding what happens.
 */
package coroutine;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import contexts.CoroutineContext;
import impl.ContinuationImpl;
import internal.ScopeCoroutine;
import internal.ThreadContextSupport;
import support.SharedBase;

public final class AtomicResumer extends ScopeCoroutine {
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(AtomicResumer.class, "decision");
    private volatile int decision;

    public AtomicResumer(CoroutineContext context, ContinuationImpl continuation) {
        super(context, continuation);
    }

    @Override
    public final void afterCompletion(Object obj) {
        afterResume(obj);
    }

    @Override
    public final void afterResume(Object obj) {
        // A decision of 0 is changed to 2 by compare-and-set, recording that completion came
        // first. A decision of 1 resumes the intercepted continuation with the state converted to
        // a Result. Any other value, such as a second completion, throws.
        int current;
        do {
            current = decisionUpdater.get(this);
            if (current != 0) {
                if (current != 1) {
                    throw new IllegalStateException("Already resumed");
                }
                ThreadContextSupport.resumeCancellableWith(SharedBase.intercepted(this.continuation), CoroutineSupport.stateToResult(obj));
                return;
            }
        } while (!decisionUpdater.compareAndSet(this, 0, 2));
    }
}
