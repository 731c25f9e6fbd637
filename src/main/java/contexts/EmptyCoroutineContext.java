/*
 * Context with no elements, one shared instance that plus, minusKey and FoldFunction recognise by
 * identity; get finds nothing, fold returns its initial value and minusKey returns itself.
 */
package contexts;

import functions.Function2;

public final class EmptyCoroutineContext implements CoroutineContext {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public ContextElement get(ContextKey key) {
        return null;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return this;
    }
}
