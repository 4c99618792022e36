/*
 * doExecute turns the album id string into a number and replaces the screenshots marker with the
 * real screenshots album id. It calls removeSecretByIds only when source ids are supplied.
 * removeSecretByIds looks up the target album's folder once and stores it in mTargetAlbumPath,
 * which secrectProcess reads for every item, so secrectProcess must not run before that field is
 * set. Each item is handled on its own: missing permissions are gathered across all items and
 * thrown together at the end, while other failures only mark that item's slot in the result array.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.secret.remove;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.cloud.utils.DownloadPathHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.secret.GlobalSecretBaseMethod;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.flow.PermissionAction;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MediaStoreUtils;
import com.miui.gallery.util.Numbers;
import com.miui.gallery.util.OperationProcessingMediaHelper;
import com.miui.gallery.util.ScreenShotsAlbumHelper;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moves items out of the secret album into a target album, decrypting them where needed.
 */
public class RemoveSecretMethod extends GlobalSecretBaseMethod {
    /**
     * Set on each call by removeSecretByIds to the album folder already mapped to the prior
     * storage; it is the parent of every target file path.
     */
    public String mTargetAlbumPath;

    @Override
    public void doExecute(Context context, SupportSQLiteDatabase db, MediaManager mediaManager, String localAlbumId, Bundle parameters, Bundle extras, ArrayList<Long> idsToNotifyDeleted) throws Exception {
        // An unparseable id becomes -1 and is still passed on; getTargetAlbumPath then returns
        // null unless an album row has that id, and nothing is written to extras.
        long targetAlbumLocalId = Numbers.parse(localAlbumId, (long)-1);
        // 2147483645 stands for the screenshots album as a whole
        if (targetAlbumLocalId == 2147483645L) {
            targetAlbumLocalId = ScreenShotsAlbumHelper.getScreenShotsDefaultAlbumId();
        }
        if (parameters.containsKey("extra_src_media_ids")) {
            removeSecretByIds(context, db, mediaManager, localAlbumId, parameters, targetAlbumLocalId, extras, idsToNotifyDeleted);
        }
    }

    /**
     * Each item's result holds its cloudId on success or a negative status code on failure.
     */
    public final void removeSecretByIds(Context context, SupportSQLiteDatabase db, MediaManager mediaManager, String localAlbumId, Bundle parameters, long targetAlbumLocalId, Bundle extras, ArrayList<Long> idsToNotifyDeleted) throws StoragePermissionMissingException {
        long[] ids = parameters.getLongArray("extra_src_media_ids");
        if (ids == null) return;
        // Returning here, or on null ids above, leaves extras without an "ids" entry.
        mTargetAlbumPath = getTargetAlbumPath(db, targetAlbumLocalId);
        if (TextUtils.isEmpty(mTargetAlbumPath)) return;
        // results[i] lines up with ids[i]: -100 when the lookup does not give exactly one row or
        // an unexpected exception occurs, -101 when secrectProcess returns false, and -124 when a
        // permission is missing.
        long[] results = new long[ids.length];
        List<IStoragePermissionStrategy.PermissionResult> permissionResultList = new ArrayList<>();
        for (int index = 0; index < ids.length; ++index) {
            final Cursor cursor = queryCursorById(db, ids[index]);
            if (cursor != null && cursor.getCount() == 1) {
                try {
                    //only process one photo at one particular time
                    cursor.moveToFirst();
                    GlobalCloudItem item = GlobalCloudItem.createFromCloudCursor(cursor);
                    if (secrectProcess(db, cursor, item, targetAlbumLocalId, mediaManager)) {
                        results[index] = item.getCloudId();
                    } else {
                        results[index] = -101;
                    }
                } catch (StoragePermissionMissingException missingException) {
                    // Permission results are collected rather than rethrown, so the remaining ids
                    // are still processed.
                    permissionResultList.addAll(missingException.getPermissionResultList());
                    results[index] = -124;
                } catch (Exception e) {
                    DefaultLogger.e("RemoveSecretMethod", "add to secret error %d, %s", ids[index], e);
                    results[index] = -100;
                }
            } else {
                results[index] = -100;
            }
            // Closing after the try releases the cursor on every path, including both catch
            // branches.
            if (cursor != null) cursor.close();
        }
        // If any item lacked permission, the combined exception replaces the normal result, and
        // the results array is not put into extras even for items that succeeded.
        if (BaseMiscUtil.isValid(permissionResultList)) throw new StoragePermissionMissingException(permissionResultList);
        extras.putLongArray("ids", results);
    }

