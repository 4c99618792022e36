/*
 * Callbacks for an editor engine's play state, seek, time, play, encoding, export,
 * thumbnail-caching and fast-preview events.
 */
package com.lanlaza.kminternal.nexvideoeditor;

/**
 * Stand-in for the nexeditor engine's event interface (in no file): the events that NexEditor passes to the SDK
 * (nexeditorsdk.EngineEventAdapter implements it).
 */
public interface EditorEventListener {
    void onStateChange(NexEditor.PlayState oldState, NexEditor.PlayState newState);

    void onTimeChange(int iCurrentTime);

    void onSetTimeDone(int iCurrentTime);

    void onSetTimeFail(NexEditor.ErrorCode nReturn);

    void onSetTimeIgnored();

    void onEncodingDone(NexEditor.ErrorCode nReturn);

    void onPlayEnd();

    void onPlayFail(NexEditor.ErrorCode nReturn, int iCurrentTime);

    void onPlayStart();

    void onClipInfoDone();

    void onSeekStateChanged(boolean in);

    void onCheckDirectExport(NexEditor.ErrorCode nReturn, int iCurrentTime);

    void onProgressThumbnailCaching(int current, int max);

    void onExportProgress(int current, int max);

    void onExportDone(NexEditor.ErrorCode errorCode);

    void onFastPreviewStartDone(NexEditor.ErrorCode errorCode, int itemIndex, int mediaType);

    void onFastPreviewStopDone(NexEditor.ErrorCode errorCode);

    void onFastPreviewTimeDone(NexEditor.ErrorCode errorCode);
}
