package android.database.sqlite;

/**
 * Stand-in for the vendor framework's passthrough cursor (vendor framework, which can't be had): a plain
 * SQLiteCursor, and the factory that makes one for each query.
 */
public class SQLitePassthroughCursor extends SQLiteCursor {
    public static final SQLiteDatabase.CursorFactory FACTORY =
            (db, driver, editTable, query) -> new SQLitePassthroughCursor(driver, editTable, query);

    public SQLitePassthroughCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver, editTable, query);
    }
}
