/*
 * Edits one video through the editing SDK. The constructor makes the source the project's only
 * clip and hands the project to the engine. The setters change only an in-memory EditState, and
 * writeProject copies that state into the project whenever apply, hasEdit or export runs. apply
 * stops the engine and reports back from the engine's stop callback; export installs an event
 * handler and encodes at the source's displayed size. Preview does not use the engine: the
 * display's VideoView plays the source file, and a delayed task stops it at the trim end. mState
 * goes to PLAYING on play and to PENDING while an apply runs.
 */
package com.miui.gallery.video.editor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.VideoView;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexEngine;
import com.lanlaza.nexeditorsdk.nexProject;
import com.lanlaza.nexeditorsdk.nexTemplateManager;
import com.miui.gallery.R;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.video.editor.widget.DisplayWrapper;

/**
 * The video editor on the nexeditor SDK: the video is the one clip of a {@link nexProject}; the edit (trim,
 * filter as the clip's effect or, for a template filter, the effects of the SDK's template, start and end text as the opening and ending titles, background audio) is written
 * into the project when it is applied, and the project is exported through {@link nexEngine#export}. The display
 * plays the source between the trim points.
 */
public class NexVideoEditor extends VideoEditor {
    private static final String TAG = "NexVideoEditor";
    /**
     * 6 * 1024 * 1024 = 6291456, passed to the engine as the export bitrate.
     */
    private static final int EXPORT_BITRATE = 6 * 1024 * 1024;

    /** One state of the edit. */
    private static class EditState {
        int trimStart;
        int trimEnd;
        Filter filter;
        String startText = "";
        String endText = "";
        TextStyle textStyle;
        LocalAudio audio;

        /**
         * A shallow copy: the Filter, TextStyle and LocalAudio references are shared, but later
         * setter calls replace fields of the live state only, so a kept copy is left unchanged.
         */
        EditState copy() {
            EditState state = new EditState();
            state.trimStart = trimStart;
            state.trimEnd = trimEnd;
            state.filter = filter;
            state.startText = startText;
            state.endText = endText;
            state.textStyle = textStyle;
            state.audio = audio;
            return state;
        }
    }

    private final Context mContext;
    private final String mSourcePath;
    private final Uri mSourceUri;
    /**
     * Created before the constructor body runs, because the engine is built on it there.
     */
    private final NexEditor mNexEditor = new NexEditor();
    private final nexEngine mEngine;
    private final nexProject mProject = new nexProject();
    private final DisplayWrapper mDisplayWrapper;
    private final int mDuration;
    private EditState mEditState = new EditState();
    private EditState mSavedState;
    private int mState = STATE_IDLE;
    /**
     * One Runnable instance is posted and removed, so removeCallbacks can find the stop that play
     * posted.
     */
    private final Runnable mStopAtTrimEnd = this::stop;

    public NexVideoEditor(Context context, String sourcePath, Uri sourceUri, DisplayWrapper displayWrapper) {
        // The editor keeps the application context for template loading and toasts, while the
        // engine is given the context that was passed in.
        mContext = context.getApplicationContext();
        mSourcePath = sourcePath;
        mSourceUri = sourceUri;
        mDisplayWrapper = displayWrapper;
        mEngine = new nexEngine(context, mNexEditor);
        nexClip clip = new nexClip(sourcePath);
        mProject.add(clip);
        mDuration = clip.getDuration();
        // A new edit starts untrimmed, from 0 to the full length of the clip.
        mEditState.trimEnd = mDuration;
        mEngine.setDuration(mDuration);
        mEngine.setProject(mProject);
        // Taken after the initial trim, so restoreEditState before any save returns to the
        // untrimmed, unfiltered edit.
        mSavedState = mEditState.copy();
        if (displayWrapper != null) {
            displayWrapper.getVideoView().setVideoPath(sourcePath);
        }
    }

