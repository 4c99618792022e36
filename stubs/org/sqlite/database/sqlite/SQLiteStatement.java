package org.sqlite.database.sqlite;

/**
 * Stand-in for the bundled SQLite Android bindings' statement: runs on the framework's SQLite
 * statement that it wraps (see SQLiteProgram).
 */
public final class SQLiteStatement extends SQLiteProgram {
    public SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        super(statement);
    }

    public void execute() {
        mStatement.execute();
    }

    public int executeUpdateDelete() {
        return mStatement.executeUpdateDelete();
    }

    public long executeInsert() {
        return mStatement.executeInsert();
    }

    public long simpleQueryForLong() {
        return mStatement.simpleQueryForLong();
    }

    public String simpleQueryForString() {
        return mStatement.simpleQueryForString();
    }
}
