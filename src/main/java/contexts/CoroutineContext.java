/*
 * Set of context elements looked up by key.
 */
package contexts;

import coroutine.FoldFunction;
import functions.Function2;

public interface CoroutineContext {
    ContextElement get(ContextKey key);

    Object fold(Object initial, Function2 operation);

    CoroutineContext minusKey(ContextKey key);

    default CoroutineContext plus(CoroutineContext context) {
        // Folds the added context onto this one, oldest element first, each replacing any element
        // of the same key; for example, (A, job) plus another job gives (A, other job).
        return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, new FoldFunction(8));
    }
}
