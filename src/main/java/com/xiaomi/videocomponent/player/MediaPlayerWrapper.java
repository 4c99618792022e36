/*
 * Wraps another IMediaPlayer, keeps its own record of playback state, and relays the wrapped
 * player's callbacks to listeners set on the wrapper, always passing the wrapper as the source.
 * The constructor hooks the inner listener fields onto the wrapped player, while the public
 * setters only store the external listeners that those inner listeners call. mCurrentState follows
 * the lifecycle: prepareAsync sets 1, onPrepared sets 2, start and pause set 3 and 4, completion
 * sets 5, and errors set -1. mTargetState records what the caller asked for, so a start requested
 * before preparation finishes runs from onPrepared. Outside states 2 to 5, seeks are dropped and
 * position and duration read as 0.
 */
package com.xiaomi.videocomponent.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.xiaomi.videocomponent.framework.utils.VideoFormatCheck;

import java.io.IOException;
import java.util.Map;

/**
 * MediaPlayerWrapper
 */
public class MediaPlayerWrapper implements IMediaPlayer {
    /**
     * The player that does the work; release sets it to null, after which every null-guarded call
     * does nothing and the getters return their defaults.
     */
    public IMediaPlayer mPlayer;
    /**
     * External listeners; each may be null and is checked before every call.
     */
    public IMediaPlayer.OnInfoListener mExInfoListener;
    public IMediaPlayer.OnErrorListener mExErrorListener;
    public IMediaPlayer.OnCompletionListener mExCompletionListener;
    public IMediaPlayer.OnPreparedListener mExPreparedListener;
    public IMediaPlayer.OnSeekCompleteListener mExSeekCompleteListener;
    public IMediaPlayer.OnVideoSizeChangedListener mExVideoSizeChangedListener;
    public IMediaPlayer.OnBufferingUpdateListener mExBufferingUpdateListener;
    /**
     * While true, start() records the target state 3 but does not start the wrapped player.
     */
    public boolean mIsActivityPaused = false;
    public boolean mIsActivityBackPress = false;
    public boolean mIsActivityReopen = false;
    public long mActivityResumeTime = 0;
    // states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 playback completed
    public int mCurrentState = 0;
    /**
     * Requested state, which can differ from mCurrentState; onPrepared starts playback only when
     * this is 3.
     */
    public int mTargetState = 0;
    /**
     * Last percentage reported by the buffering callback; reset to 0 when a new data source is
     * set.
     */
    public int mBufferUpdated = 0;
    /**
     * Read by both seek methods to ask VideoFormatCheck whether seeking is allowed for this
     * source.
     */
    public Uri mUri = null;
    /**
     * Captured on each real start from getDuration, which returns the inner duration by then
     * because the state is 3.
     */
    public int mMediaDuration = 0;

