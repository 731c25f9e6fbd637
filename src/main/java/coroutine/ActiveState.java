/*
 * Singleton incomplete state that prints as "Active".
 */
package coroutine;

public final class ActiveState implements Incomplete {
    public static final ActiveState INSTANCE = new ActiveState();

    public final String toString() {
        return "Active";
    }
}
