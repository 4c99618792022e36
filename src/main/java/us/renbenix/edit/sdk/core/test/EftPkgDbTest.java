/*
 * Instrumentation tests for PkgTableWriter. A package fixture from TestFixtures is inserted and
 * then looked up in eft_pkg by guid, key, type, group key and version. The update test writes a
 * second PGEftPkg that shares the key but sets only the key and guid "test1", then expects a row
 * with the new guid and the original type, group and version. It passes only if update leaves in
 * place the columns the new object does not set. The clear test expects eft_pkg, eft and
 * eft_pkg_disp_info to be empty afterwards.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.table.PkgTableWriter;

/**
 * 特效包插入测试
 */
public class EftPkgDbTest extends InstrumentationTestCase {

    /**
     * 测试插入特效包功能
     */
    public void testInsertEftPkg() {
        // The package key ends in the current millisecond time, and its eft_list holds one effect
        // with a texture package and a parameter.
        PGEftPkg eftPkg = TestFixtures.createEftPkg();
        List<PGEftPkg> pkgs = new ArrayList<PGEftPkg>();
        pkgs.add(eftPkg);
        Context context = getInstrumentation().getTargetContext();
        PkgTableWriter pkgTableWriter = new PkgTableWriter(context);
        pkgTableWriter.insert(pkgs);
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft_pkg WHERE guid = ? AND eft_pkg_key = ? AND type = ? AND pkg_group_key = ? AND ver_int = ?";
        // ver_int is bound as text, so version 0 is passed as "0".
        String[] selectionArgs = new String[]{eftPkg.guid, eftPkg.eft_pkg_key, eftPkg.type, eftPkg.pkg_group_key, String.valueOf(eftPkg.ver_int)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        assertTrue(result);
    }

    /**
     * 测试更新特效包功能
     */
    public void testUpdateEftPkg() {
        PGEftPkg eftPkg = TestFixtures.createEftPkg();
        List<PGEftPkg> pkgs = new ArrayList<PGEftPkg>();
        pkgs.add(eftPkg);
        Context context = getInstrumentation().getTargetContext();
        PkgTableWriter pkgTableWriter = new PkgTableWriter(context);
        pkgTableWriter.insert(pkgs);
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft_pkg WHERE guid = ? AND eft_pkg_key = ? AND type = ? AND pkg_group_key = ? AND ver_int = ?";
        String[] selectionArgs = new String[]{eftPkg.guid, eftPkg.eft_pkg_key, eftPkg.type, eftPkg.pkg_group_key, String.valueOf(eftPkg.ver_int)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        assertTrue(result);

        // Only the key and guid are set; every other field keeps whatever value the PGEftPkg
        // constructor gives it.
        PGEftPkg eftPkgNow = new PGEftPkg();
        eftPkgNow.eft_pkg_key = eftPkg.eft_pkg_key;
        eftPkgNow.guid = "test1";
        pkgs.clear();
        pkgs.add(eftPkgNow);
        pkgTableWriter.update(pkgs);
        database = DbManager.getInstance().getDatabase(context);
        sql = "SELECT * FROM eft_pkg WHERE guid = ? AND eft_pkg_key = ? AND type = ? AND pkg_group_key = ? AND ver_int = ?";
        // The query combines the new guid with the type, group and version from the first insert.
        String[] selectionArgs1 = new String[]{eftPkgNow.guid, eftPkg.eft_pkg_key, eftPkg.type, eftPkg.pkg_group_key, String.valueOf(eftPkg.ver_int)};
        cursor = database.rawQuery(sql, selectionArgs1);
        result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        assertTrue(result);
    }

    /**
     * 测试删除所有特效包功能
     */
    public void testClearEftPkgTables(){
        PGEftPkg eftPkg = TestFixtures.createEftPkg();
        List<PGEftPkg> pkgs = new ArrayList<PGEftPkg>();
        pkgs.add(eftPkg);
        Context context = getInstrumentation().getTargetContext();
        PkgTableWriter pkgTableWriter = new PkgTableWriter(context);
        pkgTableWriter.insert(pkgs);
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft_pkg WHERE guid = ? AND eft_pkg_key = ? AND type = ? AND pkg_group_key = ? AND ver_int = ?";
        String[] selectionArgs = new String[]{eftPkg.guid, eftPkg.eft_pkg_key, eftPkg.type, eftPkg.pkg_group_key, String.valueOf(eftPkg.ver_int)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        assertTrue(result);
        // clear all the data of eft_pkg tables
        pkgTableWriter.clear();

        // result is reset because the insert check above already set it to true on success.
        result = true;
        database = DbManager.getInstance().getDatabase(context);
        sql = "SELECT * FROM eft_pkg";
        cursor = database.rawQuery(sql, null);
        if(cursor != null && cursor.getCount() > 0){
            result = false;
        }
        if(cursor != null){
            cursor.close();
        }
        if(result){
            assertTrue(true);
        }else{
            database.close();
            assertTrue(false);
        }
        // Clearing packages is expected to empty eft too, which would include the effect inserted
        // from the fixture's eft_list.
        sql = "SELECT * FROM eft";
        cursor = database.rawQuery(sql,null);
        if(cursor != null && cursor.getCount() > 0){
            result = false;
        }
        if(cursor != null){
            cursor.close();
        }
        if(result){
            assertTrue(true);
        }else{
            database.close();
            assertTrue(false);
        }
        // The display-info table is checked last, with the same close-before-failing pattern.
        sql = "SELECT * FROM eft_pkg_disp_info";
        cursor = database.rawQuery(sql,null);
        if(cursor != null && cursor.getCount() > 0){
            result = false;
        }
        if(cursor != null){
            cursor.close();
        }
        if(result){
            assertTrue(true);
        }else{
            database.close();
            assertTrue(false);
        }
        // Reached only when all three tables were found empty.
        database.close();
    }
}
