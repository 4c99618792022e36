package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.BitmapThumbnailListener;
import com.lanlaza.kminternal.kinemaster.mediainfo.VideoThumbnails;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * A media clip of the editor SDK (smallest version: its file and the detail thumbnails that the
 * gallery's video editor asks for). The engine takes thumbnails natively; here the frames come from the
 * framework's MediaMetadataRetriever and reach the listener through the SDK's adapters
 * (DetailThumbnailBitmapAdapter, DetailThumbnailTaskListener, DetailThumbnailFailListener).
 */
public class nexClip {

    public static abstract class OnGetVideoClipDetailThumbnailsListener {
        public static final int kEvent_Ok = 0;
        public static final int kEvent_Completed = 1;
        public static final int kEvent_Fail = -1;
        public static final int kEvent_UserCancel = -2;

        public abstract void onGetDetailThumbnailResult(int event, Bitmap bm, int index, int totalCount, int timestamp);
    }

    public static abstract class OnGetVideoClipIDR2YOnlyThumbnailsListener {
        public static final int kEvent_Ok = 0;
        public static final int kEvent_Completed = 1;
        public static final int kEvent_Fail = -1;
        public static final int kEvent_UserCancel = -2;

        public abstract void onGetVideoClipIDR2YOnlyThumbnailsResult(int event, byte[] data, int index, int totalCount, int timestamp);
    }

    public static abstract class OnLoadVideoClipThumbnailListener {
        public static final int kEvent_Ok = 0;
        public static final int kEvent_Fail = -1;

        public abstract void onLoadThumbnailResult(int event);
    }

    private final String mPath;
    private Task mDetailThumbnailTask;
    boolean m_gettingThumbnails;
    VideoThumbnails mThumbnails;

    public nexClip(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Takes maxCount thumbnails of width x height spread evenly over [startTime, endTime] (ms) and
     * reports each, then the end, to the listener on the main thread. A second request cancels the one
     * still running.
     */
    public Task getVideoClipDetailThumbnails(int width, int height, int startTime, int endTime, int maxCount,
                                            OnGetVideoClipDetailThumbnailsListener listener) {
        cancelThumbnails();
        Task task = new Task();
        task.onComplete(new DetailThumbnailTaskListener(this, listener));
        task.onFailure(new DetailThumbnailFailListener(this, listener));
        BitmapThumbnailListener adapter = new DetailThumbnailBitmapAdapter(this, listener);
        mDetailThumbnailTask = task;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> takeThumbnails(task, width, height, startTime, endTime, maxCount, adapter));
        return task;
    }

    /**
     * Loads count thumbnails of width x height over the whole clip and keeps them on the clip (getThumbnails);
     * the listener hears the end. Returns false while a load is running.
     */
    public boolean loadVideoClipThumbnails(int width, int height, int count, OnLoadVideoClipThumbnailListener listener) {
        if (m_gettingThumbnails) {
            return false;
        }
        m_gettingThumbnails = true;
        ResultTask<VideoThumbnails> task = new ResultTask<>();
        task.onResultAvailable(new ClipThumbnailResultHandler(this, listener));
        task.onFailure((t, event, error) -> {
            m_gettingThumbnails = false;
            if (listener != null) {
                listener.onLoadThumbnailResult(OnLoadVideoClipThumbnailListener.kEvent_Fail);
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            VideoThumbnails thumbnails = new VideoThumbnails();
            Task frames = new Task();
            takeThumbnails(frames, width, height, 0, getDuration(), count, thumbnails);
            if (thumbnails.getCount() == 0) {
                task.sendFailure(NexEditor.ErrorCode.GENERAL);
            } else {
                task.sendResult(thumbnails);
            }
        });
        return true;
    }

    public VideoThumbnails getThumbnails() {
        return mThumbnails;
    }

    /** The clip's length in ms, read from the file; 0 when it can't be read. */
    public int getDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /** Stops the running thumbnail request; its listener hears kEvent_UserCancel. */
    public void cancelThumbnails() {
        Task task = mDetailThumbnailTask;
        if (task != null && !task.isDone()) {
            task.sendFailure(NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL);
            task.cancel();
        }
        mDetailThumbnailTask = null;
    }

    private void takeThumbnails(Task task, int width, int height, int startTime, int endTime, int maxCount,
                                BitmapThumbnailListener adapter) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            int count = Math.max(1, maxCount);
            int span = Math.max(0, endTime - startTime);
            for (int i = 0; i < count && !task.isCancelled(); i++) {
                int time = count == 1 ? startTime : startTime + (int) ((long) span * i / (count - 1));
                Bitmap frame = retriever.getScaledFrameAtTime(time * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        width, height);
                adapter.processThumbnail(frame, i, count, time);
            }
            task.signalEvent(Task.Event.COMPLETE);
        } catch (RuntimeException e) {
            task.sendFailure(NexEditor.ErrorCode.GENERAL);
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /**
     * The index of the seek table entry nearest to timestamp, searching from startIndex on; -1 when
     * no entry is left.
     */
    public int getIndexSeekTabNearTimeStamp(int[] seekTable, int startIndex, int timestamp) {
        if (seekTable == null || startIndex < 0 || startIndex >= seekTable.length) {
            return -1;
        }
        int best = startIndex;
        for (int i = startIndex + 1; i < seekTable.length; i++) {
            if (Math.abs(seekTable[i] - timestamp) < Math.abs(seekTable[best] - timestamp)) {
                best = i;
            }
        }
        return best;
    }
}
