/*
 * Keeps an in-memory map from album id to new-image and new-user flags, loaded from the new-flag
 * cache table. Change notifications from that table call reload, which starts a background query
 * only when reloading is enabled and either no forced load has run yet or the notifier reports
 * itself dirty. On the main thread, the query result replaces the map and the listener is told.
 * Reloading starts disabled, so nothing loads until enableReload(true) is called. insertData
 * writes into the current map, and the next completed reload replaces that map as a whole.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.ChangeNotifier;
import com.miui.gallery.util.GalleryDBHelper;

import java.util.HashMap;
import java.util.Locale;

/**
 * 数据缓存
 */
final class CacheData implements ChangeNotifier.Listener {
    /** 缓存表地址 */
    private static final Uri BASE_SET_URI = GalleryCloudUtils.NEW_FLAG_CACHE;

    private boolean mEnableReload;
    /**
     * Stays true until the first forced reload, so the first enabled reload runs even if the
     * notifier is not dirty.
     */
    private boolean mFirstReload = true;
    private final Listener mListener;
    private final ChangeNotifier mNotifier;
    /**
     * Each completed reload swaps in a new map instead of updating this one, so entries added
     * through insertData are gone once the next reload lands.
     */
    private CacheDataType mData = new CacheDataType();

    /**
     * 数据缓存构造器
     * @param listener：监听
     */
    public CacheData(Listener listener) {
        mListener = listener;
        mNotifier = new ChangeNotifier(this, BASE_SET_URI, GalleryAppImpl.sGetGalleryContext());
    }

    @Override
    public void notifyContentChanged() {
        reload();
    }

    /**
     * 根据相册ID寻找新标记数据
     * @param albumId：相册ID
     * @return：新标记数据
     */
    public AlbumNewFlag findData(String albumId) {
        return mData.get(albumId);
    }

    /**
     * 检测是否有新标记
     * @return：true-有新标记，false-无
     */
    public boolean hasNewFlag() {
        for (AlbumNewFlag flag : mData.values()) {
            // Null entries are skipped, and any nonzero flag counts, negative values included.
            if (flag != null && (flag.newImageFlag != 0 || flag.newUserFlag != 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 强制刷新
     * @param cloudSyncable：是否允许同步
     */
    public void forceReload(boolean cloudSyncable) {
        // Clearing the first-load flag means later automatic reloads depend on the notifier being
        // dirty; each call starts its own task, and overlapping tasks apply their results in the
        // order they finish.
        mFirstReload = false;
        new ReloadTask(mReloadCallback, cloudSyncable).execute();
    }

    /**
     * 插入数据
     * @param albumId：相册ID
     * @param flag：新标记
     */
    public void insertData(String albumId, AlbumNewFlag flag) {
        mData.put(albumId, flag);
    }

    /**
     * 是否开启缓存刷新
     * @param enable：true-开启，false-关闭
     */
    public void enableReload(boolean enable) {
        // Only a real change of state acts; enabling attempts a reload right away, while disabling
        // only prevents later automatic reloads and leaves a running task alone.
        if (mEnableReload != enable) {
            mEnableReload = enable;
            if (mEnableReload) {
                reload();
            }
        }
    }

    /**
     * 刷新缓存数据
     */
    private void reload() {
        // Because && binds tighter than ||, the test is enabled and (first load, or notifier
        // present and dirty).
        if (mEnableReload && (mFirstReload || mNotifier != null && mNotifier.isDirty())) {
            forceReload(GalleryCloudUtils.isGalleryCloudSyncable(GalleryAppImpl.sGetAndroidContext()));
        }
    }

    private final ReloadTask.Callback mReloadCallback = new ReloadTask.Callback() {
        @Override
        public void onComplete(CacheDataType data) {
            // Going from empty to empty skips the listener callback; any other result, including a
            // non-empty map becoming empty, replaces the data and notifies.
            if (mData.isEmpty() && data.isEmpty()) {
                return;
            }
            mData = data;
            if (mListener != null) {
                mListener.onNewFlagReloaded();
            }
        }
    };

    /**
     * 刷新任务
     */
    private static final class ReloadTask extends AsyncTask<Void, Void, CacheDataType> {
        private final Callback mCallback;
        private final boolean mCloudSyncable;

        /**
         * 刷新任务构造器
         * @param callback：刷新任务回调
         * @param cloudSyncable：云端是否可以同步
         */
        public ReloadTask(Callback callback, boolean cloudSyncable) {
            mCallback = callback;
            mCloudSyncable = cloudSyncable;
        }

        @Override
        protected CacheDataType doInBackground(Void... params) {
            CacheDataType tmpData = new CacheDataType();
            // When cloud sync is not allowed, the query is skipped and an empty map is returned,
            // so a non-empty cache is cleared.
            if (mCloudSyncable) {
                Cursor cursor = null;
                try {
                    // Matches rows whose albumId is the serverId of a cloud row with serverType 0,
                    // serverStatus "custom" and localFlag 0, or is an albumId in shareAlbum with
                    // serverStatus "custom" and serverType "group".
                    String selection = String.format(Locale.US,
                            "%s in (select %s from %s where %s = %d and %s = \"%s\" and %s = %d) or %s in (select %s from %s where %s = \"%s\" and %s = \"%s\")",
                            "albumId",
                            "serverId",
                            "cloud",
                            "serverType",
                            0,
                            "serverStatus",
                            "custom",
                            "localFlag",
                            0,
                            "albumId",
                            "albumId",
                            "shareAlbum",
                            "serverStatus",
                            "custom",
                            "serverType",
                            "group");
                    cursor = GalleryAppImpl.sGetAndroidContext().getContentResolver().query(BASE_SET_URI, CloudUtils.PROJECTION_ALL, selection, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            AlbumNewFlag newFlag = new AlbumNewFlag();
                            // Columns are read by position, so the order of PROJECTION_ALL must
                            // put the album id at 1 and the image and user flags at 2 and 3; a
                            // repeated id keeps the last row's flags.
                            String id = GalleryDBHelper.getCursorString(cursor, 1);
                            newFlag.newImageFlag = cursor.getLong(2);
                            newFlag.newUserFlag = cursor.getLong(3);
                            tmpData.put(id, newFlag);
                        }
                    } else {
                        Log.d("ReloadTask", "fail to reload new flag cache table: " + BASE_SET_URI.toSafeString());
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading a row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return tmpData;
        }

        @Override
        protected void onPostExecute(CacheDataType data) {
            // Runs on the main thread, so the callback replaces mData on the same thread that
            // reads it.
            mCallback.onComplete(data);
        }

        /**
         * 刷新数据回调
         */
        public interface Callback {
            void onComplete(CacheDataType data);
        }
    }

    /**
     * 缓存数据对象（HashMap对象模式）
     */
    static class CacheDataType extends HashMap<String, AlbumNewFlag> {
    }

    /**
     * 监听接口
     */
    public interface Listener {
        void onNewFlagReloaded();
    }
}
