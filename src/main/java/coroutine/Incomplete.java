/*
 * Marker interface with no members.
 */
package coroutine;

public interface Incomplete {
}
