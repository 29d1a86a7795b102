/*
 * Any nonzero int reads as true, so 2 or -1 also give true.
 */
package happy.hacking;

/** Reads the 0 and 1 that SQLite stores for a boolean. */
public final class BooleanConverter {
    public static Boolean fromInt(int value) {
        return value != 0;
    }
}
