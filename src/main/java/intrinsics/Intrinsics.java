/*
 * Null-safe equality: null equals only null, and otherwise first.equals(second) decides.
 */
package intrinsics;

public final class Intrinsics {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
