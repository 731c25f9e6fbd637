/*
 * Exposes the coroutine context its implementer runs with.
 */
package coroutine;

import contexts.CoroutineContext;

public interface CoroutineScope {
    CoroutineContext getCoroutineContext();
}
