/*
 * Base for suspend steps: invokeSuspend runs one step, create rebinds a step to a new completion,
 * and resumeWith drives a chain of such steps.
 */
package impl;

import contexts.Continuation;
import contract.ResultContract;
import suspension.CoroutineSingletons;

/** Resuming runs the block and hands its outcome up the chain of completions. */
public abstract class BaseContinuationImpl implements Continuation {
    public final Continuation completion;

    public BaseContinuationImpl(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    public Continuation create(Continuation completion, Object receiver) {
        throw new UnsupportedOperationException("create(Continuation, Object) has not been overridden");
    }

    @Override
    public final void resumeWith(Object result) {
        BaseContinuationImpl current = this;
        Object param = result;
        // Walks the completion chain in a loop instead of recursing, so Java stack depth doesn't
        // grow with the length of the chain.
        while (true) {
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                // A suspended step stops the walk; whoever resumes that step later carries on from
                // it.
                if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return;
                }
            } catch (Throwable error) {
                // A thrown error becomes a Result.Failure, which is passed upward as the next
                // step's input.
                outcome = ResultContract.createFailure(error);
            }
            // The first completion outside this hierarchy receives the outcome directly, and the
            // walk ends.
            if (!(current.completion instanceof BaseContinuationImpl)) {
                current.completion.resumeWith(outcome);
                return;
            }
            current = (BaseContinuationImpl) current.completion;
            param = outcome;
        }
    }
}
