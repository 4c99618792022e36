package android.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the host framework's stub DatabaseStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface DatabaseStub {
    default SQLiteDatabase.CursorFactory getFactory() { return null; }
    default boolean isMiuiStub() { return false; }
}
