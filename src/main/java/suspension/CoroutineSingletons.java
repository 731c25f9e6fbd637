/*
 * COROUTINE_SUSPENDED is the identity sentinel a step returns when it has suspended.
 */
package suspension;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED
}
