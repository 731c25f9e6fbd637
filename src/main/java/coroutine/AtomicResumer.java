package coroutine;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import contexts.CoroutineContext;
import impl.ContinuationImpl;
import internal.ScopeCoroutine;
import internal.ThreadContextSupport;
import support.SharedBase;

public final class AtomicResumer extends ScopeCoroutine {
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(AtomicResumer.class, "_decision$volatile");
    private volatile int _decision$volatile;

    public AtomicResumer(CoroutineContext context, ContinuationImpl continuation) {
        super(context, continuation);
    }

    @Override
    public final void afterCompletion(Object obj) {
        afterResume(obj);
    }

    @Override
    public final void afterResume(Object obj) {
        AtomicIntegerFieldUpdater atomicIntegerFieldUpdater;
        int i;
        do {
            atomicIntegerFieldUpdater = decisionUpdater;
            i = atomicIntegerFieldUpdater.get(this);
            if (i != 0) {
                if (i != 1) {
                    throw new IllegalStateException("Already resumed");
                }
                ThreadContextSupport.resumeCancellableWith(SharedBase.intercepted(this.continuation), CoroutineSupport.stateToResult(obj));
                return;
            }
        } while (!atomicIntegerFieldUpdater.compareAndSet(this, 0, 2));
    }
}
