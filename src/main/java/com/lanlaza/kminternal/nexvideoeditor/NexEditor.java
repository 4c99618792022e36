/*
 * Keeps the editor's play state and turns engine reports into task outcomes: stop, export and
 * runCommand hand back Tasks, and the package-private handle methods settle them and pass
 * progress, time and data on to the registered listeners. mStopTask and mExportTask each hold at
 * most one waiting task. mPendingCommands keeps commands in issue order, so each result answers
 * the oldest. Export needs the IDLE state and moves to RECORD; stop completion and export
 * completion return to IDLE.
 */
package com.lanlaza.kminternal.nexvideoeditor;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

import java.io.File;
import java.util.ArrayDeque;

/**
 * The editor engine's Java side: its error codes and play states, the commands that the SDK sends (each answered
 * by a Task) and the handlers that the engine's events reach through NexEditorEventListener. The native engine
 * that draws and encodes is absent; its events come in through NexEditorEventListener.
 */
public class NexEditor {
    private static final String TAG = "NexEditor";

    /**
     * Doubles as the TaskError passed to sendFailure; its message is the constant's name.
     */
    public enum ErrorCode implements Task.TaskError {
        NONE(0),
        GENERAL(1),
        INVALID_STATE(3),
        FILE_IO_FAILED(14),
        GETCLIPINFO_USER_CANCEL(43);

        private final int mValue;

        ErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Only NONE counts as success, and the handlers use this to choose between signalEvent and
         * sendFailure.
         */
        public boolean isError() {
            return this != NONE;
        }

        /**
         * Numbers that match no constant, such as 2 or 99, map to GENERAL rather than null.
         */
        public static ErrorCode fromValue(int value) {
            for (ErrorCode code : values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return GENERAL;
        }

        @Override
        public String getMessage() {
            return name();
        }
    }

    public enum PlayState {
        NONE(0),
        IDLE(1),
        RUN(2),
        RECORD(3),
        PAUSE(4),
        RESUME(5);

        private final int mValue;

        PlayState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static abstract class OnCompletionListener {
        public abstract void onComplete(ErrorCode nReturn);
    }

    public interface AutoTrimListener {
        int onAutoTrimResult(int iTrimStartTime, int[] iTrimEndTime);
    }

    public static abstract class SeekListener {
        public abstract void onSeekDone(int iCurrentTime, int requestId);

        public abstract void onSeekFail(ErrorCode nReturn);

        public String getName() {
            return getClass().getSimpleName();
        }
    }

    public static abstract class SurfaceChangeListener {
        public abstract void onSurfaceChanged();
    }

    /** Draws the overlay layers of a frame through the engine's layer renderer. */
    public interface OnLayerRenderListener {
        void onRenderLayers(LayerRenderer layerRenderer);
    }

    /** Receives the frames and data blocks that the engine hands back. */
    public interface OnDataListener {
        void onData(int event, int arg1, int arg2, byte[] data);
    }

    private EditorEventListener mEventListener;
    private OnDataListener mDataListener;
    private PlayState mState = PlayState.IDLE;
    /**
     * First in, first out: handleResult settles the oldest queued command.
     */
    private final ArrayDeque<Task> mPendingCommands = new ArrayDeque<>();
    /**
     * The stop waiting for handleStopDone; stop calls made before then all receive this same task.
     */
    private Task mStopTask;
    /**
     * Set by export and cleared by finishExport before the task is settled, so only the first end
     * report of an export counts.
     */
    private Task mExportTask;
    private int mVideoTrackUUIDMode;
    private byte[] mVideoTrackUUID;

    public void setEventHandler(EditorEventListener listener) {
        mEventListener = listener;
    }

    public void setOnDataListener(OnDataListener listener) {
        mDataListener = listener;
    }

    public PlayState getState() {
        return mState;
    }

    public void setState(PlayState state) {
        mState = state;
    }

    /**
     * While IDLE, the new task completes at once; otherwise a pending stop is shared and the fresh
     * task made first is dropped.
     */
    public Task stop() {
        Task task = new Task();
        if (mState == PlayState.IDLE) {
            task.signalEvent(Task.Event.COMPLETE);
        } else if (mStopTask != null) {
            return mStopTask;
        } else {
            mStopTask = task;
        }
        return task;
    }

    public void setVideoTrackUUID(int mode, byte[] uuid) {
        mVideoTrackUUIDMode = mode;
        mVideoTrackUUID = uuid;
    }

    public void setExportVideoTrackUUID(int mode, byte[] uuid) {
        setVideoTrackUUID(mode, uuid);
    }

    public Task startExport(String path, int width, int height, int bitrate, long maxFileSize, int duration, boolean fastExport, int sampleRate, int flags) {
        return export(path, width, height, bitrate, maxFileSize, duration, fastExport, sampleRate, flags);
    }

