package org.sqlite.database.sqlite;

/**
 * Stand-in for the bundled SQLite Android bindings' program (a compiled statement with its bound
 * arguments). The bindings' native library is on no registry: this one runs on the framework's
 * SQLite statement that it wraps.
 */
public abstract class SQLiteProgram implements java.io.Closeable {
    protected final android.database.sqlite.SQLiteStatement mStatement;

    protected SQLiteProgram(android.database.sqlite.SQLiteStatement statement) {
        mStatement = statement;
    }

    public void bindNull(int index) {
        mStatement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        mStatement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        mStatement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        mStatement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        mStatement.bindBlob(index, value);
    }

    public void clearBindings() {
        mStatement.clearBindings();
    }

    @Override
    public void close() {
        mStatement.close();
    }
}
