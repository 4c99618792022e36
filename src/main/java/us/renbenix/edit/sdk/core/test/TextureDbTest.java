/*
 * Checks that a texture record written through EftTextureTableWriter can be found in eft_texture,
 * and that the writer's clear leaves that table empty. Both tests wrap the fixture in a
 * one-element list for insertAll, then query by package directory, texture_index, name and type.
 * The delete test repeats the insert check first so that an empty table afterwards reflects clear
 * rather than a failed insert.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.table.EftTextureTableWriter;

/**
 * 测试PGTexture写入数据读取是否正常
 */
public class TextureDbTest extends InstrumentationTestCase {

    /**
     * 测试插入PGTexture写入数据库
     */
    public void testTextureInsert() {
        // 初始化测试数据
        PGTexture texture = TestFixtures.createTexture();

        // 写入到数据库
        List<PGTexture> textures = new ArrayList<PGTexture>();
        textures.add(texture);

        Context context = getInstrumentation().getTargetContext();

        EftTextureTableWriter textureTableWriter = new EftTextureTableWriter(context);
        textureTableWriter.insertAll(textures);

        // 从数据库查询
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);

        // The model field index maps to the column texture_index; index and type are turned into
        // strings because selection arguments are strings.
        Cursor cursor = database.rawQuery(
                "SELECT * FROM eft_texture WHERE eft_texture_pkg_dir = ? AND "
                        + "texture_index = ? AND " + "name = ? AND " + "type = ?",
                new String[] {
                        texture.eft_texture_pkg_dir, String.valueOf(texture.index), texture.name,
                        String.valueOf(texture.type)
                });

        // A null cursor and an empty result both count as failure; the flag is kept so the
        // assertion can run after the cursor is closed.
        boolean result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        // Closing before the assertion releases the handle even when the assertion fails.
        database.close();

        assertTrue(result);
    }

    public void testTextureDelete() {
        // 初始化测试数据
        PGTexture texture = TestFixtures.createTexture();

        // 写入到数据库
        List<PGTexture> textures = new ArrayList<PGTexture>();
        textures.add(texture);

        Context context = getInstrumentation().getTargetContext();

        EftTextureTableWriter textureTableWriter = new EftTextureTableWriter(context);
        textureTableWriter.insertAll(textures);

        // 首先判断是否插入
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);

        Cursor cursor = database.rawQuery(
                "SELECT * FROM eft_texture WHERE eft_texture_pkg_dir = ? AND "
                        + "texture_index = ? AND " + "name = ? AND " + "type = ?",
                new String[] {
                        texture.eft_texture_pkg_dir, String.valueOf(texture.index), texture.name,
                        String.valueOf(texture.type)
                });

        boolean result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        database.close();

        assertTrue(result);

        // 清除数据
        textureTableWriter.clear();

        // 判断数据是否删除
        database = DbManager.getInstance().getDatabase(context);

        // The query has no filter, so any row in eft_texture, not just the fixture's, fails the
        // test.
        cursor = database.rawQuery("SELECT * FROM eft_texture", null);

        // The branches reduce to asserting that the cursor is null or holds no rows.
        if (cursor != null && cursor.getCount() > 0) {
            assertTrue(false);
        } else {
            assertTrue(true);
        }

        if (cursor != null) {
            cursor.close();
        }

        database.close();
    }
}
