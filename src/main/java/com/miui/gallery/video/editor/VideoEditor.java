package com.miui.gallery.video.editor;

import android.content.Context;

import com.miui.gallery.video.editor.widget.DisplayWrapper;

import java.util.List;

/**
 * The gallery's video editor: the edit of one video (its trim, filter, start and end text and background audio),
 * kept as a project of the editing SDK, played on the editor's display and exported as a new video. The menus
 * change the edit, {@link #apply} hands it to the engine; {@link #saveEditState}/{@link #restoreEditState} keep
 * the edit that a menu's cancel goes back to. Also the listener of a thumbnail strip, which
 * NexOnGetVideoClipDetailThumbnailsListener feeds from the SDK's clip thumbnails.
 */
public abstract class VideoEditor {
    /** Nothing is running: the edit can be applied. */
    public static final int STATE_IDLE = 0;
    /** An apply is running: a new apply or a menu's done waits for it. */
    public static final int STATE_PENDING = 200;
    /** The edited video plays. */
    public static final int STATE_PLAYING = 300;

    public interface OnGetVideoThumbnailListener {
        /** The thumbnails in time order; null when they could not be taken. */
        void onGetVideoThumbnailCompleted(List<VideoThumbnail> thumbnails);
    }

    /** Told on the main thread when an apply has reached the engine. */
    public interface OnCompletedListener {
        void onCompleted();
    }

    /** Told of an export's progress (percent) and end (the file, or null when it failed). */
    public interface OnExportListener {
        void onProgress(int percent);

        void onCompleted(String path, boolean success);
    }

    public abstract int getState();

    /** Hands the edit to the engine; false (and no listener call) while another apply runs. */
    public abstract boolean apply(OnCompletedListener listener);

    public abstract void play();

    public abstract void stop();

    public abstract void setFilter(Filter filter);

    public abstract void setStartText(String text, TextStyle style);

    public abstract void setEndText(String text, TextStyle style);

    /** Keeps the part of the video between start and end (ms). */
    public abstract void setTrimInfo(int start, int end);

    public abstract int getTrimStart();

    public abstract int getTrimEnd();

    /** The video's length in ms. */
    public abstract int getVideoTotalTime();

    /** The background audio (a pre-installed or the user's file); null or the "none" entry for none. */
    public abstract void setBackgroundMusic(LocalAudio audio);

    /** Keeps the edit as it is now. */
    public abstract void saveEditState();

    /** Goes back to the edit kept by saveEditState (apply hands it to the engine). */
    public abstract void restoreEditState();

    /** Whether the edit differs from the video as it is. */
    public abstract boolean hasEdit();

    public abstract DisplayWrapper getDisplayWrapper();

    /** Hands the video to another editor app ("more"). */
    public abstract void toThirdEditor(Context context);

    /** Exports the edit into path through the engine. */
    public abstract void export(String path, OnExportListener listener);

    public abstract void release();
}