    /**
     * MediaPlayerWrapper
     * @param player
     */
    public MediaPlayerWrapper(IMediaPlayer player) {
        // Field initializers run before a constructor body, so the mInner listener fields below
        // are already set when they are registered here.
        mPlayer = player;
        mPlayer.setOnInfoListener(mInnerInfoListener);
        mPlayer.setOnErrorListener(mInnerErrorListener);
        mPlayer.setOnCompletionListener(mInnerCompletionListener);
        mPlayer.setOnPreparedListener(mInnerPreparedListener);
        mPlayer.setOnSeekCompleteListener(mInnerSeekCompleteListener);
        mPlayer.setOnVideoSizeChangedListener(mInnerVideoSizeListener);
        mPlayer.setOnBufferingUpdateListener(mInnerBufferingUpdateListener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mExPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mExCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mExErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mExInfoListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mExBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mExSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mExVideoSizeChangedListener = listener;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        Log.d("MediaPlayerWrapper", "MediaPlayer#setDataSource : uri = " + uri + " mPlayer = " + mPlayer);
        // Passes null headers so the three-argument version calls the wrapped player's
        // two-argument setDataSource.
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d("MediaPlayerWrapper", "MediaPlayer#setDataSource : " + uri + " mPlayer = " + mPlayer);
        // A null or empty URI never reaches the wrapped player; it goes to handleError(0, 0),
        // which sets both states to -1 and notifies the external error listener.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            handleError(0, 0);
            return;
        }
        if (mPlayer != null) {
            if (headers != null) {
                mPlayer.setDataSource(context, uri, headers);
            } else {
                mPlayer.setDataSource(context, uri);
            }
            // Updated only after the inner call returns, so if it throws, the previous URI and
            // buffer value are kept.
            mUri = uri;
            mBufferUpdated = 0;
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        Log.d("MediaPlayerWrapper", "MediaPlayer#prepareAsync mPlayer = " + mPlayer);
        if (mPlayer != null) {
            mPlayer.prepareAsync();
            // Set after the inner call, so an exception from prepareAsync leaves the state
            // unchanged.
            mCurrentState = 1;
        }
    }

    @Override
    public void start() throws IllegalStateException {
        Log.d("MediaPlayerWrapper", "MediaPlayer#start  mPlayer = " + mPlayer);
        if (mPlayer != null) {
            // Example: calling start right after prepareAsync (state 1) skips the inner start but
            // sets the target to 3; onPrepared then sets state 2 and calls start again, and this
            // time playback begins.
            if (isInPlaybackState() && !mIsActivityPaused) {
                Log.d("MediaPlayerWrapper", "do start ");
                mPlayer.start();
                mCurrentState = 3;
                mMediaDuration = getDuration();
            }
            mTargetState = 3;
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        Log.d("MediaPlayerWrapper", "MediaPlayer#pause mPlayer = " + mPlayer);
        if (mPlayer != null) {
            // Outside the playback states only the target becomes 4, which stops onPrepared from
            // starting playback automatically.
            if (isInPlaybackState()) {
                mPlayer.pause();
                mCurrentState = 4;
            }
            mTargetState = 4;
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Log.d("MediaPlayerWrapper", "MediaPlayer#seekTo " + msec + " mPlayer = " + mPlayer);
        if (mPlayer != null) {
            if (isInPlaybackState()) {
                Log.d("MediaPlayerWrapper", "do seekTo " + msec);
                // When onlySupportPlay is true for the URI, the seek is dropped without a log
                // line.
                if (!VideoFormatCheck.onlySupportPlay(mUri.toString())) {
                    mPlayer.seekTo(msec);
                }
            } else {
                Log.d("MediaPlayerWrapper", "not in playback state, give up seek to " + msec);
            }
        }
    }

    @Override
    public void accurateSeekTo(int msec) {
        int seekTo = 0;
        if (mPlayer != null) {
            if (isInPlaybackState()) {
                seekTo = msec;
                // Example: duration 10000 and msec 9900 give a gap of 100, so the seek goes to
                // 9800; a request of 10150 also maps to 9800. With a duration of 150 the target
                // becomes max(-50, 0) = 0. A gap of 200 or more is left unchanged.
                int seekDetr = Math.abs(msec - mPlayer.getDuration());
                // keep seeks within 200 ms of the end away from the very end
                if (seekDetr < 200) {
                    seekTo = Math.max(mPlayer.getDuration() - 200, 0);
                }
                Log.d("MediaPlayerWrapper", "do seekTo " + seekTo);
                if (!VideoFormatCheck.onlySupportPlay(mUri.toString())) {
                    mPlayer.accurateSeekTo(seekTo);
                }
            } else {
                Log.d("MediaPlayerWrapper", "not in playback state, give up seek to " + msec);
            }
        }
    }

    @Override
    public void setSlowMotionTime(long startTime, long endTime) {
        if (mPlayer != null) {
            mPlayer.setSlowMotionTime(startTime, endTime);
        }
    }

    @Override
    public void takeSnapShot(String snapPath, int width, int height, int outWidth, int outHeight) {
        if (mPlayer != null) {
            mPlayer.takeSnapShot(snapPath, width, height, outWidth, outHeight);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    @Override
    public long getBitrate() {
        return mPlayer == null ? 0 : mPlayer.getBitrate();
    }

    @Override
    public boolean isDvProfile5() {
        return mPlayer == null ? false : mPlayer.isDvProfile5();
    }

    @Override
    public void reset() {
        Log.d("MediaPlayerWrapper", "MediaPlayer#reset mPlayer = " + mPlayer);
        if (mPlayer != null) {
            // The target is cleared before the inner reset, and the state only after the reset
            // returns.
            mTargetState = 0;
            mPlayer.reset();
            mCurrentState = 0;
        }
    }

    @Override
    public void release() {
        Log.d("MediaPlayerWrapper", "MediaPlayer#release mPlayer = " + mPlayer);
        if (mPlayer != null) {
            mPlayer.release();
            mCurrentState = 0;
            // Dropping the reference makes later calls with a null guard do nothing and makes the
            // getters return their defaults.
            mPlayer = null;
            mTargetState = 0;
            mUri = null;
        }
    }

    /**
     * Used both for an invalid URI and for errors from the wrapped player. It always returns true,
     * which the inner error listener hands back to the wrapped player; the external listener's
     * return value is ignored.
     */
    public final boolean handleError(int what, int extra) {
        mCurrentState = -1;
        mTargetState = -1;
        if (mExErrorListener != null) {
            mExErrorListener.onError(MediaPlayerWrapper.this, what, extra);
        }
        return true;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 in the states -1, 0 and 1, and also after release.
        if (mPlayer != null && isInPlaybackState()) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mPlayer != null && isInPlaybackState()) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoSarNum() {
        return mPlayer == null ? 0 : mPlayer.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return mPlayer == null ? 0 : mPlayer.getVideoSarDen();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mPlayer != null) {
            mPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void showFrameAtTime(long us) {
        if (mPlayer != null) {
            // When the requested time equals the reported duration and is positive, asks for one
            // unit earlier; for example, 5000 with a duration of 5000 becomes 4999, while 0 passes
            // through unchanged.
            if (us == mPlayer.getDuration() && us > 0) {
                mPlayer.showFrameAtTime(us - 1);
            } else {
                mPlayer.showFrameAtTime(us);
            }
        }
    }

    @Override
    public void setPlayRatio(float ratio) {
        if (mPlayer != null) {
            mPlayer.setPlayRatio(ratio);
        }
    }

    @Override
    public float getCurrentRatio() {
        if (mPlayer != null) {
            return mPlayer.getCurrentRatio();
        }
        // Returns 1.0 when there is no wrapped player.
        return 1.0f;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float left) {
        if (mPlayer != null) {
            mPlayer.setVolume(left);
        }
    }

    @Override
    public float getVolume() {
        return mPlayer == null ? 0f : mPlayer.getVolume();
    }

    /**
     * isInPlaybackState
     * @return
     */
    public boolean isInPlaybackState() {
        // Any state other than error, idle or preparing counts as playback, so completed (5) still
        // allows seeks and position reads.
        return (mCurrentState != -1
                && mCurrentState != 0
                && mCurrentState != 1);
    }

    @Override
    public void setOnTimedTextListener(tv.danmaku.ijk.media.player.IMediaPlayer.OnTimedTextListener listener) {
        // Passed straight to the wrapped player rather than stored, so these callbacks are not
        // relayed through the wrapper.
        mPlayer.setOnTimedTextListener(listener);
    }

    @Override
    public long getRenderedPicturePts() {
        return mPlayer == null ? 0 : mPlayer.getRenderedPicturePts();
    }

    /**
     * Forwards with the wrapper as the source and returns false whatever the external listener
     * returns.
     */
    public IMediaPlayer.OnInfoListener mInnerInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Log.d("MediaPlayerWrapper", "MediaPlayer#onInfo : what = " + what + ", extra = " + extra);
            if (mExInfoListener != null) {
                mExInfoListener.onInfo(MediaPlayerWrapper.this, what, extra);
            }
            return false;
        }
    };

    public IMediaPlayer.OnBufferingUpdateListener mInnerBufferingUpdateListener
            = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            Log.d("MediaPlayerWrapper", "MediaPlayer#onBufferingUpdate : " + percent);
            // Stored before forwarding, so the external listener can read the new value from
            // mBufferUpdated.
            mBufferUpdated = percent;
            if (mExBufferingUpdateListener != null) {
                mExBufferingUpdateListener.onBufferingUpdate(MediaPlayerWrapper.this, percent);
            }
        }
    };

    public IMediaPlayer.OnCompletionListener mInnerCompletionListener
            = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.d("MediaPlayerWrapper", "MediaPlayer#onCompletion.");
            // Both states become 5, which clears any pending target of 3 or 4.
            mCurrentState = 5;
            mTargetState = 5;

            if (mExCompletionListener != null) {
                mExCompletionListener.onCompletion(MediaPlayerWrapper.this);
            }
        }
    };

