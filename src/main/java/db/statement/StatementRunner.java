/*
 * Runs one statement per call: acquire from the shared holder, bind the argument, execute, then
 * release in finally so the shared statement is freed even when binding or execution throws.
 */
package db.statement;

import app.db.DbStatement;

import androidx.room.RoomDatabase;

public abstract class StatementRunner extends SharedStatementHolder {
    public StatementRunner(RoomDatabase database) {
        super(database);
    }

    public final void execute(Object statementArgument) {
        var statement = acquire();
        try {
            bind(statement, statementArgument);
            statement.executeStatement();
        } finally {
            release(statement);
        }
    }

    protected abstract void bind(DbStatement statement, Object statementArgument);
}
