/*
 * Persistent context list: each node pairs an older context with its newest element, so lookup
 * runs newest-first and fold runs oldest-first.
 */
package contexts;

import functions.Function2;

public final class CombinedContext implements CoroutineContext {
    private final CoroutineContext left;
    private final ContextElement element;

    public CombinedContext(CoroutineContext left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public ContextElement get(ContextKey key) {
        ContextElement found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        // Keys are unique after plus, so dropping this element needs no search of left.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        // Returning this unchanged lets callers see by identity that nothing was removed.
        if (newLeft == left) {
            return this;
        }
        // When only this element is left, it stands alone rather than being wrapped with the empty
        // context.
        return newLeft == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(newLeft, element);
    }
}
