/*
 * Checks that a texture package record written through EftTexturePkgTableWriter appears in
 * eft_texture_pkg, and that the writer's clear leaves both eft_texture_pkg and eft_texture empty.
 * The insert test queries by dir, eft_key and rule. The delete test repeats that check, calls
 * clear, then runs unfiltered queries on both tables, so clear is expected to remove texture rows
 * as well as package rows.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.table.EftTexturePkgTableWriter;

/**
 * 特效底图包注入测试
 */
public class TexturePkgDbTest extends InstrumentationTestCase {

    /**
     * 测试注入特效底图包
     */
    public void testTexturePkgInsert() {
        // 初始化测试数据
        PGTexturePkg texturePkg = TestFixtures.createTexturePkg();

        //写入到数据库
        Context context = getInstrumentation().getTargetContext();

        EftTexturePkgTableWriter texturePkgTableWriter = new EftTexturePkgTableWriter(context);

        texturePkgTableWriter.insert(texturePkg);

        // 从数据库中查询
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);

        // rule goes through String.valueOf because selection arguments are strings; the three
        // values follow the placeholder order.
        Cursor cursor = database.rawQuery(
                "SELECT * FROM eft_texture_pkg WHERE " + "dir = ? AND "
                        + "eft_key = ? AND " + "rule = ?",
                new String[]{
                        texturePkg.dir, texturePkg.eft_key,
                        String.valueOf(texturePkg.rule)
                });

        // A null cursor and an empty result both count as failure; the flag is kept so the cursor
        // and database can be closed first.
        boolean result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        database.close();

        assertTrue(result);
    }

    public void testTexturePkgDelete() {
        // 初始化测试数据
        PGTexturePkg texturePkg = TestFixtures.createTexturePkg();

        //写入到数据库
        Context context = getInstrumentation().getTargetContext();

        EftTexturePkgTableWriter texturePkgTableWriter = new EftTexturePkgTableWriter(context);

        texturePkgTableWriter.insert(texturePkg);

        // 从数据库中查询
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);

        Cursor cursor = database.rawQuery(
                "SELECT * FROM eft_texture_pkg WHERE " + "dir = ? AND "
                        + "eft_key = ? AND " + "rule = ?",
                new String[]{
                        texturePkg.dir, texturePkg.eft_key,
                        String.valueOf(texturePkg.rule)
                });

        boolean result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        database.close();

        // Insertion is confirmed before clear, so an empty table afterwards reflects the clear
        // rather than a failed insert.
        assertTrue(result);

        // 删除数据库中的特效底图记录
        texturePkgTableWriter.clear();

        // 校验
        database = DbManager.getInstance().getDatabase(context);

        // No filter: any remaining package row fails the test.
        cursor = database.rawQuery("SELECT * FROM eft_texture_pkg", null);

        if (cursor != null && cursor.getCount() > 0) {
            assertTrue(false);
        } else {
            assertTrue(true);
        }

        if (cursor != null) {
            cursor.close();
        }

        // The same handle is reused for the texture table, which must also be empty after clearing
        // packages.
        Cursor cursor1 = database.rawQuery("SELECT * FROM eft_texture", null);

        // The finally block closes cursor1 and the database even when the assertion throws.
        try {
            if (cursor1 != null && cursor1.getCount() > 0) {
                assertTrue(false);
            } else {
                assertTrue(true);
            }
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }

            database.close();
        }
    }
}
