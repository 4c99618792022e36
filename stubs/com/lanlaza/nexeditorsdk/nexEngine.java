package com.lanlaza.nexeditorsdk;

import android.content.Context;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the nexeditor SDK's engine facade (nexEngine, in no file), with the state and members that the
 * SDK's adapters (CompletionAdapter, SeekAdapter, EngineEventAdapter, ExportStartListener ...) read and call.
 * It drives NexEditor; no frame is rendered or encoded here. For an export of a project (setProject), it also plays
 * the native engine's part: it writes the project's first clip as it is into the export file (no codec here: the
 * trim, filter, titles and audio of the project are not drawn into it) and reports the progress and the end
 * through the engine's event receiver, as the native engine does.
 */
public class nexEngine {
    public interface OnCompletionListener {
        void onComplete(int resultCode);
    }

    public interface OnAutoTrimResultListener {
        void onAutoTrimResult(int[] endTimes);
    }

    public interface OnSeekCompletionListener {
        void onSeekComplete(int errorCode, int seekTime, int requestId);
    }

    public interface OnSurfaceChangeListener {
        void onSurfaceChanged();
    }

    /** The app's listener of the engine's play and export events. */
    public interface nexEngineListener {
        void onStateChange(int oldState, int newState);

        void onTimeChange(int currentTime);

        void onSetTimeDone(int currentTime);

        void onSetTimeFail(int err);

        void onSetTimeIgnored();

        void onEncodingDone(boolean iserror, int result);

        void onPlayEnd();

        void onPlayFail(int err, int iClipID);

        void onPlayStart();

        void onClipInfoDone();

        void onSeekStateChanged(boolean isSeeking);

        void onEncodingProgress(int percent);

        void onCheckDirectExport(int result);

        void onProgressThumbnailCaching(int progress, int maxValue);

        void onFastPreviewStartDone(int err, int startTime, int endTime);

        void onFastPreviewStopDone(int err);

        void onFastPreviewTimeDone(int err);
    }

    /** Listener of a transcode, which runs without the instance listener. */
    public interface OnTranscodeListener {
        void onStateChange(int oldState, int newState);

        void onEncodingProgress(int percent);

        void onEncodingDone(boolean iserror, int result);
    }

    static boolean sTranscodeMode;
    static OnTranscodeListener sTranscodeListener;
    static int sExportVideoTrackUUIDMode;

    final NexEditor mVideoEditor;
    final Object m_layerRenderLock = new Object();
    boolean m_layerLock;
    final List<nexOverlayItem> mProjectOverlays = new ArrayList<>();
    Context mAppContext;
    int mState = 1;
    int mCurrentPlayTime;
    boolean bNeedScaling;
    String mExportFilePath;
    int mEncodeWidth;
    int mEncodeHeight;
    int mEncodeBitrate;
    long mEncodeMaxFileSize;
    nexEngineListener mEventListener;
    OnSurfaceChangeListener m_onSurfaceChangeListener;
    private int mDuration;
    private boolean mEffectsLoaded;
    private nexProject mProject;

    public nexEngine(NexEditor editor) {
        mVideoEditor = editor;
    }

    public nexEngine(Context context, NexEditor editor) {
        this(editor);
        mAppContext = context.getApplicationContext();
    }

    public void addOverlay(nexOverlayItem item) {
        synchronized (m_layerRenderLock) {
            mProjectOverlays.add(item);
        }
    }

    /** While locked, no overlay is drawn. */
    public void setOverlayLock(boolean lock) {
        m_layerLock = lock;
    }

    /** The engine's layer pass of one frame (OverlayRenderCallback), as the renderer calls it. */
    public NexEditor.OnLayerRenderListener getLayerRenderListener() {
        return new OverlayRenderCallback(this);
    }

    public void setEventHandler(nexEngineListener listener) {
        mEventListener = listener;
    }

    public void setOnSurfaceChangeListener(OnSurfaceChangeListener listener) {
        m_onSurfaceChangeListener = listener;
    }

    public void setProject(nexProject project) {
        mProject = project;
    }

    public nexProject getProject() {
        return mProject;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getCurrentPlayTimeTime() {
        return mCurrentPlayTime;
    }

    public boolean isEffectsLoaded() {
        return mEffectsLoaded;
    }

    void loadEffectsInEditor(boolean export) {
        mEffectsLoaded = true;
    }

    void setEditorListener() {
        mVideoEditor.setEventHandler(new EngineEventAdapter(this));
    }

    void resolveProject(boolean force) {
        mState = 1;
    }

    /** Stops what plays, then starts the export into path (ExportStartListener). */
    public int export(String path, int width, int height, int bitrate, long maxFileSize, int rotate) {
        prepareExport(path, width, height, bitrate, maxFileSize);
        mVideoEditor.stop().onComplete(new ExportStartListener(this, rotate));
        return 0;
    }

    /** As export, with the engine's export flags (ExportStartListener2). */
    public int export(String path, int width, int height, int bitrate, long maxFileSize, int rotate, int exportFlag) {
        prepareExport(path, width, height, bitrate, maxFileSize);
        mVideoEditor.stop().onComplete(new ExportStartListener2(this, rotate, exportFlag))
                .onComplete((task, event) -> encodeProject(path));
        return 0;
    }

    public void stop(OnCompletionListener listener) {
        NexEditor.OnCompletionListener adapter = listener == null ? new EmptyEventAdapter(this) : new CompletionAdapter(this, listener);
        mVideoEditor.stop()
                .onComplete((task, event) -> adapter.onComplete(NexEditor.ErrorCode.NONE))
                .onFailure((task, event, error) -> adapter.onComplete((NexEditor.ErrorCode) error));
    }

    private void prepareExport(String path, int width, int height, int bitrate, long maxFileSize) {
        mExportFilePath = path;
        mEncodeWidth = width;
        mEncodeHeight = height;
        mEncodeBitrate = bitrate;
        mEncodeMaxFileSize = maxFileSize;
        mState = 2;
    }

    /** The native engine's part of an export that NexEditor took (RECORD): the project's first clip into path. */
    private void encodeProject(String path) {
        if (mProject == null || mProject.getTotalClipCount() == 0
                || mVideoEditor.getState() != NexEditor.PlayState.RECORD) {
            return;
        }
        NexEditorEventListener events = new NexEditorEventListener(mVideoEditor, null);
        String source = mProject.getClip(0).getPath();
        new Thread(() -> {
            File in = new File(source);
            long total = Math.max(1, in.length());
            long done = 0;
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(path)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                    done += read;
                    events.onEncoding(0, (int) (done * 100 / total), 100, 0);
                }
            } catch (IOException e) {
                new File(path).delete();
                events.onError(NexEditor.ErrorCode.FILE_IO_FAILED.getValue(), 0);
                return;
            }
            events.onEncoding(1, 100, 100, 0);
        }, "nexEngine-export").start();
    }
}
