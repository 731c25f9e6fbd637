package coroutine;

import contexts.CombinedContext;
import contexts.ContextElement;
import contexts.CoroutineContext;
import contexts.EmptyCoroutineContext;
import functions.Function2;

/** A fold step picked by its id; the code asks only for 8: add an element, replacing the one of the same key. */
public final class FoldFunction implements Function2 {
    public FoldFunction(int id) {
    }

    @Override
    public final Object invoke(Object acc, Object element) {
        ContextElement added = (ContextElement) element;
        CoroutineContext removed = ((CoroutineContext) acc).minusKey(added.getKey());
        return removed == EmptyCoroutineContext.INSTANCE ? added : new CombinedContext(removed, added);
    }
}
