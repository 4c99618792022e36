/*
 * Installs the bundled test/sdkEffect.zip through EffectManager.batchInstall and checks that the
 * import filled every effect table. setUp copies the asset into a test folder under the app's
 * files directory and records its path in a one-element list. The single test installs that list
 * and expects true. It then queries eft_pkg, eft, eft_param, eft_texture_pkg and eft_texture in
 * turn and fails on the first one that is empty.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.edit.sdk.core.resource.EffectManager;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.utils.AssetUtils;
import us.renbenix.edit.sdk.core.utils.FileUtils2;

/**
 * 批量压缩文件导入数据库
 */
public class ZipImportDbTest extends InstrumentationTestCase {
    /**
     * Archive paths handed to batchInstall; assigned in setUp, so it is null until setUp has run.
     */
    private List<String> mZipPaths;

    @Override
    protected void setUp() throws Exception {
        prepareZipFile();
    }

    public void testTablesNotEmpty() throws Exception {
        checkTablesNotEmpty();
    }

    /**
     * 准备压缩文件
     */
    public void prepareZipFile() throws Exception {
        super.setUp();

        Context context = getInstrumentation().getTargetContext();
        // getFilesDir returns a File, and string concatenation uses its path.
        String filesDir = context.getFilesDir() + File.separator + "test";

        String zipPath = filesDir + File.separator + "sdkEffect.zip";

        // Creates the folder first so that the target directory exists before the asset copy
        // writes into it.
        FileUtils2.makeDirs(filesDir);
        AssetUtils.copyAsset(context, "test/sdkEffect.zip", new File(zipPath));

        mZipPaths = new ArrayList<String>();
        mZipPaths.add(zipPath);
    }

    /**
     * 校验数据库不应该为空
     */
    public void checkTablesNotEmpty() throws Exception {
        Context context = getInstrumentation().getTargetContext();
        // The install finishes before the database is opened, so the queries below see what the
        // import wrote.
        boolean result = EffectManager.getInstance().batchInstall(mZipPaths);
        assertTrue(result);

        // 从数据库查询资源
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);

        // 校验eft_pkg表
        Cursor cursor = database.rawQuery("SELECT * FROM eft_pkg", null);

        // A null cursor and an empty result both count as an empty table; each cursor is closed
        // before its assertion.
        result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        assertTrue(result);

        // 校验eft表
        cursor = database.rawQuery("SELECT * FROM eft", null);

        result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        assertTrue(result);

        // 校验eft_param表
        cursor = database.rawQuery("SELECT * FROM eft_param", null);

        result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        assertTrue(result);

        // 校验eft_texture_pkg表
        cursor = database.rawQuery("SELECT * FROM eft_texture_pkg", null);

        result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        assertTrue(result);

        // 校验eft_texture表
        cursor = database.rawQuery("SELECT * FROM eft_texture", null);

        result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        assertTrue(result);

        // One database handle serves all five queries and is closed once at the end.
        database.close();
    }

    /**
     * 清理资源
     */
    public void cleanUpResources() throws Exception {
        super.tearDown();
    }
}
