/*
 * Continuation frame that calls ResultSource.query again when resumed. It stores the resumed value
 * first and wraps any outcome that is not the suspension marker in Result.
 */
package continuation;

import base.Result;
import contract.ResultContract;
import impl.ContinuationImpl;
import suspension.CoroutineSingletons;

public final class ContinuationA extends ContinuationImpl {
    public ResultContract previous;
    public Object result;
    public final ResultSource source;
    public Object value;
    public int label;

    public ContinuationA(ResultSource source, ContinuationImpl completion) {
        super(completion);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before passing this frame back into query.
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.source.query(null, null, this);
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : new Result(outcome);
    }
}