    /**
     * Picks the final name, checks every needed permission, then either decrypts into the album
     * and rewrites the cloud row or just moves the file. Returns true only if the decrypted file
     * landed at the expected path and the row update changed at least one row, or if the move
     * action reports success.
     */
    public final boolean secrectProcess(SupportSQLiteDatabase db, Cursor cursor, GlobalCloudItem item, long targetAlbumLocalId, MediaManager mediaManager) throws StoragePermissionMissingException {
        try (FileOperation from = FileOperation.begin("RemoveSecretMethod", "secrectProcess")) {
            String fileName = item.getFileName();
            String targetFilePath = mTargetAlbumPath + File.separator + fileName;
            DocumentFile exists = from.getDocumentFile(targetFilePath, IStoragePermissionStrategy.Permission.QUERY);
            // On a name clash, a postfix built from the current time is added to the file name so
            // the existing album file is not overwritten; both fileName and targetFilePath change,
            // and the new name is what goes into the row.
            if (null != exists && exists.exists()) {
                fileName = DownloadPathHelper.addPostfixToFileName(item.getFileName(), String.valueOf(System.currentTimeMillis()));
                targetFilePath = mTargetAlbumPath + File.separator + fileName;
            }
            PermissionAction permissionAction = from.checkPermissionAction();
            //add deletePermission to original path
            permissionAction = permissionAction.add(item.getLocalFile(), IStoragePermissionStrategy.Permission.DELETE, checkSdCardReadOnly(item.getLocalFile()));
            //add insert permission whether file exists or not
            permissionAction = permissionAction.add(targetFilePath, IStoragePermissionStrategy.Permission.INSERT, checkSdCardReadOnly(targetFilePath));
            if (!TextUtils.isEmpty(targetFilePath)) {
                permissionAction.add(targetFilePath, IStoragePermissionStrategy.Permission.DELETE);
                String exist = mTargetAlbumPath + File.separator + BaseFileUtils.getFileName(targetFilePath);
                permissionAction.add(exist, IStoragePermissionStrategy.Permission.INSERT, checkSdCardReadOnly(exist));
            }
            // Because this runs before any write, a missing delete or insert permission stops the
            // item with no file moved and no row changed.
            permissionAction.throwPermissionResult(); /* throw permission result before execute file action */
            ContentValues values = new ContentValues();
            // These values point the record at the target album, name and path and clear its cloud
            // group and secret key; only the encrypted branch uses them.
            values.put("localGroupId", targetAlbumLocalId);
            values.putNull("groupId");
            values.put("localFlag", 8);
            values.put("fileName", fileName);

            values.put("localFile", targetFilePath);
            values.putNull("secretKey");
            // Server type 2 sets the flag passed to both the encrypted-file check and the
            // decryption.
            final boolean isLessThanV4Algo = item.getServerType() == 2;
            /**
             * encrypted file: decrypt it into the target path and update the record
             */
            if (item.getSecretKey() != null && CloudUtils.SecretAlbumUtils.isEncryptedFile(item.getLocalFile(), isLessThanV4Algo)) {
                // The target is registered as not needing a scan before the decrypted file appears
                // there.
                OperationProcessingMediaHelper.getInstance().addNoNeedScanItems(Collections.singletonList(targetFilePath));
                final String targetPath = CloudUtils.SecretAlbumUtils.decryptFile(item.getLocalFile(), targetFilePath, isLessThanV4Algo, item.getSecretKey(), true);
                // Any other returned path, including null, counts as failure and leaves the row
                // untouched.
                if (targetPath != null && targetPath.equals(targetFilePath)) {
                    // The media store id is looked up for the new file so that the row links to
                    // it.
                    values.put("media_store_file_id", MediaStoreUtils.ensureQueryMediaIdByFilePath(GalleryApp.sGetAndroidContext(), targetFilePath));
                    int count = db.update("cloud", SQLiteDatabase.CONFLICT_NONE, values, "_id=?", new String[]{String.valueOf(item.getCloudId())});
                    DefaultLogger.d("RemoveSecretMethod", "executeDB update => %s ; count = [%d]", Util.desensitization(values), count);
                    if (count > 0) {
                        // The in-memory cache is updated only after the database update succeeded;
                        // fromLocalGroupId goes to the cache alone because it is added after the
                        // database write.
                        if (mediaManager != null) {
                            values.put("fromLocalGroupId", -1000L);
                            mediaManager.update("_id=?", new String[]{String.valueOf(item.getCloudId())}, values);
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
            /**
             * or not, just move file , keep status intact
             */
            DefaultLogger.d("RemoveSecretMethod", "executeFile only move file because  ", item.getSecretKey() == null ? "seckey null" : "sec file not encyrpted extension");
            // The result is whatever the move action reports; no row update happens on this path.
            return from.moveAction(item.getLocalFile(), targetFilePath).run();
        }
    }

    /**
     * Returns the album's localPath mapped to the prior storage, or null when the query gives no
     * cursor or anything but exactly one row; the cursor is closed in every case.
     */
    public final String getTargetAlbumPath(SupportSQLiteDatabase database, long targetAlbumLocalId) {
        Cursor albumCursor = database.query(SupportSQLiteQueryBuilder.builder("album").columns(new String[]{"localPath"}).selection("_id=" + targetAlbumLocalId, null).create());
        try {
            if (albumCursor != null && albumCursor.getCount() == 1) {
                albumCursor.moveToFirst();
                return StorageUtils.getPathInPriorStorage(albumCursor.getString(0));
            }
        } finally {
            if (albumCursor != null) albumCursor.close();
        }
        return null;
    }

}
