/*
 * Runs one background thread that rebuilds the list of local bucket entries whenever the album set
 * reports a change, and hands each new list to the album set's own listener. start() looks up the
 * all-media set, and only when it is a LocalAlbumSet does it wire the set's start-reload callback
 * to the thread's notifyDirty, take the set's listener as the receiver and start the thread. The
 * thread reloads the source once, then sleeps until it is marked dirty.
 */
package com.miui.gallery.app;

import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.LocalAlbumSet;
import com.miui.gallery.data.LocalBucketEntryLoader;
import com.miui.gallery.data.MediaSet;

import java.util.ArrayList;

public class LocalBucketEntryMediator {
    private static LocalBucketEntryMediator sInstance;
    private BucketEntryLoaderListener mOutListener;
    private ReloadAlbumSetThread mReloadTask;
    private MediaSet mSource;
    /**
     * Called by the album set to ask for a reload; before start() has created the thread it does
     * nothing.
     */
    private final LocalAlbumSet.StartReloadListener mInStartReloadListener = new LocalAlbumSet.StartReloadListener() {
        public void startReload() {
            if (LocalBucketEntryMediator.this.mReloadTask != null) {
                LocalBucketEntryMediator.this.mReloadTask.notifyDirty();
            }
        }
    };

    public interface BucketEntryLoaderListener {
        void onReload(ArrayList<LocalAlbumSet.BucketEntry> bucketEntries);
    }

    protected class ReloadAlbumSetThread extends Thread {
        private volatile boolean mActive = true;
        protected volatile boolean mDirty = false;

        public ReloadAlbumSetThread() {
        }

        public void run() {
            LocalBucketEntryLoader bucketEntryLoader = new LocalBucketEntryLoader();
            LocalBucketEntryMediator.this.mSource.reload();
            while (this.mActive) {
                synchronized (this) {
                    // Checking mDirty under the same lock that notifyDirty holds means a change
                    // reported between the check and the wait is not lost.
                    if (this.mActive && !this.mDirty) {
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                }
                // Cleared before loading, so a change reported while reload() runs sets it again
                // and causes one more pass.
                this.mDirty = false;
                if (LocalBucketEntryMediator.this.mOutListener != null) {
                    LocalBucketEntryMediator.this.mOutListener.onReload(bucketEntryLoader.reload());
                }
            }
        }

        public synchronized void notifyDirty() {
            this.mDirty = true;
            notifyAll();
        }
    }

    public static synchronized LocalBucketEntryMediator get() {
        LocalBucketEntryMediator localBucketEntryMediator;
        synchronized (LocalBucketEntryMediator.class) {
            if (sInstance == null) {
                sInstance = new LocalBucketEntryMediator();
            }
            localBucketEntryMediator = sInstance;
        }
        return localBucketEntryMediator;
    }

    public void start() {
        // A second call does nothing once mSource is set, even when the first call found a set
        // that is not a LocalAlbumSet and started no thread.
        if (this.mSource == null) {
            GalleryApp app = GalleryAppImpl.sGetGalleryContext();
            // With no app context nothing is assigned, so a later start() can try again.
            if (app != null) {
                DataManager dataManager = app.getDataManager();
                this.mSource = dataManager.getMediaSet(dataManager.getAllMediaSetsPath());
                if (this.mSource instanceof LocalAlbumSet) {
                    LocalAlbumSet source = (LocalAlbumSet) this.mSource;
                    this.mReloadTask = new ReloadAlbumSetThread();
                    this.mOutListener = source.getBucketEntryLoaderListener();
                    source.setStartReloadListener(this.mInStartReloadListener);
                    this.mReloadTask.start();
                    return;
                }
                Log.e("AllMediaSetReloader", "Fail to create AllMediaset, mSource should be LocalAlbumSet; album set view may be empty");
            }
        }
    }
}
