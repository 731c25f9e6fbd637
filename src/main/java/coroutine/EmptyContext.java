/*
 * Context element that is its own key, so a lookup with this singleton finds itself and any other
 * key finds nothing.
 */
package coroutine;

import contexts.ContextElement;
import contexts.ContextKey;
import contexts.CoroutineContext;
import contexts.EmptyCoroutineContext;
import functions.Function2;
import intrinsics.Intrinsics;
import support.SharedBase;

public final class EmptyContext implements ContextElement, ContextKey {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        // Adding the empty context returns this unchanged; any other context is folded element by
        // element, starting from this.
        return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, new FoldFunction(8));
    }

    @Override
    public final CoroutineContext minusKey(ContextKey key) {
        return SharedBase.minusKey(this, key);
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        if (Intrinsics.areEqual(this, key)) {
            return this;
        }
        return null;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // As a single element, fold applies the operation exactly once.
        return operation.invoke(initial, this);
    }
}
