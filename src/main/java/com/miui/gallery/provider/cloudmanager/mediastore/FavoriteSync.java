/*
 * Keeps the favorite flag of gallery items in MediaStore in step with the gallery's favorites
 * table, using favorite_sync_status on each favorites row to track what still has to be written.
 * syncFavoriteInit starts a background handler thread and, in one pass, marks each favorite whose
 * status is 1 or NULL as a MediaStore favorite. For each one it resolves the cloud_id to a file
 * path through the cloud table, then the path to a MediaStore id. Rows with status 2 are handled
 * later: notifyUpdateFavForMediaStore posts a debounced message that makes the handler thread run
 * syncFavoriteForFileMove, which writes each such row's isFavorite value, on or off. MediaStore
 * writes run on the misc thread pool, and a row is set to status 0 once its write has been
 * submitted; rows whose path or MediaStore id cannot be found keep their status for a later pass.
 */
package com.miui.gallery.provider.cloudmanager.mediastore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.util.MediaStoreUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavoriteSync {

    /**
     * Null until syncFavoriteInit runs, and notifyUpdateFavForMediaStore drops requests while it
     * is null. Its looper belongs to the thread below, so handled messages run off the caller's
     * thread.
     */
    public static RefreshMediaHandler mRefreshHandler;

    public static final String[] PROJECTION_FAV = {"cloud_id"};

    /**
     * queryCloudPathByCloudId reads by position: index 0 is the id, 1 the local file, 2 the
     * thumbnail.
     */
    public static final String[] PROJECTION_CLOUD = {"_id", "localFile", "thumbnailFile"};

    /**
     * Started in syncFavoriteInit; a Thread can be started only once, so that method must not run
     * a second time.
     */
    public static final HandlerThread mRefreshHandlerThread = new HandlerThread("FavoriteSync");

    /**
     * Wall-clock time of the last notifyUpdateFavForMediaStore call; the initial 0 makes the very
     * first request fire with no delay.
     */
    public static volatile long mLastRequestSyncTime = 0;

    public static class RefreshMediaHandler extends Handler {
        public RefreshMediaHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            // Only message 1, which notifyUpdateFavForMediaStore posts, starts the moved-file
            // sync, and it runs on the handler thread.
            if (message.what != 1) {
                return;
            }
            FavoriteSync.syncFavoriteForFileMove();
        }
    }

    /**
     * Re-applies a favorite to MediaStore only when the first favorites row for cloudId has
     * isFavorite 1; a missing row or a non-favorite does nothing and leaves the sync status as it
     * is.
     */
    public static void syncFavoriteItem(SupportSQLiteDatabase supportSQLiteDatabase, long cloudId, String path) {
        try (Cursor cursor = supportSQLiteDatabase.query(SupportSQLiteQueryBuilder.builder("favorites").columns(new String[]{"_id", "isFavorite"}).selection("cloud_id=?", new String[]{String.valueOf(cloudId)}).create())) {
            if (cursor.moveToFirst() && cursor.getInt(1) == 1) {
                syncFavoriteItem(supportSQLiteDatabase, cloudId, path, true);
            }
        }
    }

    /**
     * Sets the status one cloud id at a time, with one UPDATE each; an empty list returns after
     * logging.
     */
    public static void markFileFavSyncStatus(SupportSQLiteDatabase supportSQLiteDatabase, List<Long> cloudIds, int status) {
        DefaultLogger.i("FavoriteSync", "markFileFavSyncStatus isEmpty " + cloudIds.isEmpty());
        if (cloudIds.isEmpty()) {
            return;
        }
        DefaultLogger.i("FavoriteSync", "markFileFavSyncStatus cloudIds size " + cloudIds.size());
        for (int i = 0; i < cloudIds.size(); i++) {
            markFavDataSyncStatus(supportSQLiteDatabase, cloudIds.get(i).longValue(), status);
        }
    }

    public static void notifyUpdateFavForMediaStore() {
        if (mRefreshHandler == null) {
            DefaultLogger.e("FavoriteSync", "notifyUpdateFavForMediaStore error => handler has not init");
            return;
        }
        // Dropping any pending message makes a burst of requests collapse into a single sync.
        mRefreshHandler.removeMessages(1);
        Message obtainMessage = mRefreshHandler.obtainMessage(1);
        // Keep at least 10 seconds between the last request and the sync
        long max = Math.max(Math.abs(System.currentTimeMillis() - mLastRequestSyncTime), 0L);
        // Example: a request 3000 ms after the previous one gives delay 7000, and one after 12000
        // ms gives 0. The message is therefore due 10 s after the previous request, so requests
        // closer together than that keep replacing it until they pause.
        long delay = max <= 10000 ? 10000 - max : 0L;
        mLastRequestSyncTime = System.currentTimeMillis();
        mRefreshHandler.sendMessageDelayed(obtainMessage, delay);
    }

    /**
     * Reads each status 2 row into a map of cloud_id to isFavorite, resolves paths for those ids,
     * then writes each flag, on or off, to MediaStore. Ids with no usable path are skipped and
     * keep status 2.
     */
    public static void syncFavoriteForFileMove() {
        SupportSQLiteDatabase writableDatabase = GalleryDBHelper.getInstance().getWritableDatabase();
        // If several rows share a cloud_id, the last one read decides its flag.
        LinkedHashMap<Long, Boolean> favoriteByCloudId = new LinkedHashMap<>();
        try (Cursor cursor = queryAllUnSyncMoveFile(writableDatabase)) {
            if (cursor.getCount() == 0) {
                DefaultLogger.d("FavoriteSync", "no moved favorite File need sync to mediaStore");
                return;
            }
            DefaultLogger.d("FavoriteSync", "%d Moved Files wait for sync", Integer.valueOf(cursor.getCount()));
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is isFavorite and 1 is cloud_id, in the order
                    // queryAllUnSyncMoveFile requests them.
                    favoriteByCloudId.put(Long.valueOf(cursor.getLong(1)), Boolean.valueOf(cursor.getInt(0) == 1));
                } while (cursor.moveToNext());
            }
        }
        if (!favoriteByCloudId.isEmpty()) {
            ArrayList<Long> cloudIds = new ArrayList<>(favoriteByCloudId.size());
            cloudIds.addAll(favoriteByCloudId.keySet());
            // Iterates the resolved paths, not the collected ids, so ids filtered out by the cloud
            // query are never passed on.
            for (Map.Entry<Long, String> entry : queryCloudPathByCloudId(writableDatabase, cloudIds).entrySet()) {
                Long key = entry.getKey();
                syncFavoriteItem(writableDatabase, key.longValue(), entry.getValue(), Boolean.TRUE.equals(favoriteByCloudId.get(key)));
            }
        }
    }

    /**
     * Returns the rows with status 2, the moved files still to be written; the caller must close
     * the cursor.
     */
    public static Cursor queryAllUnSyncMoveFile(SupportSQLiteDatabase supportSQLiteDatabase) {
        return supportSQLiteDatabase.query(SupportSQLiteQueryBuilder.builder("favorites").columns(new String[]{"isFavorite", "cloud_id"}).selection("favorite_sync_status=?", new String[]{String.valueOf(2)}).create());
    }

    public static void markFavDataClean(SupportSQLiteDatabase supportSQLiteDatabase, long cloudId) {
        markFavDataSyncStatus(supportSQLiteDatabase, cloudId, 0);
    }

    /**
     * Favorites still to be pushed at startup: status 1 or never set. Returns an empty list, not
     * null, when none match.
     */
    public static List<Long> getFavCloudIds(SupportSQLiteDatabase supportSQLiteDatabase) {
        try (Cursor cursor = supportSQLiteDatabase.query(SupportSQLiteQueryBuilder.builder("favorites").columns(PROJECTION_FAV).selection("isFavorite=1 AND (favorite_sync_status=1 OR favorite_sync_status IS NULL)", null).create())) {
            if (cursor.moveToFirst()) {
                ArrayList<Long> cloudIds = new ArrayList<>(cursor.getCount());
                do {
                    cloudIds.add(Long.valueOf(cursor.getLong(0)));
                } while (cursor.moveToNext());
                return cloudIds;
            }
            return new ArrayList<>();
        }
    }

    /** A recovered favourite is to be marked in MediaStore again: its row waits for the next sync (status 1). */
    public static void markFavDataAsDirty(SupportSQLiteDatabase supportSQLiteDatabase, long cloudId) {
        markFavDataSyncStatus(supportSQLiteDatabase, cloudId, 1);
    }

    /** Purged items are gone for good, and so are their favorites rows. */
    public static void purgeFavorite(SupportSQLiteDatabase supportSQLiteDatabase, List<Long> cloudIds) {
        if (cloudIds == null || cloudIds.isEmpty()) {
            return;
        }
        String[] args = new String[cloudIds.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(cloudIds.get(i));
        }
        supportSQLiteDatabase.delete("favorites", "cloud_id IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args);
    }

    public static void markFavDataSyncStatus(SupportSQLiteDatabase supportSQLiteDatabase, long cloudId, int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite_sync_status", Integer.valueOf(status));
        // The update matches every favorites row with this cloud_id.
        supportSQLiteDatabase.update("favorites", SQLiteDatabase.CONFLICT_NONE, contentValues, "cloud_id = ? ", new String[]{String.valueOf(cloudId)});
    }

    /**
     * Must run before notifyUpdateFavForMediaStore can schedule anything, since it creates the
     * handler. The startup push runs on the caller's thread, and each pushed row is set to status
     * 0.
     */
    public static void syncFavoriteInit() {
        mRefreshHandlerThread.start();
        mRefreshHandler = new RefreshMediaHandler(mRefreshHandlerThread.getLooper());
        SupportSQLiteDatabase writableDatabase = GalleryDBHelper.getInstance().getWritableDatabase();
        List<Long> favCloudIds = getFavCloudIds(writableDatabase);
        DefaultLogger.i("FavoriteSync", "sync favorite isEmpty " + favCloudIds.isEmpty());
        if (!favCloudIds.isEmpty()) {
            addMediaStoreFav(writableDatabase, queryCloudPathByCloudId(writableDatabase, favCloudIds));
        }
    }

    /**
     * The favorite is written only when the FileOperation action on path runs successfully and the
     * path maps to a MediaStore id above 0. The row is set to status 0 once the write is
     * submitted, before the pool finishes it. On either failure the status stays, so a later pass
     * tries again.
     */
    public static void syncFavoriteItem(SupportSQLiteDatabase supportSQLiteDatabase, long cloudId, String path, boolean isFavorite) {
        try (FileOperation fileOperation = FileOperation.begin("FavoriteSync", "syncFavoriteItem")) {
            if (fileOperation.applyAction(path, true).run()) {
                long mediaStoreId = MediaStoreUtils.getMediaStoreId(path);
                if (mediaStoreId > 0) {
                    DefaultLogger.d("FavoriteSync", "query mediaStoreFileId by path success " + mediaStoreId + " -> " + path);
                    doMarkMediaStore(Collections.singletonList(Long.valueOf(mediaStoreId)), isFavorite ? 1 : 0);
                    markFavDataClean(supportSQLiteDatabase, cloudId);
                    return;
                }
                DefaultLogger.d("FavoriteSync", "query mediaStoreFileId by path fail " + mediaStoreId + " -> " + path);
            }
        }
    }

    /**
     * Returns at once; the pool thread reads mediaStoreIds later, so callers must not change the
     * list afterwards, which is why addMediaStoreFav passes a copy before clearing its batch.
     */
    public static void doMarkMediaStore(List<Long> mediaStoreIds, int isFavorite) {
        ThreadManager.getMiscPool().submit(new ThreadPool.Job() {
            @Override // com.miui.gallery.concurrent.ThreadPool.Job
            public final Object run(ThreadPool.JobContext jobContext) {
                MediaStoreUtils.markFileFavInMediaStore(GalleryApp.sGetAndroidContext(), mediaStoreIds, isFavorite);
                return null;
            }
        });
    }

    /**
     * Same debounced request as notifyUpdateFavForMediaStore.
     */
    public static void doSyncAfterMove() {
        notifyUpdateFavForMediaStore();
    }

    /**
     * Marks each entry whose path maps to a MediaStore id as a favorite (value 1) and sets its row
     * to status 0; entries without an id are skipped and keep their status.
     */
    public static void addMediaStoreFav(SupportSQLiteDatabase supportSQLiteDatabase, Map<Long, String> map) {
        DefaultLogger.i("FavoriteSync", "addMediaStoreFav isEmpty " + map.isEmpty());
        if (map.isEmpty()) {
            return;
        }
        // mediaStoreIds holds MediaStore ids and cloudIds the matching cloud ids. Index i of one
        // belongs with index i of the other.
        final ArrayList<Long> mediaStoreIds = new ArrayList<>(100);
        final ArrayList<Long> cloudIds = new ArrayList<>(100);
        // Mark in batches of 100 items
        map.entrySet().forEach(entry -> {
            Long key = entry.getKey();
            long mediaStoreId = MediaStoreUtils.getMediaStoreId(entry.getValue());
            if (mediaStoreId > 0) {
                mediaStoreIds.add(Long.valueOf(mediaStoreId));
                cloudIds.add(key);
            }
            // Example: 250 resolved ids give two flushes here of 100 each and a final flush of 50
            // below. With exactly 100, the final flush gets empty lists and markFileFavSyncStatus
            // returns early.
            if (mediaStoreIds.size() >= 100) {
                doMarkMediaStore(new ArrayList<>(mediaStoreIds), 1);
                markFileFavSyncStatus(supportSQLiteDatabase, cloudIds, 0);
                DefaultLogger.d("FavoriteSync", "%d Favorite items synchronize success", Integer.valueOf(100));
                mediaStoreIds.clear();
                cloudIds.clear();
            }
        });
        // Flushes the remainder; the live list is passed because nothing changes it after this
        // point.
        doMarkMediaStore(mediaStoreIds, 1);
        markFileFavSyncStatus(supportSQLiteDatabase, cloudIds, 0);
        DefaultLogger.d("FavoriteSync", "All Favorites data synchronize success!");
    }

    /**
     * Returns cloud id to path for ids whose cloud row passes the localFlag/serverStatus filter
     * and has a non-empty local or thumbnail file; other ids are absent. Null or empty input gives
     * an empty map.
     */
    public static Map<Long, String> queryCloudPathByCloudId(SupportSQLiteDatabase supportSQLiteDatabase, List<Long> cloudIds) {
        if (cloudIds != null && !cloudIds.isEmpty()) {
            LinkedHashMap<Long, String> pathByCloudId = new LinkedHashMap<>(cloudIds.size());
            // min is the exclusive end of the current chunk. Example with 250 ids: chunks [0,100),
            // [100,200), then [200,250).
            int min = Math.min(100, cloudIds.size());
            int i = 0;
            // Query in chunks of 100 ids, preferring the local file over the thumbnail
            while (i < cloudIds.size()) {
                List<Long> subList = cloudIds.subList(i, min);
                // The ids are Long values joined straight into the IN list, so no bind arguments
                // are used.
                try (Cursor cursor = supportSQLiteDatabase.query(SupportSQLiteQueryBuilder.builder("cloud").columns(PROJECTION_CLOUD).selection("_id IN (" + TextUtils.join(",", subList) + ") AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))", null).create())) {
                    if (cursor.moveToFirst()) {
                        do {
                            long cloudId = cursor.getLong(0);
                            String localFile = cursor.getString(1);
                            String thumbnailFile = cursor.getString(2);
                            if (!TextUtils.isEmpty(localFile)) {
                                pathByCloudId.put(Long.valueOf(cloudId), localFile);
                            } else if (!TextUtils.isEmpty(thumbnailFile)) {
                                pathByCloudId.put(Long.valueOf(cloudId), thumbnailFile);
                            }
                        } while (cursor.moveToNext());
                    }
                }
                i += subList.size();
                min = Math.min(i + 100, cloudIds.size());
            }
            return pathByCloudId;
        }
        return new LinkedHashMap<>();
    }
}
