// Stand-in for the vendor's native-backed player org.videolan.libvlc.VlcMediaPlayer (libvlc, loaded with
// System.loadLibrary on the device; neither the library nor its Java side is to be had here). It keeps a
// player's state machine: the source's duration and size come from the framework's MediaMetadataRetriever
// on prepareAsync, playback position follows the clock while started, and the listeners are called on
// the main looper as the native player calls them. Nothing is decoded or drawn.
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VlcMediaPlayer implements IMediaPlayer {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Uri mUri;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mLooping;
    private long mDuration;
    private int mWidth;
    private int mHeight;
    private long mPosition;
    private long mStartedAt;
    private float mSpeed = 1f;
    private float mVolume = 1f;
    private Surface mSurface;
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnBufferingUpdateListener mOnBuffering;
    private OnSeekCompleteListener mOnSeekComplete;
    private OnVideoSizeChangedListener mOnVideoSize;
    private OnErrorListener mOnError;
    private OnInfoListener mOnInfo;
    private OnTimedTextListener mOnTimedText;

    public VlcMediaPlayer(Context context) {
        mContext = context;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        mUri = uri;
    }

    public void prepareAsync() {
        if (mUri == null) {
            throw new IllegalStateException("no data source");
        }
        mHandler.post(() -> {
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            try {
                retriever.setDataSource(mContext, mUri);
                mDuration = parse(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
                mWidth = (int) parse(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                mHeight = (int) parse(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                if (mOnError != null) {
                    mOnError.onError(this, 1, -1004);
                }
                return;
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
            mPrepared = true;
            if (mOnVideoSize != null) {
                mOnVideoSize.onVideoSizeChanged(this, mWidth, mHeight, 1, 1);
            }
            if (mOnPrepared != null) {
                mOnPrepared.onPrepared(this);
            }
        });
    }

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    public void start() {
        if (!mPrepared) {
            throw new IllegalStateException("not prepared");
        }
        if (!mPlaying) {
            mPlaying = true;
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        long position = mPosition + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        if (mDuration > 0 && position >= mDuration) {
            if (mLooping) {
                return position % mDuration;
            }
            mPlaying = false;
            mPosition = mDuration;
            if (mOnCompletion != null) {
                mHandler.post(() -> mOnCompletion.onCompletion(this));
            }
            return mDuration;
        }
        return position;
    }

    public long getDuration() {
        return mDuration;
    }

    public void seekTo(long msec) {
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.post(() -> {
            if (mOnSeekComplete != null) {
                mOnSeekComplete.onSeekComplete(this);
            }
        });
    }

    public void accurateSeekTo(long msec) {
        seekTo(msec);
    }

    /** Shows the frame at a time in ms (the wrapper keeps it below the duration, which is in ms too). */
    public void showFrameAtTime(long timeUs) {
        seekTo(timeUs);
    }

    public void setSpeed(float speed) {
        mPosition = getCurrentPosition();
        mStartedAt = SystemClock.uptimeMillis();
        mSpeed = speed;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setVolume(float left, float right) {
        mVolume = left;
    }

    /** The volume in percent, as the native player reports it. */
    public float getVolume() {
        return mVolume * 100f;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setSlowMotionTime(long inTime, long outTime) {
    }

    /** Snapshots are taken by the native renderer; the stand-in draws nothing. */
    public void takeSnapShot(String path, int num, int den, int width, int height) {
    }

    public long getRenderedPicturePts() {
        return getCurrentPosition() * 1000;
    }

    public int getVideoWidth() {
        return mWidth;
    }

    public int getVideoHeight() {
        return mHeight;
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public long getBitrate() {
        return 0;
    }

    public boolean isDvProfile5() {
        return false;
    }

    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mUri = null;
        mPrepared = false;
        mPlaying = false;
        mPosition = 0;
        mDuration = 0;
        mWidth = 0;
        mHeight = 0;
    }

    public void release() {
        reset();
        mSurface = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBuffering = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekComplete = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSize = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfo = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedText = listener;
    }
}
