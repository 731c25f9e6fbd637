/*
 * Makes one element act as a one-entry context: get returns it only for an equal key, fold applies
 * the operation once, and minusKey yields the empty context or the element itself.
 */
package contexts;

import functions.Function2;
import intrinsics.Intrinsics;
import support.SharedBase;

public interface ContextElement extends CoroutineContext {
    ContextKey getKey();

    @Override
    default ContextElement get(ContextKey key) {
        return Intrinsics.areEqual(getKey(), key) ? this : null;
    }

    @Override
    default Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    default CoroutineContext minusKey(ContextKey key) {
        return SharedBase.minusKey(this, key);
    }
}
