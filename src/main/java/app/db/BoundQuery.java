/*
 * Wraps a SQL string and its positional arguments, and binds them to a SqlStatement on request.
 * bindTo passes the stored array to bindAll, which walks it in order and hands each value to
 * bindArg with a 1-based column index. bindArg picks bindNull, bindBlob, bindDouble, bindLong or
 * bindString from the value's runtime type. A null argument array means the query has no
 * parameters.
 */
package app.db;

/**
 * {@link SqlQuery} из SQL-строки и аргументов, которые связываются по порядку, начиная с индекса 1.
 */
public final class BoundQuery implements SqlQuery {

    private final String sql;
    /**
     * May be null, as the single-argument constructor leaves it; bindAll then returns without
     * binding anything.
     */
    private final Object[] args;

    public BoundQuery(String sql) {
        this(sql, null);
    }

    public BoundQuery(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    /**
     * Boxed Float and Double both go through bindDouble, with the float widened. Byte, Short,
     * Integer and Long all widen to long. A Boolean becomes 1 or 0. Any other type, such as a
     * Character or a Date, throws IllegalArgumentException naming the value and its index.
     */
    private static void bindArg(SqlStatement stmt, int column, Object value) {
        if (value == null) {
            stmt.bindNull(column);
        } else if (value instanceof byte[]) {
            stmt.bindBlob(column, (byte[]) value);
        } else if (value instanceof Float) {
            stmt.bindDouble(column, ((Float) value).floatValue());
        } else if (value instanceof Double) {
            stmt.bindDouble(column, ((Double) value).doubleValue());
        } else if (value instanceof Long) {
            stmt.bindLong(column, ((Long) value).longValue());
        } else if (value instanceof Integer) {
            stmt.bindLong(column, ((Integer) value).longValue());
        } else if (value instanceof Short) {
            stmt.bindLong(column, ((Short) value).longValue());
        } else if (value instanceof Byte) {
            stmt.bindLong(column, ((Byte) value).longValue());
        } else if (value instanceof String) {
            stmt.bindString(column, (String) value);
        } else if (value instanceof Boolean) {
            stmt.bindLong(column, ((Boolean) value).booleanValue() ? 1L : 0L);
        } else {
            throw new IllegalArgumentException(
                    "Cannot bind " + value + " at index " + column
                            + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    public static void bindAll(SqlStatement statement, Object[] args) {
        if (args == null) {
            return;
        }
        // The column is incremented before each bind, so the first argument lands at index 1. For
        // example, args {"a", 5} bind "a" at 1 and 5L at 2.
        int column = 0;
        for (Object arg : args) {
            column++;
            bindArg(statement, column, arg);
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlStatement stmt) {
        bindAll(stmt, args);
    }
}
