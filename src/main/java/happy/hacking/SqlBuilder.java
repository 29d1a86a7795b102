/*
 * Accumulates a selection string. of starts it with the given text, each append adds digits, and
 * toString returns the whole.
 */
package happy.hacking;

/** Builds a selection from its text and the numbers appended to it. */
public final class SqlBuilder {
    private final StringBuilder sql;

    private SqlBuilder(String start) {
        sql = new StringBuilder(start);
    }

    public static SqlBuilder of(String start) {
        return new SqlBuilder(start);
    }

    /**
     * Digits are added with no separator, so of("_id=").append(5) gives "_id=5".
     */
    public SqlBuilder append(long value) {
        sql.append(value);
        return this;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