    public IMediaPlayer.OnErrorListener mInnerErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d("MediaPlayerWrapper", "MediaPlayer#onError : what = " + what + ", extra = " + extra);
            // Shares handleError with setDataSource, so both error paths leave both states at -1.
            return handleError(what, extra);
        }
    };

    public IMediaPlayer.OnPreparedListener mInnerPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Log.d("MediaPlayerWrapper", "MediaPlayer#onPrepared.");
            if (mIsActivityReopen) {
                Log.d("MediaPlayerWrapper", " reopen from background");
            }
            // The state is set to 2 before the external listener runs, so calls it makes to start,
            // seek or getDuration see a playback state; the automatic start follows afterwards
            // only when the target is 3.
            mCurrentState = 2;
            if (mExPreparedListener != null) {
                mExPreparedListener.onPrepared(MediaPlayerWrapper.this);
            }
            if (mTargetState == 3) {
                start();
            }
        }
    };

    public IMediaPlayer.OnSeekCompleteListener mInnerSeekCompleteListener
            = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            // Only forwarded; no state changes on seek completion.
            Log.d("MediaPlayerWrapper", "MediaPlayer#onSeekComplete.");
            if (mExSeekCompleteListener != null) {
                mExSeekCompleteListener.onSeekComplete(MediaPlayerWrapper.this);
            }
        }
    };

    public IMediaPlayer.OnVideoSizeChangedListener mInnerVideoSizeListener
            = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            // The size is forwarded but not stored; getVideoWidth and getVideoHeight read the
            // wrapped player directly.
            Log.d("MediaPlayerWrapper", "MediaPlayer#onVideoSizeChanged: width = " + width + ", height = " + height);
            if (mExVideoSizeChangedListener != null) {
                mExVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerWrapper.this, width, height);
            }
        }
    };
}
