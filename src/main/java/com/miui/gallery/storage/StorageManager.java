/*
 * Keeps a process-wide flag that says whether secondary (SD card) storage is read-only, and only
 * on international builds. prepare() registers this instance as a receiver for media-mounted
 * broadcasts and starts a first check. Each check runs on the misc thread pool and writes the
 * volatile flag. Readers combine that flag with a live test for an external SD card. Until
 * prepare() has run, nothing refreshes the flag, so it stays false.
 */
package com.miui.gallery.storage;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.ReceiverUtils;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Usage:
 * <p>
 * StorageManager.getInstance().prepare();
 * <p>
 * boolean isReadOnly = StorageManager.getInstance().isSecondaryStorageReadOnly();
 */
public class StorageManager extends BroadcastReceiver {
    /**
     * The holder defers creating the single instance until the first getInstance() call, and the
     * JVM's class initialisation makes that creation thread-safe.
     */
    public static class SingletonHolder {
        public static final StorageManager INSTANCE = new StorageManager();
    }

    private static final String TAG = "StorageManger";
    /**
     * This is only read and written inside synchronized prepare(), so registration happens at most
     * once per process.
     */
    public boolean mIsPrepared;
    /**
     * This is volatile because the pool thread writes it while caller threads read it.
     */
    public volatile boolean mIsSecondaryStorageReadOnly;

    public static StorageManager getInstance() {
        return StorageManager.SingletonHolder.INSTANCE;
    }

    /**
     * Register android broadcast to listen to the sdcard mount state.
     * Only done once, and only on international builds.
     */
    public synchronized void prepare() {
        if (!BaseBuildUtil.isInternational() || mIsPrepared) {
            return;
        }
        mIsPrepared = true;

        String[] actions = new String[]{
                Intent.ACTION_MEDIA_MOUNTED
        };
        // Media-mounted intents carry the mount point as a file-scheme data URI, so the filter
        // needs that scheme or the broadcast never matches.
        ReceiverUtils.registerReceiver(GalleryApp.sGetAndroidContext(), this, 0, ContentResolver.SCHEME_FILE, actions);

        // A card mounted before registration sends no broadcast, so its state has to be read once
        // here.
        updateSdcardStates();
    }

    /**
     * @return false by default. Only if sdcard is inserted and read-only, it will return true
     */
    public boolean isSecondaryStorageReadOnly() {
        if (!BaseBuildUtil.isInternational()) {
            return false;
        }
        // The flag is only refreshed on mount events, so it can be stale after a card is removed;
        // the presence test stops a removed card from reporting read-only.
        return StorageUtils.hasExternalSDCard(GalleryApp.sGetAndroidContext()) && mIsSecondaryStorageReadOnly;
    }

    /**
     * Update the global flag
     */
    public final void updateSdcardStates() {
        // The update is asynchronous, so callers see the previous value, false at first, until the
        // job finishes.
        ThreadManager.getMiscPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                mIsSecondaryStorageReadOnly = StorageUtils.isSecondaryStorageReadOnly(GalleryApp.sGetAndroidContext());
                DefaultLogger.d(TAG, "updateSdcardStates isSecondaryStorageReadOnly: " + mIsSecondaryStorageReadOnly);
                return null;
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        DefaultLogger.d(TAG, "Broadcast received, action: [%s], data uri: [%s]", action, data);
        switch (action) {
            case Intent.ACTION_MEDIA_MOUNTED:
                String path = data != null ? data.getPath() : null;
                // A missing data URI gives a null path here, and only mounts on secondary storage
                // reset the SD card preferences and refresh the flag.
                if (StorageUtils.isInSecondaryStorage(path)) {
                    GalleryPreferences.Sdcard.reset();
                    updateSdcardStates();
                }
                break;
            default:
                break;
        }
    }
}
