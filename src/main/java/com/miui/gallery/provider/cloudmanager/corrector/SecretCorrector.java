/*
 * Finds secret-album rows (localGroupId -1000) whose localFlag is 7, 8 or 5 and whose serverStatus
 * is null or "custom", keeping only those whose local or thumbnail file is judged unencrypted. For
 * each kept row it encrypts the original, thumbnail and micro-thumbnail files into names derived
 * from the row's secret key. It then writes the key and the new paths back through batched
 * provider updates. A preference flag marks the work as done: preparData sets it when nothing
 * qualifies, and doCorrect sets it when no permission exception occurred. While the flag is set,
 * preparData returns at once and check fails. mHasCorrectored and mSecretItems carry state from
 * preparData to check and doCorrect, so preparData must run first.
 */
package com.miui.gallery.provider.cloudmanager.corrector;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SecretCorrector extends AbsCorrector {
    @Override
    public void preparData() {
        // Once an earlier run has stored the done flag, the query is skipped entirely.
        mHasCorrectored = GalleryPreferences.SecretOpPres.getSecretCorrectLoc();
        if (mHasCorrectored) {
            DefaultLogger.i(TAG, "secret has corrected");
            return;
        }
        // There are five placeholders, filled in order by -1000, 7, 8, 5 and "custom".
        final StringBuilder selection = new StringBuilder();
        selection
                .append("localGroupId").append("=?")
                .append(" AND ")
                .append("(")
                .append("localFlag").append("=?")
                .append(" OR ")
                .append("localFlag").append("=?")
                .append(" OR ")
                .append("localFlag").append("=?")
                .append(")")
                .append(" AND ")
                .append("(")
                .append("serverStatus").append(" IS NULL")
                .append(" OR ")
                .append("serverStatus").append("=?")
                .append(")");

        List<DBCloud> queryResult = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                CloudUtils.getProjectionAll(),
                selection.toString(),
                new String[] {String.valueOf(-1000L),
                        String.valueOf(7),
                        String.valueOf(8),
                        String.valueOf(5),
                        "custom"
                },
                null,
                new SafeDBUtil.QueryHandler<List<DBCloud>>() {
                    @Override
                    public List<DBCloud> handle(Cursor cursor) {
                        // Returns null when there are no rows. It can also return an empty list,
                        // when rows exist but neither path of any row passes
                        // isUnencryptedSecretItemByPath.
                        if (cursor != null && cursor.getCount() > 0) {
                            List<DBCloud> queryResult = new ArrayList<>(cursor.getCount());
                            cursor.moveToFirst();
                            do {
                                DBCloud dbCloud = new DBCloud(cursor);
                                if (CloudUtils.SecretAlbumUtils.isUnencryptedSecretItemByPath(dbCloud.getLocalFile())
                                        || CloudUtils.SecretAlbumUtils.isUnencryptedSecretItemByPath(dbCloud.getThumbnailFile())) {
                                    queryResult.add(dbCloud);
                                }
                            } while (cursor.moveToNext());
                            return queryResult;
                        }
                        return null;
                    }
                });
        mSecretItems = queryResult;
        // A null result and an empty result both mark the work done, so later runs skip the query.
        if (mSecretItems == null || mSecretItems.size() == 0) {
            mHasCorrectored = true;
            GalleryPreferences.SecretOpPres.setSecretCorrectLoc();
        }
        DefaultLogger.i(TAG, "prepare data items %s", mSecretItems == null ? 0 : mSecretItems.size());
    }

    @Override
    public boolean check() {
        // Passes only when the work is not yet done and at least one item was found.
        return !mHasCorrectored && mSecretItems != null && mSecretItems.size() > 0;
    }

    @Override
    public boolean doCorrect() {
        // The same invoker tag is passed to every FileOperation in this run.
        String invoker = FileHandleRecordHelper.appendInvokerTag("SecretCorrector", TAG);
        boolean permissionFail = false;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (DBCloud item : mSecretItems) {
            ContentValues cv = new ContentValues();
            // Uses the item's own key when it has one and otherwise the local secret key; either
            // way the key is written back in the update.
            byte[] key = item.getSecretKeyNoGenerate();
            if (key == null) {
                key = CloudUtils.SecretAlbumUtils.getLocalSecretKey();
            }
            cv.put("secretKey", key);
            if (!TextUtils.isEmpty(item.getLocalFile())) {
                // Flags 7 and 8 use the local naming variant. A serverType of 2 is passed as the
                // isMIUINote flag to both the naming call and the encryption.
                String fileName = isItemCreated(item.getLocalFlag()) ?
                        CloudUtils.SecretAlbumUtils.getEncryptedLocalFileName(item.getFileName(),
                                CloudUtils.SecretAlbumUtils.getMD5Key(key),
                                item.getServerType() == 2,
                                true)
                        : CloudUtils.SecretAlbumUtils.getEncryptedFileName(item.getFileName(),
                                CloudUtils.SecretAlbumUtils.getMD5Key(key),
                                item.getServerType() == 2,
                                true);
                try {
                    // A null newPath leaves localFile unchanged. A permission exception is noted,
                    // and the loop still carries on with the remaining files.
                    String newPath = correctPath(fileName, item.getLocalFile(), item.getServerType() == 2, key, invoker);
                    if (newPath != null) {
                        cv.put("localFile", newPath);
                    }
                } catch (StoragePermissionMissingException e) {
                    permissionFail = true;
                }
            }

            if (!TextUtils.isEmpty(item.getThumbnailFile())) {
                // Thumbnail names come from the sha1 and the key's MD5 rather than from the file
                // name, and thumbnails are encrypted with isMIUINote set to false.
                String fileName = isItemCreated(item.getLocalFlag())?
                        CloudUtils.SecretAlbumUtils.getSha1ThumbnailSALocal(item.getSha1(), CloudUtils.SecretAlbumUtils.getMD5Key(key))
                        : CloudUtils.SecretAlbumUtils.getSha1ThumbnailSA(item.getSha1(), CloudUtils.SecretAlbumUtils.getMD5Key(key));
                try {
                    String newPath = correctPath(fileName, item.getThumbnailFile(), false, key, invoker);
                    if (newPath != null) {
                        cv.put("thumbnailFile", newPath);
                    }
                } catch (StoragePermissionMissingException e) {
                    permissionFail = true;
                }
            }

            if (!TextUtils.isEmpty(item.getMicroThumbnailFile())) {
                String fileName = isItemCreated(item.getLocalFlag())?
                        CloudUtils.SecretAlbumUtils.getSha1ThumbnailSALocal(item.getSha1(), CloudUtils.SecretAlbumUtils.getMD5Key(key))
                        : CloudUtils.SecretAlbumUtils.getSha1ThumbnailSA(item.getSha1(), CloudUtils.SecretAlbumUtils.getMD5Key(key));
                try {
                    String newPath = correctPath(fileName, item.getMicroThumbnailFile(), false, key, invoker);
                    if (newPath != null) {
                        cv.put("microthumbfile", newPath);
                    }
                } catch (StoragePermissionMissingException e) {
                    permissionFail = true;
                }
            }

            // One update is queued for each item, even when only secretKey changed; the selection
            // is built by appending the numeric id.
            ops.add(ContentProviderOperation.newUpdate(GalleryCloudUtils.CLOUD_URI).withValues(cv)
                    .withSelection("_id" + "=" + item.getId(), null).build());
            // Flushes once 10 operations build up; for example, 23 items give batches of 10 and 10
            // inside the loop and 3 after it.
            if (ops.isEmpty() || ops.size() < 10) {
                continue;
            }
            execUpdateDB(ops);
            ops.clear();
        }
        // Writes out the partial batch left after the loop.
        if (!ops.isEmpty()) {
            execUpdateDB(ops);
            ops.clear();
        }
        // The done flag is skipped only after a permission exception, so the next run tries again.
        // A batch that fails in execUpdateDB is only logged and does not block the flag.
        if (!permissionFail) {
            GalleryPreferences.SecretOpPres.setSecretCorrectLoc();
            DefaultLogger.i(TAG, "correct finish");
        } else {
            DefaultLogger.i(TAG, "correct finish but has permission exception");
        }
        return true;
    }

    // Encrypts the plain file at path into fileName beside it; returns the encrypted path or null
    public final String correctPath(String fileName, String path, boolean isMIUINote, byte[] key, String invoker) throws StoragePermissionMissingException {
        String result = null;
        // A null path returns null without opening a FileOperation.
        if (path == null) {
            return result;
        }
        boolean exist;
        File file = new File(path);
        // try-with-resources closes the FileOperation on every return and exception path.
        try (FileOperation fileOperation = FileOperation.begin(invoker)) {
            // When the check on the source returns false, result stays null.
            exist = fileOperation.checkAction(file.getAbsolutePath()).run();
            if (exist) {
                File dest = new File(file.getParent(), fileName);
                // Here exist means the destination is absent. When the destination is already
                // present, its path is returned without encrypting again, so a repeated run reuses
                // the earlier output.
                exist = !fileOperation.checkAction(dest.getAbsolutePath()).run();
                if (exist) {
                    //该文件没有加密过，需要加密
                    result = CloudUtils.SecretAlbumUtils.encryptFileWithDestPath(file.getAbsolutePath(),
                            dest.getAbsolutePath(), isMIUINote, key)
                            ? dest.getAbsolutePath() : null;
                    // A failed encryption yields null, so the caller keeps the old path for that
                    // field.
                    if (result == null) {
                        DefaultLogger.i(TAG, "sec item permission fail [%s]", file.getAbsolutePath());
                    }
                } else {
                    result = dest.getAbsolutePath();
                }
            }
        }
        return result;
    }

    /**
     * Any exception from applyBatch is logged and swallowed, so the updates in that batch are lost
     * while doCorrect goes on.
     */
    public final void execUpdateDB(ArrayList<ContentProviderOperation> ops) {
        try {
            GalleryApp.sGetAndroidContext().getContentResolver().
                    applyBatch("com.miui.gallery.cloud.provider", ops);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "execUpdateDB fail ", e);
        }
    }

    /**
     * Only flags 7 and 8 count as created; flag 5, which the query also admits, uses the non-local
     * names.
     */
    public final boolean isItemCreated(int flag) {
        return flag == 8 || flag == 7;
    }

    /**
     * Public state that preparData fills in and check and doCorrect then read.
     */
    public boolean mHasCorrectored;
    public List<DBCloud> mSecretItems;
    
    private static final String TAG = "SecretCorrector";
}
