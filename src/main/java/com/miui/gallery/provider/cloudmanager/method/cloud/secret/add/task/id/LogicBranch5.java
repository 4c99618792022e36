/*
 * Moves one media item into the secret album by rewriting its row. doPrepare fills the shared
 * mUpdateContentValues with the secret flag, the secret key, cleared cloud identifiers and new
 * encrypted file paths. postPrepare gathers the storage permissions needed for the old and new
 * files. execute encrypts the item, then writes the same values to the "cloud" table and to the
 * MediaManager cache. doPrepare must run first, because postPrepare and executeDB both read the
 * paths it stores.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.secret.add.task.id;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.cloud.DownloadPathHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LogicBranch5 extends LogicBranch {
    private final static String TAG = "galleryAction_addSecret5";

    /**
     * Filled by doPrepare and then read by postPrepare and executeDB, so the database row and the
     * cache receive identical values.
     */
    public final ContentValues mUpdateContentValues = new ContentValues();

    public LogicBranch5(Context context,
                        ArrayList<Long> ids,
                        IDataProvider iDataProvider,
                        long secretKey,
                        int checkConflict) {
        super(context, ids, iDataProvider, secretKey, checkConflict);
    }

    @Override
    public void doPrepare(SupportSQLiteDatabase database, MediaManager delegate) {
        super.doPrepare(database, delegate);

        // localFlag 8 is set before any path is built, because each create call below reads the
        // flag back from these values. The cloud identifiers are cleared and localGroupId is set
        // to -1000.
        mUpdateContentValues.put("localFlag", Integer.valueOf(8));
        mUpdateContentValues.putNull("fromLocalGroupId");
        mUpdateContentValues.putNull("groupId");
        mUpdateContentValues.putNull("localImageId");
        mUpdateContentValues.putNull("serverId");
        mUpdateContentValues.putNull("serverStatus");
        mUpdateContentValues.putNull("serverTag");
        mUpdateContentValues.putNull("editedColumns");
        mUpdateContentValues.put("localGroupId", Long.valueOf(-1000L));

        String filename = mFileName;
        // On this conflict result, a timestamp postfix keeps the file name unique
        if (mCheckConflict == -105) {
            filename = DownloadPathHelper.addPostfixToFileName(mFileName, String.valueOf(System.currentTimeMillis()));
        }
        // The possibly postfixed name is both stored in the row and passed to
        // createEncryptLocalFilePath, so the encrypted file name matches the stored fileName.
        mUpdateContentValues.put("fileName", filename);

        try(FileOperation operation = FileOperation.begin(TAG, "doPrepare")) {
            // A path is set only when its source file passes the check. If the file fails, that
            // column is left out of the update, and postPrepare then reads null for it.
            if (operation.checkAction(mLocalFile).run()) {
                mEncryptedFilePath = createEncryptLocalFilePath(filename, mUpdateContentValues.getAsInteger("localFlag"));
                mUpdateContentValues.put("localFile", mEncryptedFilePath);
            }

            if (operation.checkAction(mThumbnailFile).run()) {
                mEncryptedThumbnailPath = createEncryptThumbnailPath(mUpdateContentValues.getAsInteger("localFlag"));
                mUpdateContentValues.put("thumbnailFile", mEncryptedThumbnailPath);
            }

            if (operation.checkAction(mMicroThumbnailFile).run()) {
                mEncryptedMicroThumbnailPath = createEncyptMicroThumbnailName(mMicroThumbnailFile, mUpdateContentValues.getAsInteger("localFlag"));
                mUpdateContentValues.put("microthumbfile", mEncryptedMicroThumbnailPath);
            }
        }

        mUpdateContentValues.put("secretKey", secretKey);
    }

    @Override
    public void postPrepare(SupportSQLiteDatabase database, MediaManager delegate) throws StoragePermissionMissingException {
        // Results from the base class and from this class are collected into one list. Both sets
        // are then reported in a single exception, rather than the first failure hiding the
        // second.
        List<IStoragePermissionStrategy.PermissionResult> result = new LinkedList<>();

        try {
            super.postPrepare(database, delegate);
        } catch (StoragePermissionMissingException e) {
            result.addAll(e.getPermissionResultList());
        }

        try(FileOperation operation = FileOperation.begin(TAG, "postPrepare")) {
            String localFilePath = mUpdateContentValues.getAsString("localFile");
            String thumbnailPath = mUpdateContentValues.getAsString("thumbnailFile");
            // Each source file is checked for DELETE, and each encrypted target for INSERT and
            // UPDATE. The read-only SD card flag is computed separately for each path.
            result.addAll(operation.checkPermissionAction()
                    .add(mLocalFile, IStoragePermissionStrategy.Permission.DELETE, checkSdCardReadOnly(mLocalFile))
                    .add(localFilePath, IStoragePermissionStrategy.Permission.INSERT, checkSdCardReadOnly(localFilePath))
                    .add(localFilePath, IStoragePermissionStrategy.Permission.UPDATE)
                    .add(mThumbnailFile, IStoragePermissionStrategy.Permission.DELETE, checkSdCardReadOnly(mThumbnailFile))
                    .add(thumbnailPath, IStoragePermissionStrategy.Permission.INSERT, checkSdCardReadOnly(thumbnailPath))
                    .add(thumbnailPath, IStoragePermissionStrategy.Permission.UPDATE)
                    .getPermissionResult());
        }

        // Throws only when at least one result was collected; an empty list lets preparation
        // finish normally.
        if (BaseMiscUtil.isValid(result)) {
            throw new StoragePermissionMissingException(result);
        }
    }

    @Override
    public long execute(SupportSQLiteDatabase database, MediaManager delegate) throws StoragePermissionMissingException {
        // Encryption runs before any database write, so a failed encryption returns -131 and
        // leaves the row unchanged.
        if (!encryptItem()) {
            return -131L;
        }

        long result = executeDB(database, delegate);
        // super.execute runs only after at least one row was updated. Zero updated rows is
        // reported as -101 instead of the raw count.
        if (result > 0) {
            super.execute(database, delegate);
            return result;
        }
        return -101L;
    }

    public final long executeDB(SupportSQLiteDatabase database, MediaManager delegate) {
        long result;
        // Matches the row by mMediaId and returns the number of rows changed, which is then logged
        // with desensitized values.
        result = database.update("cloud", SQLiteDatabase.CONFLICT_NONE, mUpdateContentValues, "_id=?", new String[]{String.valueOf(mMediaId)});
        DefaultLogger.d(TAG, "executeDB update => %s ; id = [%d]", Util.desensitization(mUpdateContentValues), result);
        if (result > 0) {
            // The cache is updated with the same selection and values only when the database
            // changed a row, keeping the two in step.
            delegate.update("_id=?", new String[]{String.valueOf(mMediaId)}, mUpdateContentValues);
            return result;
        }
        return 0L;
    }
}
