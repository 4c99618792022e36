/*
 * Moves gallery items into the secret album: each requested row is checked, its local file is
 * encrypted into the secret-album folder, a new cloud row pointing at the encrypted copy is
 * inserted, and the original row and any duplicate rows are deleted or marked toBePurged.
 * doExecute chooses an id-based or a URI-based entry point. Both loop over their inputs, call
 * verifyAddSecret and then secrectProcess for each item, and write one result code per input into
 * outBundle under "ids". The instance lists collect removed cloud ids across the loop, and after
 * it favorites, widget paths and a blocking remote purge through GoogleSyncUtil are handled once
 * for the whole batch.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.secret.add;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.Config;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.biz.cardlicense.util.VirtualAlbumUtil;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.cloud.utils.DownloadPathHelper;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.CheckPostProcessing;
import com.miui.gallery.provider.cloudmanager.Contracts;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.secret.GlobalSecretBaseMethod;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.MediaStoreUtils;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Per-batch state sits in the public list and map fields below, so two overlapping batches on one
 * instance would mix their ids.
 */
public class AddSecretMethod extends GlobalSecretBaseMethod {

    /**
     * Read once when the instance is created. It is used both to encrypt files and, through its
     * MD5 key, to name the encrypted files, so both always come from the same key.
     */
    public byte[] secretKey = CloudUtils.SecretAlbumUtils.getLocalSecretKey();

    /**
     * Ids of synced rows that secrectProcess flagged toBePurged. They are deleted from the cloud
     * table only inside the remote-purge success callback.
     */
    public List<Long> mCloudIDsForPurge = new ArrayList<>();

    /**
     * Every original or duplicate cloud id removed by a successful secrectProcess, synced or not.
     * It drives the favorites and widget-path cleanup after the loop.
     */
    public List<Long> mCloudIDsAllWithLocal = new ArrayList<>();
    /**
     * Maps a cloud id to its plain local file path. Entries are recorded before verification, so
     * items that later fail are included too; the widget cleanup reads the map together with
     * mCloudIDsAllWithLocal.
     */
    public Map<Long, String> mCloudIdLocalFileMap = new HashMap<>();

    /**
     * Tag written into every purge FileHandleRecord this class creates.
     */
    public String getInvokerTag() {
        return "AddSecretMethod";
    }

    @Override
    public void doExecute(Context context, SupportSQLiteDatabase db, MediaManager manager, String tag, Bundle inBundle, Bundle outBundle, ArrayList<Long> extraOutBundle) throws StoragePermissionMissingException {
        // The fields accumulate across a batch, so clearing them here keeps ids from an earlier
        // call out of this call's cleanup and purge deletes.
        mCloudIDsForPurge.clear();
        mCloudIDsAllWithLocal.clear();
        mCloudIdLocalFileMap.clear();
        // When both keys are present, only the id path runs. When neither is present, outBundle is
        // left without "ids".
        if (inBundle.containsKey("extra_src_media_ids")) {
            addToSecretByIds(context, db, manager, inBundle, outBundle, extraOutBundle);
        } else if (inBundle.containsKey("extra_src_uris")) {
            addToSecretByUris(context, db, manager, inBundle, outBundle, extraOutBundle);
        }
    }