    /** The project that the edit is written into (apply). */
    public nexProject getProject() {
        return mProject;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean apply(final OnCompletedListener listener) {
        // An apply already waiting on the engine's stop callback is not overlapped; the caller
        // gets false and the listener is not called.
        if (mState == STATE_PENDING) {
            return false;
        }
        // Preview is paused before the project changes, so the display does not keep playing an
        // edit the engine is about to take.
        stopDisplay();
        mState = STATE_PENDING;
        writeProject();
        // The engine takes the project once it has stopped what it plays.
        mEngine.stop(resultCode -> {
            mState = STATE_IDLE;
            if (listener != null) {
                listener.onCompleted();
            }
        });
        return true;
    }

    private void writeProject() {
        EditState state = mEditState;
        // A trim end at or past the duration is written as 0, and hasEdit treats an end of 0 as no
        // trim. For example, with a duration of 10000 and a trim of 0..10000, setTrim(0, 0, 0)
        // leaves the trim looking unedited.
        mProject.setTrim(0, state.trimStart, state.trimEnd >= mDuration ? 0 : state.trimEnd);
        // A template filter sets the project's effects through the template manager; any other
        // filter becomes the clip effect, and the id "NONE" or no filter clears it.
        if (state.filter != null && state.filter.getFilterType() == Filter.FILTER_TYPE_TEMPLATE) {
            applyTemplate(state.filter);
        } else {
            mProject.setClipEffect(0, state.filter == null || "NONE".equals(state.filter.getFilterId())
                    ? null : state.filter.getFilterId());
        }
        // Text style type 0 is the "no text" style, so both titles are cleared even if text was
        // entered; an empty text clears its own title.
        boolean hasText = state.textStyle != null && state.textStyle.getType() != 0;
        mProject.setOpeningTitle(hasText && !TextUtils.isEmpty(state.startText) ? state.startText : null);
        mProject.setEndingTitle(hasText && !TextUtils.isEmpty(state.endText) ? state.endText : null);
        mProject.setBackgroundMusicPath(state.audio == null || state.audio.getResType() == LocalAudio.RES_TYPE_NONE
                ? null : state.audio.getFileUri());
    }

    /** A template filter: the SDK's template of the video's shape (landscape 16:9, else 9:16) sets the effects. */
    private void applyTemplate(Filter filter) {
        int[] size = readSize();
        // Ties go to the landscape template, so a square video uses the 16:9 one. For example,
        // 1920x1080 picks getTemplateID16V9, and 1080x1920 picks getTemplateID9V16.
        String template = size[0] >= size[1] ? filter.getTemplateID16V9() : filter.getTemplateID9V16();
        nexTemplateManager manager = nexTemplateManager.getTemplateManager(mContext, mContext);
        manager.loadTemplate();
        // A template that fails to apply is only logged, and the project keeps whatever effects it
        // had before.
        if (!manager.applyTemplateToProject(mProject, template)) {
            Log.w(TAG, "template " + template + " not applied");
        }
    }

    @Override
    public void play() {
        // Playing is refused during an apply so that mState stays PENDING until the engine's
        // callback resets it.
        if (mState == STATE_PENDING) {
            return;
        }
        mState = STATE_PLAYING;
        if (mDisplayWrapper != null) {
            VideoView view = mDisplayWrapper.getVideoView();
            view.seekTo(mEditState.trimStart);
            view.start();
            view.removeCallbacks(mStopAtTrimEnd);
            // Any stop still pending from an earlier play is removed before the new one is posted.
            // For example, a trim of 2000..7000 seeks to 2000 and stops after 5000 ms.
            view.postDelayed(mStopAtTrimEnd, mEditState.trimEnd - mEditState.trimStart);
        }
    }

    @Override
    public void stop() {
        stopDisplay();
        // Only PLAYING falls back to IDLE, so a stop during an apply leaves PENDING for the engine
        // callback to clear.
        if (mState == STATE_PLAYING) {
            mState = STATE_IDLE;
        }
    }

    private void stopDisplay() {
        if (mDisplayWrapper != null) {
            mDisplayWrapper.getVideoView().removeCallbacks(mStopAtTrimEnd);
        }
        if (mDisplayWrapper != null && mDisplayWrapper.getVideoView().isPlaying()) {
            mDisplayWrapper.getVideoView().pause();
        }
    }

    @Override
    public void setFilter(Filter filter) {
        mEditState.filter = filter;
    }

    @Override
    public void setStartText(String text, TextStyle style) {
        mEditState.startText = text;
        mEditState.textStyle = style;
    }

    @Override
    public void setEndText(String text, TextStyle style) {
        mEditState.endText = text;
        mEditState.textStyle = style;
    }

    @Override
    public void setTrimInfo(int start, int end) {
        // The trim is clamped to the video. For example, start -500 and end 12000 on a 10000 ms
        // video become 0 and 10000.
        mEditState.trimStart = Math.max(0, start);
        mEditState.trimEnd = Math.min(mDuration, end);
    }

    @Override
    public int getTrimStart() {
        return mEditState.trimStart;
    }

    @Override
    public int getTrimEnd() {
        return mEditState.trimEnd;
    }

    @Override
    public int getVideoTotalTime() {
        return mDuration;
    }

    @Override
    public void setBackgroundMusic(LocalAudio audio) {
        mEditState.audio = audio;
    }

    @Override
    public void saveEditState() {
        mSavedState = mEditState.copy();
    }

    @Override
    public void restoreEditState() {
        // Copies again, so edits made after the restore do not change the kept state and a second
        // restore still works.
        mEditState = mSavedState.copy();
    }

    @Override
    public boolean hasEdit() {
        // The project is rewritten from the current edit state first, so the check reflects
        // unapplied changes too. As a result, the project is updated even without an apply.
        writeProject();
        return mProject.getTrimStart(0) != 0 || mProject.getTrimEnd(0) != 0 || mProject.getClipEffect(0) != null
                || mProject.getOpeningTitle() != null || mProject.getEndingTitle() != null
                || mProject.getBackgroundMusicPath() != null;
    }

    @Override
    public DisplayWrapper getDisplayWrapper() {
        return mDisplayWrapper;
    }

    @Override
    public void toThirdEditor(Context context) {
        // The read permission on the source uri lets the chosen app open the video.
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(mSourceUri, "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            // With no activity able to handle the chooser, the user gets a toast instead of a
            // crash.
            ToastUtils.makeText(context, R.string.video_editor_not_support_tips);
        }
    }

    @Override
    public void export(final String path, final OnExportListener listener) {
        // Preview is stopped and the project rewritten, so the export encodes the current edit.
        stop();
        writeProject();
        // The handler is set before export starts, so progress and completion events reach this
        // listener.
        mEngine.setEventHandler(new ExportEvents(path, listener));
        int[] size = readSize();
        mEngine.export(path, size[0], size[1], EXPORT_BITRATE, Long.MAX_VALUE, 0, 0);
    }

    private int[] readSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mSourcePath);
            // parseInt on missing metadata throws, which lands in the RuntimeException fallback
            // below.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A rotated video is exported at its displayed size. For example, 1920x1080 with
            // rotation 90 becomes {1080, 1920}.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                return new int[] {height, width};
            }
            return new int[] {width, height};
        } catch (RuntimeException e) {
            Log.d(TAG, "no size of " + mSourcePath + ", exporting 1280x720");
            return new int[] {1280, 720};
        } finally {
            try {
                // Runs on both paths; the IOException that release can declare is ignored so the
                // size is still returned.
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    @Override
    public void release() {
        // The pending trim-end stop is removed with the playback, so it cannot fire on a stopped
        // view.
        if (mDisplayWrapper != null) {
            mDisplayWrapper.getVideoView().removeCallbacks(mStopAtTrimEnd);
            mDisplayWrapper.getVideoView().stopPlayback();
        }
    }

    /** The engine's events of an export, as the export listener's progress and end. */
    private static class ExportEvents implements nexEngine.nexEngineListener {
        private final String mPath;
        private final OnExportListener mListener;

        ExportEvents(String path, OnExportListener listener) {
            mPath = path;
            mListener = listener;
        }

        @Override
        public void onEncodingProgress(int percent) {
            mListener.onProgress(percent);
        }

        @Override
        public void onEncodingDone(boolean iserror, int result) {
            Log.d(TAG, "export of " + mPath + " done: error=" + iserror + " result=" + result);
            // Reports the export path in every case, with success as the opposite of the engine's
            // error flag.
            mListener.onCompleted(mPath, !iserror);
        }

        public void onStateChange(int oldState, int newState) { }
        public void onTimeChange(int currentTime) { }
        public void onSetTimeDone(int currentTime) { }
        public void onSetTimeFail(int err) { }
        public void onSetTimeIgnored() { }
        public void onPlayEnd() { }
        public void onPlayFail(int err, int iClipID) { }
        public void onPlayStart() { }
        public void onClipInfoDone() { }
        public void onSeekStateChanged(boolean isSeeking) { }
        public void onCheckDirectExport(int result) { }
        public void onProgressThumbnailCaching(int progress, int maxValue) { }
        public void onFastPreviewStartDone(int err, int startTime, int endTime) { }
        public void onFastPreviewStopDone(int err) { }
        public void onFastPreviewTimeDone(int err) { }
    }
}
