package com.miui.gallery.ui.share;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * Makes a list of items ready (see {@link PrepareItem}) off the main thread and tells the listener on the main
 * thread: started, each item done (its index), then the prepared items, or those prepared so far when the task
 * was released. A download step takes the file that the cloud row of the item's source uri already has on the
 * device (the original, or the thumbnail for a thumbnail download); the cloud download service is not in this
 * build, so an item with no such file stays unprepared. Written from its callers.
 */
public class PrepareTask<T extends PrepareItem> {
    private static final String TAG = "PrepareTask";

    public interface OnPrepareListener<T extends PrepareItem> {
        void onStarted(ArrayList<T> items);

        void onProgressUpdate(int index);

        void onPrepared(ArrayList<T> items);

        void onCancelled(ArrayList<T> items);
    }

    private final Context mContext;
    private final int mCount;
    private final OnPrepareListener<T> mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReleased;
    private volatile int mRemainSize;
    private final Object mPauseLock = new Object();
    private boolean mPaused;
    private Future<?> mFuture;

    public PrepareTask(Context context, int count, OnPrepareListener<T> listener) {
        mContext = context != null ? context.getApplicationContext() : null;
        mCount = count;
        mListener = listener;
        mRemainSize = count;
    }

    /** Starts preparing the items; returns this task. */
    public PrepareTask<T> invoke(ArrayList<T> items) {
        final ArrayList<T> all = items != null ? new ArrayList<>(items) : new ArrayList<>();
        mRemainSize = all.size();
        if (mListener != null) {
            mListener.onStarted(all);
        }
        mFuture = ThreadManager.getMiscPool().asExecutorService().submit(() -> run(all));
        return this;
    }

    /** How many items are not done yet. */
    public int getRemainSize() {
        return mRemainSize;
    }

    /** Stops the task: the items prepared so far go to onCancelled. */
    public void release() {
        mReleased = true;
        if (mFuture != null) {
            mFuture.cancel(false);
        }
        resume();
    }

    /** Holds the task before its next item until {@link #resume()} (the screen went to the background). */
    public void pause() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    public void resume() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    private void waitWhilePaused() {
        synchronized (mPauseLock) {
            while (mPaused && !mReleased) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void run(ArrayList<T> items) {
        final ArrayList<T> prepared = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            waitWhilePaused();
            if (mReleased) {
                post(() -> mListener.onCancelled(prepared));
                return;
            }
            T item = items.get(i);
            Uri uri = prepare(item);
            if (uri != null) {
                item.onPrepared(uri);
                prepared.add(item);
            }
            mRemainSize = items.size() - i - 1;
            final int index = i;
            post(() -> mListener.onProgressUpdate(index));
        }
        DefaultLogger.d(TAG, "prepared %d of %d (expected %d)", prepared.size(), items.size(), mCount);
        post(() -> {
            if (mReleased) {
                mListener.onCancelled(prepared);
            } else {
                mListener.onPrepared(prepared.size() == items.size() ? prepared : new ArrayList<>());
            }
        });
    }

    private Uri prepare(T item) {
        Uri uri = item.getSrcUri();
        if ((item.getFlags() & DownloadItem.FLAG_DOWNLOAD) != 0 && item instanceof DownloadItem) {
            uri = localFileOf(uri, ((DownloadItem) item).getDownloadType());
            if (uri == null) {
                return null;
            }
            item.onStepPrepared(uri, DownloadItem.FLAG_DOWNLOAD);
        }
        return uri;
    }

    /** The file on the device of the cloud row at this uri, or null. */
    private Uri localFileOf(Uri rowUri, DownloadType type) {
        if (mContext == null || rowUri == null) {
            return null;
        }
        String[] projection = type == DownloadType.THUMBNAIL
                ? new String[]{"thumbnailFile", "localFile"} : new String[]{"localFile"};
        try (Cursor cursor = mContext.getContentResolver().query(rowUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < projection.length; i++) {
                    String path = cursor.getString(i);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        return Uri.fromFile(new File(path));
                    }
                }
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "query %s failed: %s", rowUri, e.getMessage());
        }
        return null;
    }

    private void post(Runnable runnable) {
        if (mListener != null) {
            mMainHandler.post(runnable);
        }
    }
}
