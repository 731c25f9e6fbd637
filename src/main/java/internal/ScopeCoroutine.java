/*
 * Coroutine created with true as AbstractCoroutine's second argument; it keeps the
 * ContinuationImpl it was given in a public field.
 */
package internal;

import contexts.CoroutineContext;
import coroutine.AbstractCoroutine;
import impl.ContinuationImpl;

public class ScopeCoroutine extends AbstractCoroutine {
    public final ContinuationImpl continuation;

    public ScopeCoroutine(CoroutineContext context, ContinuationImpl continuation) {
        super(context, true);
        this.continuation = continuation;
    }
}
