/*
 * Exercises the debug dump that copies the gallery's databases and preferences into
 * StorageConstants.ABSOLUTE_DIRECTORY_DEBUG_LOG. One test triggers it through the bug-report
 * provider's call method, two through DumpGalleryLogHelper.run directly. Each test seeds data,
 * runs the dump, and then opens the copies read-only, through rows or queryNumEntries, to check
 * what was kept and what was removed. Copies appear under new names, for example gallery_lite.db
 * as galleryDB_lite.db.
 */
package com.miui.gallery.util;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;

import com.miui.bugreport.logprovider.DumpLogProvider;
import com.miui.gallery.cloud.GalleryCloudSyncTagUtils;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.storage.constants.StorageConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DumpGalleryLogHelperTest {

    @Test
    public void bugReportCallDumpsTheDatabasesAndPreferences() throws Exception {
        // The gallery's own database with the account's settings row, as a sync leaves it.
        DataLayerTestSupport.resetDatabase();
        // Seeds a cloudSetting row, so the zero count found later in the copy comes from the dump
        // and not from an empty table.
        GalleryCloudSyncTagUtils.insertAccountToDB(RuntimeEnvironment.getApplication(), new Account("10086", "com.xiaomi"));
        // Setting these sync preferences puts their keys, such as Sync_backupOnlyInWifi, into the
        // preferences file that the dump copies.
        GalleryPreferences.Sync.setPowerCanSync(false);
        GalleryPreferences.Sync.setBackupOnlyInWifi(true);
        // The sub database is created directly with one OcrResult row, so that table's emptiness
        // in the copy is the dump's doing.
        android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("gallery_sub.db", 0, null);
        db.execSQL("CREATE TABLE OcrResult (_id INTEGER PRIMARY KEY, path TEXT)");
        db.execSQL("INSERT INTO OcrResult (path) VALUES ('/sdcard/DCIM/Camera/a.jpg')");
        db.close();
        // SharedPreferences write their file asynchronously.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // commit() blocks until it finishes, so together with the looper idle the preferences file
        // is on disk before the dump reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.miui.gallery_preferences_new", 0).edit().commit();

        // The dump is reached through the provider's authority with METHOD_DUMP, and the returned
        // bundle reports success under KEY_RESULT.
        Bundle result = RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://com.miui.gallery.bugreport.logprovider"), DumpLogProvider.METHOD_DUMP, null, null);

        assertTrue(result.getBoolean(DumpLogProvider.KEY_RESULT));
        File dir = new File(StorageConstants.ABSOLUTE_DIRECTORY_DEBUG_LOG);
        File prefs = new File(dir, "com.miui.gallery_preferences_new.xml");
        assertTrue(prefs.exists());
        String xml = new String(Files.readAllBytes(prefs.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("Sync_backupOnlyInWifi"));
        // The copied sub database must be a non-empty file even though its OcrResult rows are
        // removed.
        assertTrue(new File(dir, "galleryDB_sub.db").length() > 0);
        // The copies are scrubbed: the account's settings and the OCR results are gone from them.
        assertEquals(0, rows(new File(dir, "galleryDB.db"), "cloudSetting"));
        assertEquals(0, rows(new File(dir, "galleryDB_sub.db"), "OcrResult"));
        assertTrue(new File(dir, "clusterFileList.txt").exists());
        // No search history was ever written, so there is nothing to copy.
        assertFalse(new File(dir, "searchHistory.json").exists());
    }

    @Test
    public void theCopyKeepsNoPlaceOfAPhoto() throws Exception {
        DataLayerTestSupport.resetDatabase();
        // The photo is scanned with GPS coordinates 22.54, 114.06, so its cloud row carries a
        // latitude.
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00",
                22.54, 114.06);
        String latitude = DataLayerTestSupport.cloudValue(photo, "exifGPSLatitude");

        new DumpGalleryLogHelper().run(RuntimeEnvironment.getApplication());

        // A non-empty latitude in the source row means the zero count below is due to the dump and
        // not to missing data.
        assertTrue(latitude != null && !latitude.isEmpty());
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                new File(StorageConstants.ABSOLUTE_DIRECTORY_DEBUG_LOG, "galleryDB.db").getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY)) {
            // The photo's row itself survives in the copy, but no row in it still holds the
            // latitude.
            assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "cloud", "localFile = ?",
                    new String[]{photo.getPath()}));
            assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "cloud", "exifGPSLatitude = ?",
                    new String[]{latitude}));
        }
    }

    /**
     * Counts every row of a table in a copy, opened read-only so the check cannot change the file.
     */
    private static long rows(File copy, String table) {
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(copy.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY)) {
            return android.database.DatabaseUtils.queryNumEntries(db, table);
        }
    }

    @Test
    public void onlyTheMappedDatabasesAreCopiedUnderTheirNewNames() throws Exception {
        // Two empty databases, of which only gallery_lite.db has a name the dump maps.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("gallery_lite.db", 0, null).close();
        RuntimeEnvironment.getApplication().openOrCreateDatabase("other.db", 0, null).close();

        new DumpGalleryLogHelper().run(RuntimeEnvironment.getApplication());

        File dir = new File(StorageConstants.ABSOLUTE_DIRECTORY_DEBUG_LOG);
        assertTrue(new File(dir, "galleryDB_lite.db").exists());
        assertFalse(new File(dir, "other.db").exists());
        // No file whose name starts with "other" is left in the dump directory, not even under a
        // different suffix.
        assertEquals(0, dir.list((d, name) -> name.startsWith("other")).length);
    }
}
