/*
 * Records SQL bind arguments in typed arrays so they can be replayed onto another SqlStatement
 * later. acquire takes the smallest pooled instance whose capacity fits the argument count, or
 * allocates one, and release returns it to a static pool keyed by capacity. Slots are 1-based and
 * tagged with a type code, and bindTo replays slots 1 to argCount in index order.
 */
package db.statement;

import app.db.SqlQuery;
import app.db.SqlStatement;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements SqlQuery, SqlStatement {
    final int capacity;
    // Type codes: 1 null, 2 long, 3 double, 4 text, 5 blob
    private final int[] types;
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;

    private volatile String sql;
    int argCount;

    /**
     * Shared by all threads and guarded by synchronizing on itself; keyed by capacity, so
     * releasing a second instance of an equal capacity replaces the first.
     */
    static final TreeMap<Integer, PooledStatement> pool = new TreeMap<>();

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // Using 1-based indices
        types = new int[capacity + 1];
        longs = new long[capacity + 1];
        doubles = new double[capacity + 1];
        strings = new String[capacity + 1];
        blobs = new byte[capacity + 1][];
    }

    @Override
    public void close() {}

    public void release() {
        synchronized (pool) {
            pool.put(capacity, this);
            trimPool();
        }
    }

    public static PooledStatement acquire(String sql, int argCount) {
        synchronized (pool) {
            // ceilingEntry picks the smallest capacity at least argCount: with 4 and 8 pooled, a
            // request for 5 gets the 8.
            Map.Entry<Integer, PooledStatement> entry = pool.ceilingEntry(argCount);
            if (entry != null) {
                // Removed from the pool so no other caller can acquire the same instance while it
                // is in use.
                pool.remove(entry.getKey());
                var el = entry.getValue();
                // Only sql and argCount are reset; slot values and type codes from the last use
                // remain, so callers bind every slot up to argCount before bindTo.
                el.init(sql, argCount);
                return el;
            }
        }
        // Allocation happens outside the lock, sized exactly to argCount.
        var el = new PooledStatement(argCount);
        el.init(sql, argCount);
        return el;
    }

    private static void trimPool() {
        // Once above 15 entries, shrink the pool to 10
        if (pool.size() > 15) {
            // Removes the largest capacities first: at 16 entries, 6 are dropped, leaving the 10
            // smallest.
            int i = pool.size() - 10;
            Iterator<Integer> de = pool.descendingKeySet().iterator();
            while (i-- > 0) {
                de.next();
                de.remove();
            }
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    @Override
    public void bindNull(int index) {
        // Index must be in 1..capacity; 0 is never read by bindTo, and a larger index throws
        // ArrayIndexOutOfBoundsException.
        types[index] = 1;
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubles[index] = value;
    }

    @Override
    public void bindText(int index, String value) {
        types[index] = 4;
        strings[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobs[index] = value;
    }

    @Override
    public void bindTo(SqlStatement statement) {
        for (int i = 1; i <= argCount; i++) {
            // A slot whose type is still 0 was never bound in this instance and matches no case,
            // so it is skipped.
            switch (types[i]) {
                case 1:
                    statement.bindNull(i);
                    break;
                case 2:
                    statement.bindLong(i, longs[i]);
                    break;
                case 3:
                    statement.bindDouble(i, doubles[i]);
                    break;
                case 4:
                    statement.bindText(i, strings[i]);
                    break;
                case 5:
                    statement.bindBlob(i, blobs[i]);
                    break;
            }
        }
    }
}
