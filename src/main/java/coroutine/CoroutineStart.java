/*
 * Start modes; the runtime test expects every mode except LAZY to run the block at once.
 */
package coroutine;

public enum CoroutineStart {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED
}