    /**
     * An empty or missing id array returns without writing "ids". Otherwise res[k] ends as the
     * processed cloud id on success, or as a negative code chosen by the first check that fails.
     */
    public final void addToSecretByIds(Context context, SupportSQLiteDatabase db, MediaManager manager, Bundle inBundle, Bundle outBundle, ArrayList<Long> extraOutBundle) throws StoragePermissionMissingException {
        long[] mediaIds = inBundle.getLongArray("extra_src_media_ids");
        if (mediaIds != null && mediaIds.length != 0) {
            long[] res = new long[mediaIds.length];
            List<IStoragePermissionStrategy.PermissionResult> permissionResults = new ArrayList<>();
            List<String> googleError = new ArrayList<>();
            Set<Long> purgeCloudIds = new HashSet<>();
            for (int k = 0; k < mediaIds.length; k++) {
                // secrectProcess returns the item's own id plus its duplicates. With input [5, 7],
                // where row 7 shares row 5's sha1, processing 5 adds {5, 7}, so at k = 1 res gets
                // 7 and the now-removed row is not queried again.
                if (purgeCloudIds.contains(mediaIds[k])) {
                    res[k] = mediaIds[k];
                    continue;
                }

                // Anything other than exactly one row, including null, gives -100 for this input
                // and moves on without stopping the batch.
                Cursor cursor = queryCursorById(db, mediaIds[k]);
                if (cursor == null || cursor.getCount() != 1) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    res[k] = -100L;
                    continue;
                }

                try {
                    cursor.moveToFirst();
                    GlobalCloudItem globalCloudItem = GlobalCloudItem.createFromCloudCursor(cursor);
                    if (!StringUtils.isEmpty(globalCloudItem.getLocalFile())) {
                        mCloudIdLocalFileMap.put(globalCloudItem.getCloudId(), globalCloudItem.getLocalFile());
                    }
                    // A row with a serverId needs the network, because its removal depends on the
                    // remote purge. Such an input gets -130 while the loop goes on with the rest.
                    if (!TextUtils.isEmpty(globalCloudItem.getServerId()) && !BaseNetworkUtils.isNetworkConnected()) {
                        res[k] = -130L;
                        DefaultLogger.e("AddSecretMethod", "add to secret sync item not network %s, %s", globalCloudItem.getCloudId(), globalCloudItem.getLocalFile());
                        continue;
                    }

                    // verifyAddSecret returns -1 to mean the item may be added; any other value is
                    // the result code for this input.
                    long verifyCode = verifyAddSecret(context, db, globalCloudItem);
                    if (verifyCode != -1) {
                        res[k] = verifyCode;
                        DefaultLogger.e("AddSecretMethod", "add to secret verify error %s, %s, %s", globalCloudItem.getCloudId(), verifyCode, globalCloudItem.getLocalFile());
                        continue;
                    }

                    // A null or empty set means encryption or the insert failed, recorded as -101.
                    // Only synced items add their media id to the list sent for remote purge.
                    Set<Long> needPurgeCloudIds = secrectProcess(db, cursor, globalCloudItem, manager);
                    if (needPurgeCloudIds != null && needPurgeCloudIds.size() > 0) {
                        res[k] = globalCloudItem.getCloudId();
                        if (!TextUtils.isEmpty(globalCloudItem.getServerId())) {
                            googleError.add(globalCloudItem.getGoogleMediaId());
                        }
                        purgeCloudIds.addAll(needPurgeCloudIds);
                    } else {
                        res[k] = -101L;
                    }
                } catch (StoragePermissionMissingException e) {
                    permissionResults.addAll(e.getPermissionResultList());
                    res[k] = -124L;
                } catch (Exception e) {
                    DefaultLogger.e("AddSecretMethod", "add to secret error %d, %s", mediaIds[k], e);
                    res[k] = -100L;
                } finally {
                    cursor.close();
                }
            }
            // Cleanup runs for every row removed so far, even if the remote purge below fails or a
            // permission exception is then thrown.
            clearFavoriate(db, mCloudIDsAllWithLocal);
            clearPicPathAddedByWidget(mCloudIDsAllWithLocal, mCloudIdLocalFileMap);
            // A failed or timed-out remote purge replaces all per-item results with the single
            // code -129. The gathered permission exception is thrown only when the purge
            // succeeded.
            if (callGooglePurge(db, googleError)) {
                if (BaseMiscUtil.isValid(permissionResults)) {
                    // if has PermissionResult, need try again
                    throw new StoragePermissionMissingException(permissionResults);
                }
                outBundle.putLongArray("ids", res);
            } else {
                long[] errorRes = new long[]{-129L};
                outBundle.putLongArray("ids", errorRes);
            }
        }
    }

    /**
     * Same flow as addToSecretByIds with URIs as input. Here the duplicate check needs the
     * resolved cloud id, so it runs after the cursor is built and after the local-file map entry
     * is stored.
     */
    public final void addToSecretByUris(Context context, SupportSQLiteDatabase db, MediaManager manager, Bundle inBundle, Bundle outBundle, ArrayList<Long> extraOutBundle) throws StoragePermissionMissingException {
        ArrayList<Uri> uris = inBundle.getParcelableArrayList("extra_src_uris");
        long[] res = new long[uris.size()];
        long[] contentIds = new long[uris.size()];
        List<IStoragePermissionStrategy.PermissionResult> permissionResults = new ArrayList<>();
        List<String> googleError = new ArrayList<>();
        Set<Long> purgeCloudIds = new HashSet<>();

        for (int k = 0; k < uris.size(); k++) {
            Cursor cursor = null;
            try {
                // An unresolved URI or an empty cursor gives -102 for that input. The continue
                // still passes through finally, so the cursor is closed.
                cursor = GlobalCloudUtils.ensureCloudItemByUri(db, uris.get(k));
                if (cursor == null || !cursor.moveToFirst()) {
                    res[k] = -102L;
                    continue;
                }
                GlobalCloudItem item = GlobalCloudItem.createFromCloudCursor(cursor);
                if (!StringUtils.isEmpty(item.getLocalFile())) {
                    mCloudIdLocalFileMap.put(item.getCloudId(), item.getLocalFile());
                }

                if (purgeCloudIds.contains(item.getCloudId())) {
                    res[k] = item.getCloudId();
                    continue;
                }

                if (!TextUtils.isEmpty(item.getServerId()) && !BaseNetworkUtils.isNetworkConnected()) {
                    res[k] = -130L;
                    continue;
                }

                long verifyCode = verifyAddSecret(context, db, item);
                if (verifyCode != -1) {
                    res[k] = verifyCode;
                    continue;
                }

                Set<Long> needPurgeCloudIds = secrectProcess(db, cursor, item, manager);
                if (needPurgeCloudIds != null && needPurgeCloudIds.size() > 0) {
                    res[k] = item.getCloudId();
                    if (!TextUtils.isEmpty(item.getServerId())) {
                        googleError.add(item.getGoogleMediaId());
                    }
                    purgeCloudIds.addAll(needPurgeCloudIds);
                } else {
                    res[k] = -101L;
                }
            } catch (StoragePermissionMissingException e) {
                permissionResults.addAll(e.getPermissionResultList());
                res[k] = -124L;
            } catch (Exception e) {
                // contentIds is only allocated in this method, so the logged value is the array's
                // default.
                DefaultLogger.e("AddSecretMethod", "add to secret uri error %d, %s", contentIds[k], e);
                res[k] = -100L;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Same batch-level cleanup and result selection as in addToSecretByIds.
        clearFavoriate(db, mCloudIDsAllWithLocal);
        clearPicPathAddedByWidget(mCloudIDsAllWithLocal, mCloudIdLocalFileMap);
        if (callGooglePurge(db, googleError)) {
            if (BaseMiscUtil.isValid(permissionResults)) {
                // if has PermissionResult, need try again
                throw new StoragePermissionMissingException(permissionResults);
            }
            outBundle.putLongArray("ids", res);
        } else {
            long[] errorRes = new long[]{-129L};
            outBundle.putLongArray("ids", errorRes);
        }
    }

    /**
     * Returns true straight away when there is nothing to purge. Otherwise it blocks for up to 5
     * seconds waiting for the callback and returns true only if no error string was recorded.
     */
    public final boolean callGooglePurge(SupportSQLiteDatabase db, List<String> googleMediaIds) {
        if (googleMediaIds != null && !googleMediaIds.isEmpty()) {
            List<String> googleError = new ArrayList<>();
            Object lock = new Object();
            // The flag covers a callback that fires before wait is reached. The waiter checks
            // done[0] and skips the wait rather than missing a notify that already happened.
            boolean[] done = new boolean[1];
            GoogleSyncUtil.INSTANCE.purgeDelete(googleMediaIds, new GoogleSyncUtil.PurgedCallBackListener() {
                @Override
                public void onCallSuccess(Boolean result) {
                    DefaultLogger.v("AddSecretMethod", "add to secret call google success");
                    // A false result means a partial failure. A placeholder string is added only
                    // so that the list becomes non-empty and the method returns false.
                    if (!result) {
                        DefaultLogger.e("AddSecretMethod", "add to secret call google part fail");
                        googleError.add("no error");
                    }
                    // del items
                    if (mCloudIDsForPurge.size() > 0) {
                        String selection = String.format("%s IN (%s)", "_id", TextUtils.join(",",
                                mCloudIDsForPurge));
                        int delCount = db.delete("cloud", selection, null);
                        DefaultLogger.d("AddSecretMethod", "call google success del items delsize[%s] - idsize[%s]", delCount, mCloudIDsForPurge.size());
                    }
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }

                @Override
                public void onCallFail(String err) {
                    DefaultLogger.e("AddSecretMethod", "add to secret call google error - %s", err);
                    googleError.add(err);
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }
            });

            synchronized (lock) {
                try {
                    if (!done[0]) {
                        // A single timed wait. If no callback arrives within 5000 ms, the purge
                        // counts as failed even if a callback arrives later.
                        lock.wait(5000);
                    }
                    if (!done[0]) {
                        googleError.add("time out");
                    }
                } catch (InterruptedException e) {
                    DefaultLogger.e("AddSecretMethod", "add to secret call google item out");
                    googleError.add("time out");
                }
            }

            return googleError.isEmpty();
        }

        return true;
    }

    /**
     * Returns the ids of the original row and its duplicates that were removed, or null if the
     * source file is missing, encryption fails or the new row cannot be inserted. Columns are
     * copied from the cursor first, so the new row keeps the source metadata and only the
     * overridden file, key and flag values differ.
     */
    public final Set<Long> secrectProcess(SupportSQLiteDatabase db, Cursor cursor, GlobalCloudItem globalCloudItem, MediaManager manager) {
        ContentValues local = new ContentValues();
        local.putAll(Util.copyOf(Contracts.PUBLIC_COPYABLE_PROJECTION, cursor));

        // encrypt
        try (FileOperation record = FileOperation.begin("AddSecretMethod", "executeFile encryptItem")) {
            boolean isVideo = globalCloudItem.getServerType() == 2;
            // The source file must exist before the encrypted path is built.
            if (record.checkAction(globalCloudItem.getLocalFile()).run()) {
                String encryptFilePath = createEncryptLocalFilePath(globalCloudItem.getFileName(), globalCloudItem.getServerType());
                // check file name exist
                if (record.checkAction(encryptFilePath).run()) {
                    String newFileName = DownloadPathHelper.addPostfixToFileName(globalCloudItem.getFileName(), String.valueOf(System.currentTimeMillis()));
                    local.put("fileName", newFileName);
                    encryptFilePath = createEncryptLocalFilePath(newFileName, globalCloudItem.getServerType());
                } else {
                    local.put("fileName", globalCloudItem.getFileName());
                }
                local.put("localFile", encryptFilePath);
                // The key is stored with the row, so the file can later be decrypted with the same
                // key that named and encrypted it.
                local.put("secretKey", secretKey);
                local.put("localFlag", 8);
                local.put("localGroupId", -1000L);

                // Server type 2 is encrypted in video mode. On failure null is returned before any
                // database change, so the original row stays untouched.
                if (CloudUtils.SecretAlbumUtils.encryptFileWithDestPath(globalCloudItem.getLocalFile(), encryptFilePath, isVideo, secretKey)) {
                    DefaultLogger.d("AddSecretMethod", "encrypt localFile success [%d] - %s", globalCloudItem.getCloudId(), globalCloudItem.getLocalFile());
                } else {
                    DefaultLogger.e("AddSecretMethod", "encrypt localFile failed [%d] - %s", globalCloudItem.getCloudId(), globalCloudItem.getLocalFile());
                    return null;
                }
            } else {
                DefaultLogger.e("AddSecretMethod", "encrypt localFile not exist [%d] - %s", globalCloudItem.getCloudId(), globalCloudItem.getLocalFile());
                return null;
            }
        }

        List<FileHandleRecord> fileHandleRecordList = new ArrayList<>();
        List<Long> sameSycCloudIds = new ArrayList<>();
        List<Long> sameLocalCloudIds = new ArrayList<>();
        List<Long> sameTrashCloudIds = new ArrayList<>();
        List<Long> sameMediaStoreFileIds = new ArrayList<>();
        List<GlobalCloudItem> sameMediaStoreItemList = new ArrayList<>();
        // Rows are split by sync state. Synced rows, those with a serverId, are kept and flagged
        // so the remote purge can use them, while local-only rows are deleted outright.
        if (!TextUtils.isEmpty(globalCloudItem.getServerId()))  {
            sameSycCloudIds.add(globalCloudItem.getCloudId());
        } else {
            sameLocalCloudIds.add(globalCloudItem.getCloudId());
        }
        if (globalCloudItem.getMediaStoreFileId() > 0) {
            sameMediaStoreFileIds.add(globalCloudItem.getMediaStoreFileId());
            sameMediaStoreItemList.add(globalCloudItem);
        }
        // Purge records are built for the source file and for each duplicate's file, using each
        // row's own cloud id and MediaStore id.
        fileHandleRecordList.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.HANDLE_Purge, getInvokerTag(),
                globalCloudItem.getLocalFile(), null, globalCloudItem.getCloudId(), 0L, globalCloudItem.getMediaStoreFileId()));

        // delete same mediaid/sha1
        List<GlobalCloudItem> sameItems = getSameCloudItems(db, globalCloudItem);
        if (sameItems != null && sameItems.size() > 0) {
            sameItems.forEach(new Consumer<GlobalCloudItem>() {
                @Override
                public void accept(GlobalCloudItem sameItem) {
                    // The duplicate query normally matches the source row too. It is skipped here
                    // because the lists above already hold it.
                    if (sameItem.getCloudId() == globalCloudItem.getCloudId()) {
                        return;
                    }

                    if (!TextUtils.isEmpty(sameItem.getServerId())) {
                        sameSycCloudIds.add(sameItem.getCloudId());
                    } else {
                        sameLocalCloudIds.add(sameItem.getCloudId());
                    }

                    // Duplicates with localFlag 2 or serverStatus "deleted" are collected so the
                    // trash-bin view can be notified of their removal later.
                    if (sameItem.getLocalFlag() == 2 || "deleted".equals(sameItem.getServerStatus())) {
                        sameTrashCloudIds.add(sameItem.getCloudId());
                    }

                    if (sameItem.getMediaStoreFileId() > 0) {
                        sameMediaStoreFileIds.add(sameItem.getMediaStoreFileId());
                        sameMediaStoreItemList.add(sameItem);
                    }

                    fileHandleRecordList.add(createFileHandlerRecord(FileHandleRecordHelper.HandleType.HANDLE_Purge, getInvokerTag(),
                            sameItem.getLocalFile(), null, sameItem.getCloudId(), 0L, sameItem.getMediaStoreFileId()));
                }
            });
        }

        DefaultLogger.d("AddSecretMethod", "encrypt same items cloudid[%d] - syncCloudIds size[%s] : localCloudIds size[%s]",
                globalCloudItem.getCloudId(), sameSycCloudIds.size(), sameLocalCloudIds.size());
        DefaultLogger.d("AddSecretMethod", "encrypt localFile purge mediastorefileids [%s] - [%s]",
                sameMediaStoreFileIds.size(), TextUtils.join(",", sameMediaStoreFileIds));

        // MediaStore items are marked for purge and the file-handle records are stored before the
        // transaction. Both have already happened even if the insert below fails.
        if (!sameMediaStoreItemList.isEmpty()) {
            GlobalCloudUtils.markGlobalCloudItemListPurge(sameMediaStoreItemList);
        }
        if (fileHandleRecordList.size() > 0) {
            GalleryEntityManager.getInstance().insert(fileHandleRecordList);
        }

        long id;
        try {
            // Update, delete and insert share one transaction, so a failed insert also undoes the
            // purge flags and deletes of the same rows.
            db.beginTransactionNonExclusive();
            if (sameSycCloudIds.size() > 0) {
                String selection = String.format("%s IN (%s)", "_id", TextUtils.join(",", sameSycCloudIds));
                ContentValues updateValues = new ContentValues();
                // Synced rows are not deleted here. They get localFlag 0 and serverStatus
                // toBePurged, which also keeps getSameCloudItems from matching them again.
                updateValues.put("localFlag", 0);
                updateValues.put("serverStatus", "toBePurged");
                int updCount = db.update("cloud", SQLiteDatabase.CONFLICT_NONE, updateValues, selection, null);

                DefaultLogger.d("AddSecretMethod", "encrypt localFile update purge same mediaId[%s] - cloudIds[%s] - count[%s]",
                        globalCloudItem.getGoogleMediaId(), TextUtils.join(",", sameSycCloudIds), updCount);
            }

            if (sameLocalCloudIds.size() > 0) {
                String selection = String.format("%s IN (%s)", "_id", TextUtils.join(",", sameLocalCloudIds));
                int delCount = db.delete("cloud", selection, null);

                DefaultLogger.d("AddSecretMethod", "encrypt localFile delete same sha1 sha1[%s] - delCloudIds[%s] - count[%s]",
                        globalCloudItem.getSha1(), TextUtils.join(",", sameLocalCloudIds), delCount);
            }

            // insert returns -1 on failure, and the transaction is then rolled back.
            id = db.insert("cloud", SQLiteDatabase.CONFLICT_NONE, local);
            DefaultLogger.d("AddSecretMethod", "executeDB insert => %s ; id = [%d]", Util.desensitization(local), id);
            // Returning here skips setTransactionSuccessful, so the finally block rolls back the
            // update and delete, and the instance lists stay unchanged.
            if (id <= 0) {
                return null;
            }

            db.setTransactionSuccessful();
            // The lists are filled only after a committed transaction, so the batch cleanup and
            // the purge callback see only rows that were really changed.
            mCloudIDsForPurge.addAll(sameSycCloudIds);
            mCloudIDsAllWithLocal.addAll(sameSycCloudIds);
            mCloudIDsAllWithLocal.addAll(sameLocalCloudIds);
        } finally {
            db.endTransaction();
        }

        if (id > 0) {
            // The in-memory cache gets the new row, and references to the old cloud id in virtual
            // albums move to the new id.
            manager.insert(id, local);
            VirtualAlbumUtil.replaceCloudId(globalCloudItem.getCloudId(), id, db);

            // The local ids are merged into the synced list here so that one IN clause removes
            // every old row from the cache. The returned set below stays the same because it is a
            // union of both lists.
            sameSycCloudIds.addAll(sameLocalCloudIds);
            // delete mediaManager
            int delCount = manager.delete(String.format("%s IN (%s)", "_id", TextUtils.join(",", sameSycCloudIds)), null);
            DefaultLogger.d("AddSecretMethod", "del mediamanager success size[%s] - delcount[%s] - cloudId[%s]",
                    sameSycCloudIds.size(), delCount, TextUtils.join(",", sameSycCloudIds));

            if (sameTrashCloudIds.size() > 0) {
                List<Uri> trashUris = new ArrayList<>();
                sameTrashCloudIds.forEach(new Consumer<Long>() {
                    @Override
                    public void accept(Long trashCloudId) {
                        // Builds one trash_bin URI per removed trash row, with the row id as the
                        // _id query parameter, so observers of that row see a delete.
                        Uri uri = GalleryContract.AUTHORITY_URI.buildUpon().appendPath("trash_bin").
                                appendQueryParameter("_id", String.valueOf(trashCloudId)).build();
                        trashUris.add(uri);
                    }
                });
                GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashUris, null, ContentResolver.NOTIFY_DELETE);

                DefaultLogger.d("AddSecretMethod", "notify purge trash size[%s] - cloudId[%s]", sameTrashCloudIds.size(), TextUtils.join(",", sameTrashCloudIds));
            }
        }

        Set<Long> cloudIds = new HashSet<>();
        cloudIds.addAll(sameSycCloudIds);
        cloudIds.addAll(sameLocalCloudIds);
        return cloudIds;
    }

    /**
     * Builds a selection for rows that are the same media as the item. For a synced item it
     * matches google_media_id or sha1. For a local item it matches the same sha1 among rows
     * without a serverId. Both exclude rows already toBePurged and keep rows whose serverStatus is
     * NULL, which a plain != test would drop. Returns null when both serverId and sha1 are empty.
     */
    public final List<GlobalCloudItem> getSameCloudItems(SupportSQLiteDatabase db, GlobalCloudItem item) {
        if (TextUtils.isEmpty(item.getServerId()) && TextUtils.isEmpty(item.getSha1())) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        if (!TextUtils.isEmpty(item.getServerId())) {
            selection.append("(");
            if (!TextUtils.isEmpty(item.getGoogleMediaId())) {
                selection.append("google_media_id");
                selection.append(" = ");
                selection.append("'").append(item.getGoogleMediaId()).append("'");
            }
            if (!TextUtils.isEmpty(item.getSha1())) {
                // OR is added only when the media-id clause was written, that is when the builder
                // holds more than the opening parenthesis.
                if (!selection.toString().equals("(")) {
                    selection.append(" OR ");
                }
                selection.append("sha1");
                selection.append(" = ");
                selection.append("'").append(item.getSha1()).append("'");
            }
            selection.append(")");

            selection.append(" AND ");
            selection.append("(");
            selection.append("serverStatus").append(" != ").append("'").append("toBePurged").append("'");
            selection.append(" OR ").append("serverStatus").append(" IS NULL");
            selection.append(")");
        } else if (!TextUtils.isEmpty(item.getSha1())) {
            selection.append("(");
            selection.append("sha1").append(" = ").append("'").append(item.getSha1()).append("'");
            selection.append(" AND ").append("serverId").append(" IS NULL");
            selection.append(")");

            selection.append(" AND ");
            selection.append("(");
            selection.append("serverStatus").append(" != ").append("'").append("toBePurged").append("'");
            selection.append(" OR ").append("serverStatus").append(" IS NULL");
            selection.append(")");
        }
        if (!TextUtils.isEmpty(selection.toString())) {
            return queryCloudBySelection(db, selection.toString());
        }
        return null;
    }

    /**
     * The file goes into the secret-album folder on the preferred storage. Its name comes from the
     * source name, the MD5 key of secretKey and whether type is 2, so a different key gives a
     * different name.
     */
    public final String createEncryptLocalFilePath(String srcFileName, int type) {
        String parentFilePath = StorageUtils.getPathInPriorStorage("MIUI/Gallery/cloud/secretAlbum");
        String md5Key = CloudUtils.SecretAlbumUtils.getMD5Key(secretKey);
        String encryptFileName = CloudUtils.SecretAlbumUtils.getEncryptedLocalFileName(srcFileName, md5Key, type == 2, true);
        return parentFilePath + File.separator + encryptFileName;
    }

    /**
     * Checks run in a fixed order and the first failure's code is returned. Type must be 1 or 2,
     * with 2 also needing video support. The local file must exist and pass CloudUtils.canUpload.
     * A MediaStore id must be found. Post-processing must not report -111. The serverStatus must
     * not be "recovery".
     */
    public final long verifyAddSecret(Context context, SupportSQLiteDatabase db, GlobalCloudItem globalCloudItem) throws StoragePermissionMissingException {
        if (globalCloudItem.getServerType() != 1 &&
                globalCloudItem.getServerType() != 2) {
            return -107L;
        }
        if (globalCloudItem.getServerType() == 2 && !Config.SecretAlbumConfig.isVideoSupported()) {
            return -107L;
        }

        // local File
        try (FileOperation record = FileOperation.begin("AddSecretMethod", "verify")) {
            if (record.checkAction(globalCloudItem.getLocalFile()).run()) {
                // canUpload result 0 passes, 4 maps to -108, 13 maps to -111, and any other value
                // maps to -107.
                int canUploadCode = CloudUtils.canUpload(globalCloudItem.getLocalFile());
                if (canUploadCode == 4) {
                    return -108L;
                } else if (canUploadCode == 13) {
                    return -111L;
                } else if (canUploadCode != 0) {
                    return -107L;
                }
            } else {
                return -102L;
            }
        }

        // A missing MediaStore id is looked up by file path and written back to both the item and
        // the database before later checks. That update stays even if a later check rejects the
        // item.
        if (globalCloudItem.getMediaStoreFileId() <= 0) {
            long mediaStoreId = MediaStoreUtils.queryMediaIdByFilePath(GalleryApp.sGetAndroidContext(), globalCloudItem.getLocalFile());
            if (mediaStoreId < 1) {
                return -125L;
            }
            globalCloudItem.setMediaStoreFileId(mediaStoreId);
            GlobalCloudUtils.updateMediaStoreIdByLocalFilePath(db, globalCloudItem.getLocalFile(), mediaStoreId);
        }

        CheckPostProcessing checkPostProcessing = new CheckPostProcessing(context, globalCloudItem.getLocalFile());
        // Only a -111 result from CheckPostProcessing rejects the item; every other result lets
        // verification continue.
        if (checkPostProcessing.run(db, null) == -111L) {
            return -111L;
        }

        if ("recovery".equalsIgnoreCase(globalCloudItem.getServerStatus())) {
            return -115L;
        }

        // -1 is the success value that both callers compare against.
        return -1;
    }
}
