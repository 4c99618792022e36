/*
 * The on* methods can be called from any thread, and each posts its event to the main looper as a
 * task object built with this receiver. A state change is applied there: it stores the new state,
 * pushes it into the editor when one is set, and tells the state listener only when the state
 * really differs from the one held before.
 */
package com.lanlaza.kminternal.nexvideoeditor;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the nexeditor engine's native event receiver (in no file). The native engine is absent: whoever
 * plays its part calls the on* entries, which hand each event to the main thread as the engine's tasks
 * (ClipInfoDoneTask, IdleCompleteTask, ErrorNotifyTask ...) for the editor and the UI listener.
 */
public class NexEditorEventListener {
    /** The UI side's listener of the engine's events. */
    public interface UIListener {
        void onClipInfoDone();

        void onStopDone(NexEditor.ErrorCode code);

        void onStateChanged();

        void onError(NexEditor.ErrorCode code, int arg);

        void onPlayEnd();

        void onComplete();

        void onFailed(NexEditor.ErrorCode code);

        void onProgress(int progress);
    }

    final NexEditor editor;
    UIListener uiListener;
    NexEditor.PlayState playState = NexEditor.PlayState.IDLE;
    private EditorEventListener mStateListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NexEditorEventListener(NexEditor editor, UIListener uiListener) {
        this.editor = editor;
        this.uiListener = uiListener;
    }

    public void setStateListener(EditorEventListener listener) {
        mStateListener = listener;
    }

    public NexEditor.PlayState getPlayState() {
        return playState;
    }

    void notifyPlayStateChanged(NexEditor.PlayState oldState, NexEditor.PlayState newState) {
        playState = newState;
        if (editor != null) {
            editor.setState(newState);
        }
        if (oldState != newState && mStateListener != null) {
            mStateListener.onStateChange(oldState, newState);
        }
    }

    public void onStateChange(NexEditor.PlayState newState) {
        mHandler.post(() -> notifyPlayStateChanged(playState, newState));
    }

    public void onClipInfoDone(int result, int arg) {
        mHandler.post(new ClipInfoDoneTask(this, result, arg));
    }

    public void onData(int event, int arg1, int arg2, byte[] data) {
        mHandler.post(new DataEventTask(this, event, arg1, arg2, data));
    }

    public void onStateChanged() {
        mHandler.post(new DualNotifyTask(this));
    }

    public void onCommandResult(int errorCode, int arg) {
        mHandler.post(new ErrorIntTask(this, errorCode, arg));
    }

    public void onError(int errorCode, int arg) {
        mHandler.post(new ErrorNotifyTask(this, errorCode, arg));
    }

    public void onResult(int errorCode) {
        mHandler.post(new ErrorOnlyTask(this, errorCode));
    }

    public void onFrame(int event, int arg1, int arg2, int arg3, int arg4, byte[] data, int arg5, int arg6, int arg7) {
        mHandler.post(new FrameDataTask(this, event, arg1, arg2, arg3, arg4, data, arg5, arg6, arg7));
    }

    public void onStopDone() {
        mHandler.post(new IdleCompleteTask(this));
    }

    public void onStopFailed(int code) {
        mHandler.post(new IdleErrorTask(this, code));
    }

    public void onPlayEnd() {
        mHandler.post(new IdleNotifyTask(this));
    }

    public void onEncoding(int kind, int current, int max, int errorCode) {
        mHandler.post(new PlaybackResultTask(this, kind, current, max, errorCode));
    }

    public void onEvent(int event, int arg1, int arg2) {
        mHandler.post(new TripleIntTask(this, event, arg1, arg2));
    }
}
