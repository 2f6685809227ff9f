package db.statement;

import app.db.DbStatement;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

/***
 * Shares one compiled statement object between callers while it is not in use by another caller,
 * so fewer statement objects are allocated. Otherwise a new statement is compiled.
 * */
public abstract class SharedStatementHolder {
    private final RoomDatabase database;
    private volatile DbStatement cachedStatement;
    private final AtomicBoolean inUse = new AtomicBoolean(false);

    public SharedStatementHolder(RoomDatabase db) {
        database = db;
    }

    protected abstract String createSql();

    private DbStatement createStatement() {
        var sql = createSql();
        return database.compileStatement(sql);
    }

    /**
     * Only the holder of the inUse flag gets the cached statement. Every other caller gets a
     * freshly compiled one.
     */
    private DbStatement obtainStatement(boolean canUseCached) {
        return canUseCached
            ? cachedStatement == null
                ? cachedStatement = createStatement()
                : cachedStatement
            : createStatement();
    }

    public DbStatement acquire() {
        ensureDatabaseOpen();
        // The compareAndSet lets exactly one caller claim the cached statement until it is
        // released.
        return obtainStatement(inUse.compareAndSet(false, true));
    }

    protected void ensureDatabaseOpen() {
        database.a();
    }

    /**
     * Only releasing the cached statement clears inUse. Freshly compiled statements leave the flag
     * unchanged.
     */
    public void release(DbStatement statement) {
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }
}
