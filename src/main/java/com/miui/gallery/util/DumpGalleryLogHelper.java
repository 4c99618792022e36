/*
 * Dumps gallery diagnostics into the debug log directory. run creates the directory, then copies
 * the app's databases and strips personal rows from those copies, then copies the preferences
 * file, and last copies the search history and a cluster file list. Each step catches and logs its
 * own exceptions, so one failing step does not stop the next. Two static flags make a step return
 * without work while one is already held: sDBExporting guards the database step, and sSPExporting
 * is shared by the preferences and cache-file steps.
 */
package com.miui.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.collect.Maps;
import com.miui.bugreport.logprovider.AbsDumpWorker;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.cache.SearchHistoryStorageHelper;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DumpGalleryLogHelper extends AbsDumpWorker {
    public static final String TAG = "DumpGalleryLogHelper";
    private static final AtomicBoolean sDBExporting = new AtomicBoolean(false);
    private static final AtomicBoolean sSPExporting = new AtomicBoolean(false);
    /**
     * Names looked up in the app's shared_prefs directory; each one that exists is copied under
     * the same name.
     */
    private static final String[] SP_FILE_NAMES = {"com.miui.gallery_preferences_new.xml"};

    public void run(Context context) {
        DefaultLogger.fd(TAG, "start dump db");
        try {
            File file = new File(getDebugPath());
            // If the directory is missing and cannot be created, nothing is exported and the end
            // log line is skipped.
            if (!file.exists() && !file.mkdirs()) {
                return;
            }
            doExportDB(file);
            doExportSP(file);
            doExportCacheFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DefaultLogger.fd(TAG, "end dump db");
    }

    private void doExportCacheFile(File file) {
        // Returns without work while doExportSP holds the same flag.
        if (!sSPExporting.get()) {
            sSPExporting.set(true);
            try {
                // A missing history file only logs an error inside exportFile, and the cluster
                // file list is still exported.
                exportFile(new File(SearchHistoryStorageHelper.getHistoryFilePath()), new File(file, "searchHistory.json"));
                DebugUtil.exportClusterFileList(file);
            } catch (Exception e) {
                DefaultLogger.w("DumpGalleryLogHelper", "doExportCacheFile: exception " + e);
            } finally {
                sSPExporting.set(false);
            }
        }
    }

    /**
     * Works on the exported copies in the debug directory, not on the live databases. A database
     * that the device does not hold has no copy and nothing to erase, and a name that a copy holds
     * as no table (a view, an entity table not made yet) is left as it is.
     */
    private static void doEraseDBdata() {
        // These paths match the names doExportDB gives its copies; the galleryDB_info copy has no
        // entry here and stays as exported.
        String galleryDbPath = getDebugPath() + "/galleryDB.db";
        String subDbPath = getDebugPath() + "/galleryDB_sub.db";
        String liteDbPath = getDebugPath() + "/galleryDB_lite.db";
        String tripDbPath = getDebugPath() + "/galleryDB_trip.db";
        // A missing copy opens as an empty in-memory database, so every call below finds no table
        // in it and does nothing.
        SQLiteDatabase galleryDb = openCopy(galleryDbPath);
        SQLiteDatabase subDb = openCopy(subDbPath);
        SQLiteDatabase liteDb = openCopy(liteDbPath);
        SQLiteDatabase tripDb = openCopy(tripDbPath);
        // Values written over the location columns of every row of cloud, when the copy has that
        // table.
        ContentValues contentValues = new ContentValues();
        contentValues.put("exifGPSLatitude", "NULL");
        contentValues.put("exifGPSLongitude", "NULL");
        contentValues.put("location", "NULL");
        contentValues.put("address", "NULL");
        contentValues.put("extraGPS", "NULL");
        if (isTable(galleryDb, "cloud")) {
            galleryDb.update("cloud", contentValues, null, null);
        }
        // Each call empties the named table if the copy has it, keeping the table itself.
        delete(galleryDb, "cloudSetting");
        delete(galleryDb, "peopleFace");
        delete(galleryDb, "extended_cloud");
        delete(galleryDb, "extended_faceImage");
        delete(galleryDb, "cloudUser");
        delete(galleryDb, "peopleRecommend");
        delete(galleryDb, "faceToImages");
        delete(galleryDb, "shareAlbum");
        delete(galleryDb, "shareImage");
        delete(galleryDb, "shareUser");
        delete(galleryDb, "userInfo");
        delete(subDb, "MediaFeature");
        delete(subDb, "MediaVisionFeature");
        delete(subDb, "OcrResult");
        delete(subDb, "PendingTaskInfo");
        delete(subDb, "PersonImage");
        delete(subDb, "SoundResult");
        delete(subDb, "PeopleCover");
        delete(subDb, "PeopleEvent");
        delete(subDb, "SyncTag");
        delete(subDb, "TrashSyncTag");
        delete(liteDb, "PeopleItem");
        delete(liteDb, "Album");
        delete(liteDb, "HomeMedia");
        delete(liteDb, "HomeMediaHeader");
        delete(tripDb, "RangeOfPhoto");
        delete(tripDb, "PhotoTripPoint");
        // Clears the cluster centre column to SQL null in every FaceClusterInfo row, leaving the
        // other columns as they are.
        ContentValues clusterCenterValues = new ContentValues();
        clusterCenterValues.putNull("clusterCenter");
        if (isTable(subDb, "FaceClusterInfo")) {
            subDb.update("FaceClusterInfo", clusterCenterValues, null, null);
        }
        // VACUUM rebuilds each copy, dropping the pages freed by the updates and deletes.
        galleryDb.execSQL("VACUUM");
        subDb.execSQL("VACUUM");
        liteDb.execSQL("VACUUM");
        tripDb.execSQL("VACUUM");
        // Reached only when every step above succeeds; an exception goes up to doExportDB, which
        // logs it.
        galleryDb.close();
        subDb.close();
        liteDb.close();
        tripDb.close();
    }

    /** The exported copy of a database; an empty one in memory where the device holds no such database. */
    private static SQLiteDatabase openCopy(String path) {
        // Flags 0 opens the copy read-write, which the updates and deletes need.
        return new File(path).exists() ? SQLiteDatabase.openDatabase(path, null, 0, null) : SQLiteDatabase.create(null);
    }

    private static boolean isTable(SQLiteDatabase db, String name) {
        // Counts sqlite_master entries of type table with this name, bound as an argument; a view
        // or index of that name does not count.
        return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[]{name}) > 0;
    }

    /** Erases the rows of one table of a copy. */
    private static void delete(SQLiteDatabase db, String table) {
        // Checked first, because SQLite rejects a delete on a table the copy does not have.
        if (isTable(db, table)) {
            db.delete(table, null, null);
        }
    }

    private static String getDebugPath() {
        return StorageConstants.ABSOLUTE_DIRECTORY_DEBUG_LOG;
    }

    /**
     * Copies one file whole through channels; any failure, including a missing source, is logged
     * and not rethrown, so callers carry on.
     */
    private static void exportFile(File srcFile, File destFile) {
        try (FileInputStream inputStream = new FileInputStream(srcFile);
             FileChannel inChannel = inputStream.getChannel();
             FileOutputStream outputStream = new FileOutputStream(destFile);
             FileChannel outChannel = outputStream.getChannel()) {
            outChannel.transferFrom(inChannel, 0L, inChannel.size());
            DefaultLogger.d("DumpGalleryLogHelper", "Done exporting file: %s", destFile.getPath());
        } catch (Exception e) {
            DefaultLogger.e("DumpGalleryLogHelper", e);
        }
    }

    private static void doExportDB(File file) {
        File file2 = file;
        if (!sDBExporting.get()) {
            sDBExporting.set(true);
            try {
                // Maps a database's base name to its export name; the extension is kept, so
                // gallery.db becomes galleryDB.db.
                Map<String, String> exportNames = Maps.newHashMap();
                exportNames.put("gallery", "galleryDB");
                exportNames.put("gallery_sub", "galleryDB_sub");
                exportNames.put("gallery_lite", "galleryDB_lite");
                exportNames.put("gallery_info", "galleryDB_info");
                exportNames.put("trip", "galleryDB_trip");
                // Example: for gallery_sub.db the base name is gallery_sub and the extension db,
                // giving galleryDB_sub.db; a name with no extension, or whose base name is not a
                // key in the map, is skipped.
                String[] databaseList = GalleryApp.sGetAndroidContext().databaseList();
                if (databaseList != null && databaseList.length > 0) {
                    for (String dbName : databaseList) {
                        String fileNameWithoutExtension = BaseFileUtils.getFileNameWithoutExtension(dbName);
                        String extension = BaseFileUtils.getExtension(dbName);
                        if (!TextUtils.isEmpty(fileNameWithoutExtension) && !TextUtils.isEmpty(extension) && exportNames.containsKey(fileNameWithoutExtension)) {
                            exportFile(GalleryApp.sGetAndroidContext().getDatabasePath(dbName), new File(file2, exportNames.get(fileNameWithoutExtension) + "." + extension));
                        }
                    }
                }
                // Runs even when nothing was copied; each copy then opens empty in memory.
                doEraseDBdata();
            } catch (Exception e) {
                DefaultLogger.w("DumpGalleryLogHelper", "Error occurred while exporting db, %s", e);
            } finally {
                sDBExporting.set(false);
            }
        }
    }

    public static void doExportSP(File file) {
        // Also returns while doExportCacheFile holds the shared flag.
        if (sSPExporting.get()) {
            return;
        }
        sSPExporting.set(true);
        try {
            // shared_prefs sits beside the files directory, under the parent of getFilesDir.
            File prefsDir = new File(GalleryApp.sGetAndroidContext().getFilesDir().getParent(), "shared_prefs");
            if (prefsDir.exists()) {
                for (String prefsName : SP_FILE_NAMES) {
                    File prefsFile = new File(prefsDir, prefsName);
                    if (prefsFile.exists()) {
                        exportFile(prefsFile, new File(file, prefsName));
                    }
                }
            }
        } catch (Exception e) {
            DefaultLogger.w("DumpGalleryLogHelper", "Error occurred while exporting sp, %s", e);
        } finally {
            sSPExporting.set(false);
        }
    }
}
