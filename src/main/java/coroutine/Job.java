/*
 * Jobs share the key JobKey.INSTANCE unless getKey is overridden, so plus keeps one job.
 */
package coroutine;

import contexts.ContextElement;
import contexts.ContextKey;

public interface Job extends ContextElement {
    @Override
    default ContextKey getKey() {
        return JobKey.INSTANCE;
    }
}
