/*
 * The single key under which a context stores its job.
 */
package coroutine;

import contexts.ContextKey;

public final class JobKey implements ContextKey {
    public static final JobKey INSTANCE = new JobKey();
}
