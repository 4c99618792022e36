/*
 * Instrumentation tests for writing effects into the database. Each test builds a PGEft from
 * TestFixtures, inserts it through EftTableWriter, then gets the database from DbManager and looks
 * the row up by all seven scalar columns of eft. The four insert tests differ only in whether the
 * fixture carries a parameter map, a texture package, both, or neither. The last test also calls
 * clear on the writer and expects eft, eft_disp_info, eft_param and eft_texture_pkg all to come
 * back empty. Because each fixture's eft_key ends in the current millisecond time, the lookups
 * match on a key that earlier runs are unlikely to have used.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.table.EftTableWriter;

public class EftDbTest extends InstrumentationTestCase {

    /**
     * Only the eft table is queried, and the test passes when one or more rows match, so an extra
     * copy of the row would not fail it.
     */
    public void testInsertEft(){
        boolean result = true;
        PGEft eft = TestFixtures.createEft();
        List<PGEft> efts = new ArrayList<PGEft>();
        efts.add(eft);
        Context context = getInstrumentation().getTargetContext();
        EftTableWriter eftTableWriter = new EftTableWriter(context);
        eftTableWriter.insert(efts);
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft WHERE cpu_cmd = ? AND eft_key = ? AND gpu_cmd = ? AND live_preview = ? AND preview_cmd = ? AND eft_pkg_key = ? AND time_int = ?";
        // live_preview and time_int are numbers in the model and become text for the bind
        // arguments; live_preview 0 is bound as "0".
        String[] selectionArgs = new String[]{eft.cpu_cmd,eft.eft_key,eft.gpu_cmd,String.valueOf(eft.live_preview),eft.preview_cmd,eft.eft_pkg_key,String.valueOf(eft.time_int)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // A null cursor counts as a failure, the same as a query that finds zero rows.
        if(cursor == null || cursor.getCount() <= 0){
            result = false;
        }
        if(cursor != null){
            cursor.close();
        }
        // The database is closed before assertTrue, so a failing assertion does not leave it open.
        database.close();
        assertTrue(result);
    }

    public void testInsertEftWithParam(){
        boolean result = true;
        // This fixture also carries one PGParam keyed "Opacity", but only the eft row is checked
        // here.
        PGEft eft = TestFixtures.createEftWithParam();
        List<PGEft> efts = new ArrayList<PGEft>();
        efts.add(eft);
        Context context = getInstrumentation().getTargetContext();
        EftTableWriter eftTableWriter = new EftTableWriter(context);
        eftTableWriter.insert(efts);
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft WHERE cpu_cmd = ? AND eft_key = ? AND gpu_cmd = ? AND live_preview = ? AND preview_cmd = ? AND eft_pkg_key = ? AND time_int = ?";
        String[] selectionArgs = new String[]{eft.cpu_cmd,eft.eft_key,eft.gpu_cmd,String.valueOf(eft.live_preview),eft.preview_cmd,eft.eft_pkg_key,String.valueOf(eft.time_int)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        if(cursor == null || cursor.getCount() <= 0){
            result = false;
        }
        if(cursor != null){
            cursor.close();
        }
        database.close();
        assertTrue(result);
    }

    public void testInsertEftWithTexture(){
        boolean result = true;
        // This fixture also carries a PGTexturePkg, and again only the eft row is checked.
        PGEft eft = TestFixtures.createEftWithTexture();
        List<PGEft> efts = new ArrayList<PGEft>();
        efts.add(eft);
        Context context = getInstrumentation().getTargetContext();
        EftTableWriter eftTableWriter = new EftTableWriter(context);
        eftTableWriter.insert(efts);
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft WHERE cpu_cmd = ? AND eft_key = ? AND gpu_cmd = ? AND live_preview = ? AND preview_cmd = ? AND eft_pkg_key = ? AND time_int = ?";
        String[] selectionArgs = new String[]{eft.cpu_cmd,eft.eft_key,eft.gpu_cmd,String.valueOf(eft.live_preview),eft.preview_cmd,eft.eft_pkg_key,String.valueOf(eft.time_int)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        if(cursor == null || cursor.getCount() <= 0){
            result = false;
        }
        if(cursor != null){
            cursor.close();
        }
        database.close();
        assertTrue(result);
    }

    public void testInsertEftWithTextureAndParam(){
        boolean result = true;
        // This fixture carries both a texture package and a parameter; the query still covers only
        // the eft table.
        PGEft eft = TestFixtures.createEftWithTextureAndParam();
        List<PGEft> efts = new ArrayList<PGEft>();
        efts.add(eft);
        Context context = getInstrumentation().getTargetContext();
        EftTableWriter eftTableWriter = new EftTableWriter(context);
        eftTableWriter.insert(efts);
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft WHERE cpu_cmd = ? AND eft_key = ? AND gpu_cmd = ? AND live_preview = ? AND preview_cmd = ? AND eft_pkg_key = ? AND time_int = ?";
        String[] selectionArgs = new String[]{eft.cpu_cmd,eft.eft_key,eft.gpu_cmd,String.valueOf(eft.live_preview),eft.preview_cmd,eft.eft_pkg_key,String.valueOf(eft.time_int)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        if(cursor == null || cursor.getCount() <= 0){
            result = false;
        }
        if(cursor != null){
            cursor.close();
        }
        database.close();
        assertTrue(result);
    }

    public void testInsertAndClearTables() {
        // The fixture with both a texture package and a parameter is used so that clear has rows
        // to remove from the parameter and texture tables too.
        PGEft eft = TestFixtures.createEftWithTextureAndParam();
        List<PGEft> efts = new ArrayList<PGEft>();
        efts.add(eft);
        Context context = getInstrumentation().getTargetContext();
        EftTableWriter eftTableWriter = new EftTableWriter(context);
        eftTableWriter.insert(efts);
        SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
        String sql = "SELECT * FROM eft WHERE cpu_cmd = ? AND eft_key = ? AND gpu_cmd = ? AND live_preview = ? AND preview_cmd = ? AND eft_pkg_key = ? AND time_int = ?";
        String[] selectionArgs = new String[]{eft.cpu_cmd, eft.eft_key, eft.gpu_cmd, String.valueOf(eft.live_preview), eft.preview_cmd, eft.eft_pkg_key, String.valueOf(eft.time_int)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // Inserting first and confirming the row exists shows that a later empty result comes from
        // clear, not from a failed insert.
        boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        assertTrue(result);
        // clear all the efts data.
        eftTableWriter.clear();

        // query
        result = true;
        // The database is fetched again because the earlier handle was closed above.
        database = DbManager.getInstance().getDatabase(context);
        sql = "SELECT * FROM eft";
        cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            result = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (result) {
            // This if/else amounts to assertTrue(result), closing the database first on failure.
            assertTrue(true);
        } else {
            database.close();
            assertTrue(false);
        }
        // Each remaining table is checked the same way; clear on the effect writer is expected to
        // empty the related tables as well as eft.
        sql = "SELECT * FROM eft_disp_info";
        cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            result = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (result) {
            assertTrue(true);
        } else {
            database.close();
            assertTrue(false);
        }
        sql = "SELECT * FROM eft_param";
        cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            result = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (result) {
            assertTrue(true);
        } else {
            database.close();
            assertTrue(false);
        }
        sql = "SELECT * FROM eft_texture_pkg";
        cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            result = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (result) {
            assertTrue(true);
        } else {
            database.close();
            assertTrue(false);
        }
        // Reached only when all four tables were found empty.
        database.close();
    }
}
