/*
 * Routes the native editor's playback, seek, export and fast-preview events to the owning engine's
 * listeners. While the static sTranscodeMode flag is set, state, time and encoding events go to
 * the static transcode listener, and otherwise they go to the engine's mEventListener. The shared
 * mState field is read to choose between play-time and encoding-progress reports, and several
 * callbacks reset it to 1. mCurrentPlayTime is updated from time callbacks for the engine to read
 * later.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.kminternal.nexvideoeditor.EditorEventListener;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class EngineEventAdapter implements EditorEventListener {
    final nexEngine engine;

    EngineEventAdapter(nexEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onStateChange(NexEditor.PlayState oldState, NexEditor.PlayState newState) {
        Log.i("nexEngine", "onStateChange() oldState=" + oldState + ", newState=" + newState + ",curState=" + engine.mState + ", trans=" + nexEngine.sTranscodeMode);
        if (nexEngine.sTranscodeMode) {
            // Transcode listeners hear only the change out of RECORD while mState is 2; other
            // transitions are dropped.
            if (engine.mState == 2 && oldState == NexEditor.PlayState.RECORD && newState != NexEditor.PlayState.RECORD) {
                if (nexEngine.sTranscodeListener != null) {
                    nexEngine.sTranscodeListener.onStateChange(oldState.getValue(), newState.getValue());
                }
            }
        } else {
            if (engine.mEventListener != null) {
                // Leaving RECORD while mState is 2 resets mState to 1 unless the new state is
                // PAUSE or RESUME. This happens only when a listener is registered.
                if (engine.mState == 2 && oldState == NexEditor.PlayState.RECORD && newState != NexEditor.PlayState.RECORD) {
                    if (newState == NexEditor.PlayState.PAUSE) {
                        Log.d("nexEngine", "new State is " + newState);
                    } else if (newState == NexEditor.PlayState.RESUME) {
                        Log.d("nexEngine", "new State is " + newState);
                    } else
                        engine.mState = 1;
                }
                // Every state change reaches the listener, not only RECORD exits.
                engine.mEventListener.onStateChange(oldState.getValue(), newState.getValue());
            }
        }
    }

    @Override
    public void onTimeChange(int iCurrentTime) {
        if (nexEngine.sTranscodeMode) {
            if (nexEngine.sTranscodeListener != null) {
                int totalTime = engine.getDuration();
                // The 999 padding keeps the divisor positive for short projects. For example, a
                // duration of 9001 and a time of 5000 give 5000*100/10000 = 50.
                int paddedTotalTime = totalTime + 999;
                int progress;
                // This covers a duration of -999 or less; the time is then divided by 10 instead.
                if (paddedTotalTime <= 0) {
                    progress = (iCurrentTime / 10);
                } else {
                    progress = (iCurrentTime * 100 / paddedTotalTime);
                }
                nexEngine.sTranscodeListener.onEncodingProgress(progress);
            }
        } else {
            Log.i("nexEngine", "onTimeChange() =" + iCurrentTime);
            // The time is stored even when no listener is registered.
            engine.mCurrentPlayTime = iCurrentTime;
            if (engine.mEventListener != null) {
                // While mState is 2, time ticks are reported as encoding progress, using the same
                // padded formula as transcoding.
                if (engine.mState != 2) {
                    engine.mEventListener.onTimeChange(iCurrentTime);
                } else {
                    int progress;
                    int totalTime = engine.getDuration();
                    totalTime += 999;
                    if (totalTime <= 0)
                        progress = (iCurrentTime / 10);
                    else
                        progress = (iCurrentTime * 100 / totalTime);


                    engine.mEventListener.onEncodingProgress(progress);
                }
            }
        }
    }

    @Override
    public void onSetTimeDone(int iCurrentTime) {
        // Set-time results are suppressed while mState is 2, but the time is still recorded.
        if (engine.mState != 2 && engine.mEventListener != null)
            engine.mEventListener.onSetTimeDone(iCurrentTime);
        engine.mCurrentPlayTime = iCurrentTime;
    }

    @Override
    public void onSetTimeFail(NexEditor.ErrorCode nReturn) {
        if (engine.mEventListener != null)
            engine.mEventListener.onSetTimeFail(nReturn.getValue());
    }

    @Override
    public void onSetTimeIgnored() {
        if (engine.mEventListener != null)
            engine.mEventListener.onSetTimeIgnored();
    }

    @Override
    public void onEncodingDone(NexEditor.ErrorCode nReturn) {
        // mState is reset before any listener runs, so both branches see the finished state.
        engine.mState = 1;
        Log.i("nexEngine", "onEncodingDone() =" + nReturn + ", trans=" + nexEngine.sTranscodeMode);
        if (nexEngine.sTranscodeMode) {
            if (nexEngine.sTranscodeListener != null) {
                if (!nReturn.isError()) {
                    // A successful encode always ends with a final progress of 100 before the done
                    // callback.
                    nexEngine.sTranscodeListener.onEncodingProgress(100);
                }
                nexEngine.sTranscodeListener.onEncodingDone(nReturn.isError(), nReturn.getValue());
            }
            // Transcode mode is cleared and resolveProject(true) runs even when no transcode
            // listener was set.
            nexEngine.sTranscodeMode = false;
            engine.resolveProject(true);
        } else if (engine.mEventListener != null) {
            if (!nReturn.isError())
                engine.mEventListener.onEncodingProgress(100);
            engine.mEventListener.onEncodingDone(nReturn.isError(), nReturn.getValue());
        }
    }

    @Override
    public void onPlayEnd() {
        engine.mState = 1;
        if (engine.mEventListener != null) {
            engine.mEventListener.onPlayEnd();
        }
    }

    @Override
    public void onPlayFail(NexEditor.ErrorCode nReturn, int iCurrentTime) {
        if (engine.mEventListener != null)
            engine.mEventListener.onPlayFail(nReturn.getValue(), iCurrentTime);
    }

    @Override
    public void onPlayStart() {
        if (engine.mEventListener != null) {
            engine.mEventListener.onPlayStart();
        }
    }

    @Override
    public void onClipInfoDone() {
        if (engine.mEventListener != null)
            engine.mEventListener.onClipInfoDone();
    }

    @Override
    public void onSeekStateChanged(boolean in) {
        if (engine.mEventListener != null)
            engine.mEventListener.onSeekStateChanged(in);

    }

    @Override
    public void onCheckDirectExport(NexEditor.ErrorCode nReturn, int iCurrentTime) {
        // Only the time is forwarded; the error code is dropped.
        if (engine.mEventListener != null)
            engine.mEventListener.onCheckDirectExport(iCurrentTime);

    }

    /**
     * Reports thumbnail caching progress; a value above max is reported as 100.
     */
    @Override
    public void onProgressThumbnailCaching(int current, int max) {
        if (engine.mEventListener != null) {
            int progress = current > max ? 100 : current;
            engine.mEventListener.onProgressThumbnailCaching(progress, max);
        }
    }

    @Override
    public void onExportProgress(int current, int max) {
        if (engine.mEventListener != null) {
            // A current value above max is clamped to 100; otherwise current is passed through
            // unchanged. For example, current 120 with max 100 reports 100.
            int progress = current > max ? 100 : current;
            engine.mEventListener.onEncodingProgress(progress);
        }
    }

    @Override
    public void onExportDone(NexEditor.ErrorCode errorCode) {
        if (engine.mEventListener != null)
            engine.mEventListener.onEncodingDone(errorCode.isError(), errorCode.getValue());
    }

    @Override
    public void onFastPreviewStartDone(NexEditor.ErrorCode errorCode, int itemIndex, int mediaType) {
        if (engine.mEventListener != null)
            engine.mEventListener.onFastPreviewStartDone(errorCode.getValue(), itemIndex, mediaType);
    }


    @Override
    public void onFastPreviewStopDone(NexEditor.ErrorCode errorCode) {
        if (engine.mEventListener != null)
            engine.mEventListener.onFastPreviewStopDone(errorCode.getValue());
    }

    @Override
    public void onFastPreviewTimeDone(NexEditor.ErrorCode errorCode) {
        if (engine.mEventListener != null)
            engine.mEventListener.onFastPreviewTimeDone(errorCode.getValue());
    }


}
