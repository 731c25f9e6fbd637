/*
 * Lookup key for context elements, compared with Intrinsics.areEqual.
 */
package contexts;

public interface ContextKey {
}
