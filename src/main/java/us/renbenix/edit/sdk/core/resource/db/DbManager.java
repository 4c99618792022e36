/*
 * Keeps one shared helper and one shared database handle for the whole process, both made lazily
 * in getDatabase; close drops both, so the next getDatabase builds them again.
 */
package us.renbenix.edit.sdk.core.resource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作管理
 *
 */
public class DbManager {

    private static final DbManager instance = new DbManager();

    private PGEftDbHelper dbHelper;

    private SQLiteDatabase database;

    private DbManager() {

    }

    public static DbManager getInstance() {
        return instance;
    }

    public SQLiteDatabase getDatabase(Context context) {
        // Only the first context passed after a close is used to build the helper; later contexts
        // are ignored.
        if (dbHelper == null) {
            dbHelper = new PGEftDbHelper(context, "pg_effect.db", null, 2);
        }

        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }

        return database;
    }

    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;

        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
    }

}
