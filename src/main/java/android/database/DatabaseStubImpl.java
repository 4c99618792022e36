/*
 * Marks this database stub as a real implementation and returns SQLitePassthroughCursor.FACTORY as
 * the cursor factory.
 */
package android.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLitePassthroughCursor;

public class DatabaseStubImpl implements DatabaseStub {
    public boolean isMiuiStub() {
        return true;
    }

    public SQLiteDatabase.CursorFactory getFactory() {
        return SQLitePassthroughCursor.FACTORY;
    }
}
