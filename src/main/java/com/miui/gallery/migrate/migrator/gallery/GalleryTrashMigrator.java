/*
 * Moves gallery trash-bin directories from the old cloud location and from the app-specific
 * Android data folder into the global trash-bin album, on primary storage and, when present,
 * secondary storage. check decides whether any source exists, preMigrate pauses media scanning on
 * the affected paths, doMigrate moves each source into its target and rewrites stored trash-item
 * paths, and postMigrate resumes scanning. The paused list is shared state: postMigrate resumes
 * exactly the paths preMigrate added.
 */
package com.miui.gallery.migrate.migrator.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.migrate.migrator.AbsMigrator;
import com.miui.gallery.migrate.migrator.MigrateUtils;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GalleryTrashMigrator extends AbsMigrator {
    private static final String TAG = "GalleryTrashMigrator";
    /**
     * Relative to a storage root, like the other path constants here; callers prefix it with the
     * primary or secondary storage path.
     */
    private static final String ANDROID_DATA_GALLERY_FILES_TRASHBIN = "/Android/data/com.miui.gallery/files/trashBin";

    public static final String OLD_GALLERY_CLOUD = "MIUI/Gallery" + File.separator + "cloud";
    public static final String OLD_GALLERY_TRASH_BIN_V1 = OLD_GALLERY_CLOUD + File.separator + ".trashBin";

    /**
     * Filled by preMigrate and handed unchanged to the resume request in postMigrate, so both
     * calls act on the same list.
     */
    public final List<String> mPausedScanPaths = new ArrayList<>();

    public GalleryTrashMigrator(Context context, long triggerLimit) {
        super(context, triggerLimit);
    }

    @Override
    public boolean check() {
        // True if either source directory exists on primary storage or, when configured, secondary
        // storage.
        return exists(OLD_GALLERY_TRASH_BIN_V1) || exists(ANDROID_DATA_GALLERY_FILES_TRASHBIN);
    }

    @Override
    public void preMigrate() {
        DefaultLogger.d(TAG, "=> start pre migrate");
        // old trash bin in primary storage
        String srcPathInPrimary = StorageUtils.getPrimaryStoragePath() + File.separator + OLD_GALLERY_TRASH_BIN_V1;
        // Absolute path, unlike the target album constant added next, which is passed as a
        // relative path.
        mPausedScanPaths.add(srcPathInPrimary);
        // new trash bin directory
        mPausedScanPaths.add(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM);
        String secondary = StorageUtils.getSecondaryStoragePath();
        // A secondary volume is only considered when its path is non-empty; otherwise only primary
        // paths are paused.
        if (!TextUtils.isEmpty(secondary)) {
            srcPathInPrimary = secondary + File.separator + OLD_GALLERY_TRASH_BIN_V1;
            mPausedScanPaths.add(srcPathInPrimary);

            mPausedScanPaths.add(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM);
        }

        // Scanning is paused before any directory is moved.
        MigrateUtils.requestPauseScan(mPausedScanPaths);
        DefaultLogger.d(TAG, "=> stop scan");
    }

    @Override
    public boolean doMigrate() {
        DefaultLogger.d(TAG, "=> start do migrate");
        boolean success = true;
        // Each pair is source then destination; with secondary storage the list grows to four
        // pairs, beyond its initial capacity of two.
        List<Pair<Path, Path>> todoList = new ArrayList<>(2);
        // path in primary
        todoList.add(new Pair<>(
                Paths.get(StorageUtils.getPathInPrimaryStorage(OLD_GALLERY_TRASH_BIN_V1)),
                Paths.get(StorageUtils.getPathInPrimaryStorage(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM))
        ));
        // in android data
        todoList.add(new Pair<>(
                Paths.get(StorageUtils.getPathInPrimaryStorage(ANDROID_DATA_GALLERY_FILES_TRASHBIN)),
                Paths.get(StorageUtils.getPathInPrimaryStorage(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM))
        ));
        // path in secondary
        if (!TextUtils.isEmpty(StorageUtils.getSecondaryStoragePath())) {
            todoList.add(new Pair<>(
                    Paths.get(StorageUtils.getPathInSecondaryStorage(OLD_GALLERY_TRASH_BIN_V1)),
                    Paths.get(StorageUtils.getPathInSecondaryStorage(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM))
            ));
            todoList.add(new Pair<>(
                    Paths.get(StorageUtils.getPathInSecondaryStorage(ANDROID_DATA_GALLERY_FILES_TRASHBIN)),
                    Paths.get(StorageUtils.getPathInSecondaryStorage(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM))
            ));
        }

        // Each pair is attempted even after an earlier one fails, and success stays false once any
        // pair fails.
        for (Pair<Path, Path> pair : todoList) {
            try {
                final Pair<Path, Path> tempPair = pair;
                MigrateUtils.moveDirectory(pair.first, pair.second, (oldPath, newPath) -> {
                    // Without a destination there is nothing to record, so the database is left
                    // untouched.
                    if (newPath == null) {
                        DefaultLogger.d(TAG, "=> move dir [%S] failed, dest is null!", tempPair.first);
                        return;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("trashFilePath", newPath.toString());
                    // Rewrites every trash item whose stored path equals the old path ignoring
                    // case, so a row stored with different capitals still points at the new
                    // location.
                    GalleryEntityManager.getInstance().update(
                            TrashBinItem.class,
                            contentValues,
                            "trashFilePath=? COLLATE NOCASE",
                            new String[]{oldPath.toString()}
                    );
                    DefaultLogger.d(TAG, "=> move dir [%s] success", tempPair.first);
                });
            } catch (NoSuchFileException e) {
                // A missing source is only logged and does not turn success false, since most
                // devices lack some of the sources.
                DefaultLogger.e(TAG, "migrateTrash failed, no such file. %s", e);
            } catch (Exception e) {
                DefaultLogger.e(TAG, "migrateTrash from [%s] to [%s] failed. %s", pair.first, pair.second, e);
                // Any other error marks the whole migration as failed.
                success = false;
            }
        }
        return success;
    }

    @Override
    public void postMigrate(boolean success, Throwable throwable) {
        // Resumes scanning on the same paths paused in preMigrate, whatever the outcome.
        MigrateUtils.requestResumeScan(mPausedScanPaths);
        // Cleared after every migration, successful or not.
        GalleryPreferences.MediaScanner.setIsFirstInstallGallery(false);
        DefaultLogger.d(TAG, "=> restart scan");
    }

    private static boolean exists(String relativePath) {
        try (FileOperation operation = FileOperation.begin(TAG, "exists")) {
            DocumentFile file = operation.getDocumentFile(StorageUtils.getPrimaryStoragePath() + File.separator + relativePath, IStoragePermissionStrategy.Permission.QUERY_DIRECTORY);
            if (!TextUtils.isEmpty(StorageUtils.getSecondaryStoragePath())) {
                DocumentFile secondaryFile = operation.getDocumentFile(StorageUtils.getSecondaryStoragePath() + File.separator + relativePath, IStoragePermissionStrategy.Permission.QUERY_DIRECTORY);
                // When the primary directory is missing the answer comes from secondary storage;
                // when it exists the result is true.
                if (file == null || !file.exists()) {
                    return secondaryFile != null && secondaryFile.exists();
                }
                return true;
            }
            return file != null && file.exists();
        }
    }
}
