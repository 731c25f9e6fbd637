/*
 * Suspend step that takes its context from its completion, so a chain shares the outermost
 * context; completion must not be null when the context is read.
 */
package impl;

import contexts.Continuation;
import contexts.CoroutineContext;

public abstract class ContinuationImpl extends BaseContinuationImpl {
    public ContinuationImpl(Continuation completion) {
        super(completion);
    }

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }
}
