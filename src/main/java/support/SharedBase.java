/*
 * Abstract base for bar controllers, with static helpers: intercepted returns the continuation
 * itself, and minusKey gives the empty context for the element's own key and the element for any
 * other key.
 */
package support;

import contexts.ContextElement;
import contexts.ContextKey;
import contexts.Continuation;
import contexts.CoroutineContext;
import contexts.EmptyCoroutineContext;
import intrinsics.Intrinsics;

public abstract class SharedBase {
    public abstract void hide(int types);

    public abstract void show(int types);

    public abstract void setTransientBehavior();

    public static Continuation intercepted(Continuation continuation) {
        return continuation;
    }

    public static CoroutineContext minusKey(ContextElement element, ContextKey key) {
        return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
    }
}
