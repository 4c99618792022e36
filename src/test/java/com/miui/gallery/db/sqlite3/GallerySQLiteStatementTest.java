/*
 * Compiles statements on an in-memory database, wraps each in SQLiteStatement and then in
 * GallerySQLiteStatement, and checks that inserts and a count query use their bound values.
 */
package com.miui.gallery.db.sqlite3;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sqlite.database.sqlite.SQLiteStatement;

/** A bound statement of the bundled SQLite runs as a SupportSQLiteStatement with its bound values. */
@RunWith(RobolectricTestRunner.class)
public class GallerySQLiteStatementTest {

    @Test
    public void executeInsert_andSimpleQuery_runWithTheBoundValues() {
        // A null path gives an in-memory database that is gone once closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE face (_id INTEGER PRIMARY KEY, name TEXT)");

        GallerySQLiteStatement insert = new GallerySQLiteStatement(
                new SQLiteStatement(db.compileStatement("INSERT INTO face (name) VALUES (?)")));
        insert.bindString(1, "Ann");
        // The table starts empty and _id is INTEGER PRIMARY KEY, so the two inserts return row ids
        // 1 and 2.
        assertEquals(1L, insert.executeInsert());
        // The bindings are cleared before the statement is bound again for the second row.
        insert.clearBindings();
        insert.bindString(1, "Bob");
        assertEquals(2L, insert.executeInsert());
        insert.close();

        GallerySQLiteStatement count = new GallerySQLiteStatement(
                new SQLiteStatement(db.compileStatement("SELECT COUNT(*) FROM face WHERE name = ?")));
        count.bindString(1, "Bob");
        // Only one row has the name Bob, so the count is 1.
        assertEquals(1L, count.simpleQueryForLong());
        count.close();
        db.close();
    }
}