    /**
     * Starts encoding into path; the task completes or fails when the engine reports the end of the export.
     * A path whose folder can't be written fails at once.
     */
    public Task export(String path, int width, int height, int bitrate, long maxFileSize, int duration, boolean fastExport, int flags, int orientation) {
        Task task = new Task();
        // getAbsoluteFile gives a bare name like "out.mp4" the working directory as its parent
        // instead of null; a null path fails as FILE_IO_FAILED.
        File parent = path == null ? null : new File(path).getAbsoluteFile().getParentFile();
        // The folder is checked before the state, so a bad path reports FILE_IO_FAILED even while
        // the state is not IDLE.
        if (parent == null || !parent.isDirectory() || !parent.canWrite()) {
            Log.e(TAG, "export: can't write " + path);
            // The failure is posted, so when export runs on the main thread the caller can still
            // attach onFailure to the returned task.
            task.sendFailure(ErrorCode.FILE_IO_FAILED);
            return task;
        }
        if (mState != PlayState.IDLE) {
            task.sendFailure(ErrorCode.INVALID_STATE);
            return task;
        }
        Log.d(TAG, "export " + path + " " + width + "x" + height + " bitrate=" + bitrate + " flags=" + flags + " orientation=" + orientation);
        mExportTask = task;
        mState = PlayState.RECORD;
        return task;
    }

    /**
     * The task stays queued until an engine result reaches handleResult.
     */
    public Task runCommand() {
        Task task = new Task();
        mPendingCommands.add(task);
        return task;
    }

    void resetState() {
        mState = PlayState.IDLE;
    }

    void handleStateChanged() {
        if (mEventListener != null) {
            mEventListener.onSeekStateChanged(mState == PlayState.RUN);
        }
    }

    void handleStopDone(ErrorCode code) {
        // The old state is kept, so a stop that ends a recording also settles the export with the
        // same code.
        PlayState old = mState;
        mState = PlayState.IDLE;
        Task stop = mStopTask;
        // Cleared before settling, so a later stop call gets its own task instead of this finished
        // one.
        mStopTask = null;
        if (stop != null) {
            if (code.isError()) {
                stop.sendFailure(code);
            } else {
                stop.signalEvent(Task.Event.COMPLETE);
            }
        }
        if (old == PlayState.RECORD) {
            finishExport(code);
        }
    }

    /**
     * Settles the export, if any, but leaves the play state as it is.
     */
    void handleError(ErrorCode code) {
        finishExport(code);
    }

    void handleComplete() {
        finishExport(ErrorCode.NONE);
        mState = PlayState.IDLE;
    }

    void handleProgress(int current, int max) {
        if (mEventListener != null) {
            mEventListener.onExportProgress(current, max);
        }
    }

    void handleResult(ErrorCode code) {
        Task task = mPendingCommands.poll();
        // A result that arrives with no queued command is dropped.
        if (task == null) {
            return;
        }
        if (code.isError()) {
            task.sendFailure(code);
        } else {
            task.signalEvent(Task.Event.COMPLETE);
        }
    }

    void handleCommandResult(ErrorCode code, int arg) {
        Log.d(TAG, "command result " + code + " arg=" + arg);
        handleResult(code);
    }

    /**
     * Settles the oldest queued command, then tells the listener that clip info is done.
     */
    void handleClipInfoDone(ErrorCode code, int arg) {
        handleResult(code);
        if (mEventListener != null) {
            mEventListener.onClipInfoDone();
        }
    }

    void handleEvent(int event, int arg1, int arg2) {
        if (mEventListener == null) {
            return;
        }
        // Every event reaches onTimeChange with arg1 as the time; event and arg2 are not passed
        // on.
        mEventListener.onTimeChange(arg1);
    }

    void handleDataEvent(int event, int arg1, int arg2, byte[] data) {
        if (mDataListener != null) {
            mDataListener.onData(event, arg1, arg2, data);
        }
    }

    void handleFrameData(int event, int arg1, int arg2, int arg3, int arg4, byte[] data, int arg5, int arg6, int arg7) {
        if (mDataListener != null) {
            mDataListener.onData(event, arg1, arg2, data);
        }
    }

    private void finishExport(ErrorCode code) {
        Task task = mExportTask;
        mExportTask = null;
        if (task == null) {
            return;
        }
        if (mEventListener != null) {
            // The listener is told at once on the calling thread, before the task's own listeners,
            // which run later from the main-thread post.
            mEventListener.onEncodingDone(code);
        }
        if (code.isError()) {
            task.sendFailure(code);
        } else {
            task.signalEvent(Task.Event.COMPLETE);
        }
    }
}
