package com.miui.gallery.picker.uri;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.miui.gallery.sdk.download.DownloadOptions;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.ImageDownloader;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadedItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a batch of cloud files (each task: the file's download uri and which file, origin or
 * thumbnail) through the gallery's image downloader, and tells its listener on the main thread:
 * when it starts, after each file (the files done and failed so far), and at the end or when it was
 * cancelled.
 */
public class Downloader {
    private final ArrayList<DownloadTask> mTasks;
    private final List<DownloadResult> mSuccess = new ArrayList<>();
    private final List<DownloadResult> mFails = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DownloadListener mListener;
    private boolean mStarted;
    private boolean mFinished;

    public Downloader(ArrayList<DownloadTask> tasks, DownloadListener listener) {
        mTasks = tasks != null ? tasks : new ArrayList<>();
        mListener = listener;
    }

    /** Starts every download; a second call does nothing. */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        if (mListener != null) {
            mListener.onStart(new ArrayList<>(mTasks));
        }
        if (mTasks.isEmpty()) {
            finish(false);
            return;
        }
        for (DownloadTask task : mTasks) {
            ImageDownloader.getInstance().load(task.mUri, task.mType, new DownloadOptions.Builder().build(),
                    new TaskListener(task));
        }
    }

    /** Stops the downloads that are still running and tells the listener what was done. */
    public void cancel() {
        if (!mStarted || mFinished) {
            return;
        }
        for (DownloadTask task : mTasks) {
            if (!isDone(task)) {
                ImageDownloader.getInstance().cancel(task.mUri, task.mType);
            }
        }
        finish(true);
    }

    /** Drops the listener: nothing is told any more. */
    public void destroy() {
        mListener = null;
    }

    private boolean isDone(DownloadTask task) {
        for (DownloadResult result : mSuccess) {
            if (result.mTask == task) {
                return true;
            }
        }
        for (DownloadResult result : mFails) {
            if (result.mTask == task) {
                return true;
            }
        }
        return false;
    }

    private void onTaskDone(DownloadResult result, boolean success) {
        if (mFinished) {
            return;
        }
        (success ? mSuccess : mFails).add(result);
        if (mListener != null) {
            mListener.onUpdate(new ArrayList<>(mSuccess), new ArrayList<>(mFails));
        }
        if (mSuccess.size() + mFails.size() >= mTasks.size()) {
            finish(false);
        }
    }

    private void finish(boolean cancelled) {
        mFinished = true;
        if (mListener == null) {
            return;
        }
        if (cancelled) {
            mListener.onCancelled(new ArrayList<>(mSuccess), new ArrayList<>(mFails));
        } else {
            mListener.onEnd(new ArrayList<>(mSuccess), new ArrayList<>(mFails));
        }
    }

    private class TaskListener implements com.miui.gallery.sdk.download.listener.DownloadListener {
        private final DownloadTask mTask;

        TaskListener(DownloadTask task) {
            mTask = task;
        }

        @Override
        public void onDownloadSuccess(Uri uri, DownloadType type, DownloadedItem item) {
            String path = item != null ? item.getFilePath() : null;
            mMainHandler.post(() -> onTaskDone(new DownloadResult(mTask, path, null), true));
        }

        @Override
        public void onDownloadFail(Uri uri, DownloadType type, DownloadFailReason reason) {
            mMainHandler.post(() -> onTaskDone(new DownloadResult(mTask, null, reason), false));
        }

        @Override
        public void onDownloadCancel(Uri uri, DownloadType type) {
            mMainHandler.post(() -> onTaskDone(new DownloadResult(mTask, null, null), false));
        }
    }

    /** What a batch download tells on the main thread. */
    public interface DownloadListener {
        void onStart(List<DownloadTask> tasks);

        void onUpdate(List<DownloadResult> success, List<DownloadResult> fails);

        void onCancelled(List<DownloadResult> success, List<DownloadResult> fails);

        void onEnd(List<DownloadResult> success, List<DownloadResult> fails);
    }

    /**
     * One file to download: its download uri, which file (origin, thumbnail ...), its size in bytes
     * and its place in the caller's list. Kept across a recreation, so it is serializable (the uri
     * as its string).
     */
    public static class DownloadTask implements Serializable {
        private static final long serialVersionUID = 1L;

        public transient Uri mUri;
        public DownloadType mType;
        public int mSize;
        public int mPosition;

        public DownloadTask(Uri uri, DownloadType type, int size, int position) {
            mUri = uri;
            mType = type;
            mSize = size;
            mPosition = position;
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(mUri != null ? mUri.toString() : null);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            String uri = (String) in.readObject();
            mUri = uri != null ? Uri.parse(uri) : null;
        }
    }

    /** How a task ended: the downloaded file's path, or why it failed (null when cancelled). */
    public static class DownloadResult {
        public final DownloadTask mTask;
        public final String mPath;
        public final DownloadFailReason mFailReason;

        public DownloadResult(DownloadTask task, String path, DownloadFailReason failReason) {
            mTask = task;
            mPath = path;
            mFailReason = failReason;
        }
    }
}
