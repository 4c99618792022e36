/*
 * Plays one video in a FrameLayout: a MediaPlayerWrapper around MiMediaPlayer decodes it, and
 * either a surface-based or a texture-based render view, picked in initVideoView, shows the
 * frames. Callers run initVideoView first, then setDataSource or setVideoUri, which build the
 * player through openVideo. The render view's surface callbacks attach the surface to that player,
 * or reopen it when the player was dropped. Two fields track playback: mCurrentState holds the
 * state the player has reached and mTargetState the one the caller asked for. The inner listeners
 * update these fields before passing each player event on to the caller's listeners.
 */
package com.xiaomi.videocomponent.videoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.videocomponent.framework.utils.AsyncTaskUtils;
import com.xiaomi.videocomponent.framework.utils.BitmapUtils;
import com.xiaomi.videocomponent.framework.utils.DeviceUtils;
import com.xiaomi.videocomponent.framework.utils.TxtUtils;
import com.xiaomi.videocomponent.framework.utils.VideoLogUtils;
import com.xiaomi.videocomponent.galleryvideo.ShotView;
import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryState;
import com.xiaomi.videocomponent.galleryvideo.gallery.KGalleryRetriever;
import com.xiaomi.videocomponent.medialib.mediageneral.VideoGeneral;
import com.xiaomi.videocomponent.player.IMediaPlayer;
import com.xiaomi.videocomponent.player.MediaPlayerWrapper;
import com.xiaomi.videocomponent.player.MiMediaPlayer;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITimedText;

/**
 * Children are stacked in the order they are added: the render view from initRenderView first,
 * then the ShotView from initVideoView. initRenderView re-adds mImageView when it exists, so it is
 * drawn above the render view.
 */
public class GalleryVideoView extends FrameLayout {
    private static final String TAG = "GalleryVideoView";
    /**
     * Player states held in mCurrentState and mTargetState. isInPlaybackState treats ERROR, IDLE
     * and PREPARING as states where the player must not be driven. PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED all allow start, pause, seek and position queries.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    public Uri mUri;
    public Map<String, String> mHeaders;
    /**
     * State the player has actually reached; openVideo, the inner listeners, start, pause and
     * release change it.
     */
    public int mCurrentState = STATE_IDLE;
    /**
     * State the caller last asked for. start compares against it to decide whether to notify
     * KGalleryRetriever, and release resets it only when passed true.
     */
    public int mTargetState = STATE_IDLE;
    /**
     * Raw string last given to setDataSource, which checkPauseRetriever passes to
     * KGalleryRetriever; it stays empty when only setVideoUri is used.
     */
    public String mUrl = "";
    /**
     * Size read from the player in onPrepared and onVideoSizeChanged; 0 until the player reports
     * one.
     */
    public int mVideoWidth;
    public int mVideoHeight;


    public boolean mIsHDRVideo = false;
    public boolean mIs360Video = false;
    /**
     * These flags are copied from GalleryState in initVideoView. mIsOnlineVideo decides whether
     * onInfo records download speed and cache count.
     */
    public boolean mIsMi8KVideo;
    public boolean mIsOnlineVideo;
    /**
     * Application context set by initVideoView and handed to the player's setDataSource, so
     * initVideoView must run before openVideo.
     */
    public Context mAppContext;
    /**
     * Non-null only between onSurfaceCreated and onSurfaceDestroyed. openVideo attaches its
     * surface when it is set; otherwise onSurfaceCreated attaches it later.
     */
    public IRenderView.ISurfaceHolder mSurfaceHolder;
    /**
     * Null before the first openVideo and after release; every method that delegates to it checks
     * for null first.
     */
    public MediaPlayerWrapper mMediaPlayer;
    public ShotView mShotView;
    /**
     * True while mMediaPlayer was built by openVideo and not yet released. onSurfaceCreated reuses
     * the player only when this is true and the player exists, otherwise it calls openVideo.
     */
    public boolean mMediaCreated = true;
    /**
     * When set, onCompletion restarts the player instead of moving to PLAYBACK_COMPLETED and
     * notifying the caller.
     */
    public boolean mIsCirculatePlay = false;
    public boolean hasReportVideoFormat = false;
    /**
     * Filled from onInfo extras for online videos and from the player's bitrate;
     * reportNetworkPlayEvent returns early while bitrate or speed is not positive.
     */
    public int mDownloaderSpeed = 0;
    public int mCacheCount = 0;
    public long mBitrate = 0;
    public View mRenderSurfaceView;
    public IRenderView mRenderView;
    public boolean mUseSurfaceView;
    /**
     * canSeekCost and canFirstPicCost are one-shot latches. false means a timing is running,
     * started by accurateSeekTo or openVideo with its start time stored next to it. The next
     * onInfo with what 100001 ends the timing and sets the latch back to true.
     */
    public long seekCostStart = 0;
    public boolean canSeekCost = true;
    public boolean canFirstPicCost = true;
    public long firstPicCost = 0;
    /**
     * When true, onPrepared leaves the player prepared but does not start it.
     */
    public boolean pauseWhenPrepared;
    /**
     * Caller's render callback, set through setRenderCallback. Each surface event that
     * mRenderCallback receives is also passed to it.
     */
    public IRenderView.IRenderCallback mCacheRenderCallback;
    /**
     * Position in milliseconds to resume at, saved by seekTo, accurateSeekTo and
     * onSurfaceDestroyed. onPrepared seeks to it and resets it to 0, and 0 means no resume seek.
     */
    public int mLastPlayPosition = 0;
    /**
     * Result of VideoGeneral.showVideoType for the GalleryState given to initVideoView.
     */
    public int videoType;
    /**
     * Callback used by the no-argument getVideoBitmap.
     */
    public IRenderView.IGetBitmapCallback mGetBitmapCallback;

    /**
     * Registered on mRenderView in initRenderView, it keeps the player tied to whichever surface
     * is alive.
     */
    public IRenderView.IRenderCallback mRenderCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceCreated(IRenderView.ISurfaceHolder holder) {
            Log.d(TAG, "video view onSurfaceCreated: " + holder);
            mSurfaceHolder = holder;
            // A live player only needs the new surface. If the player was released or never built,
            // openVideo builds a new one, and it returns at once while no uri is set.
            if (mMediaCreated && mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurfaceHolder.getSurface());
            } else {
                openVideo();
            }
            if (mCacheRenderCallback != null) {
                mCacheRenderCallback.onSurfaceCreated(holder);
            }

        }

        @Override
        public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int w, int h) {
            if (mCacheRenderCallback != null) {
                mCacheRenderCallback.onSurfaceChanged(holder, format, w, h);
            }
            Log.d(TAG, "onSurfaceChanged: " + format + " width 1 = " + w + " height = " + h);
        }

        @Override
        public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
            // Cleared first so a later openVideo does not attach the dead surface.
            mSurfaceHolder = null;
            mMediaCreated = false;
            if (mCacheRenderCallback != null) {
                mCacheRenderCallback.onSurfaceDestroyed(holder);
            }
            Log.d(TAG, "onSurfaceDestroyed: " + mMediaPlayer);
            if (mMediaPlayer != null) {
                if (isInPlaybackState()) {
                    // The rendered PTS is divided by 1000 to compare it with the millisecond
                    // position, and it is used only when non-zero and within 1000 ms of that
                    // position. Example: PTS 5,200,000 with position 5,150 saves 5,200, while PTS
                    // 0 or a gap over 1000 ms falls back to the player's own position.
                    if (getRenderedPicturePts() == 0 || Math.abs(getRenderedPicturePts() / 1000 - getCurrentPosition()) > 1000) {
                        mLastPlayPosition = mMediaPlayer.getCurrentPosition();
                    } else {
                        mLastPlayPosition = (int) (getRenderedPicturePts() / 1000);
                    }
                    Log.d(TAG, "onSurfaceDestroyed: get PTS");
                } else {
                    Log.d(TAG, "onSurfaceDestroyed: player is buffing");
                }
                // The player goes away with the surface but mTargetState is kept. onSurfaceCreated
                // then reopens the player, and onPrepared seeks back to mLastPlayPosition.
                release(false);
            }
        }

    };
    public IMediaPlayer.OnPreparedListener mOnPreparedListener;
    /**
     * The caller's listener runs before the size is read and before any resume seek or auto-start,
     * so it sees state PREPARED with the player not yet started.
     */
    public IMediaPlayer.OnPreparedListener mInnerPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Log.d(TAG, "onPrepared: mTargetState " + mTargetState);
            mCurrentState = STATE_PREPARED;

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // Applies a resume point saved on surface loss, or a seek asked for while preparing.
            // It is reset afterwards so a later prepare does not repeat it.
            if (mLastPlayPosition != 0) {
                accurateSeekTo(mLastPlayPosition);
                mLastPlayPosition = 0;
            }
            // With a known size the player is started only when a render view exists. With a zero
            // size it is started without touching the render view, unless pauseWhenPrepared is
            // set.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (mRenderView != null) {
                    // A 360 video passes 0x0 to the render view, as initRenderView does.
                    if (mIs360Video) {
                        mRenderView.setVideoSize(0, 0);
                    } else {
                        mRenderView.setVideoSize(mVideoWidth, mVideoHeight);
                    }
                    if (!isPauseWhenPrepared()) {
                        GalleryVideoView.this.start();
                    }
                }
            } else {
                if (!isPauseWhenPrepared()) {
                    GalleryVideoView.this.start();
                }
            }

        }
    };
    public IMediaPlayer.OnCompletionListener mOnCompletionListener;
    public IMediaPlayer.OnCompletionListener mInnerCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.d(TAG, "onCompletion: ");
            if (mIsCirculatePlay) {
                // Looping here restarts the player directly: mCurrentState is left unchanged and
                // the caller's completion listener is not called.
                mMediaPlayer.start();
            } else {
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        }
    };
    public IMediaPlayer.OnErrorListener mOnErrorListener;
    /**
     * Also called directly by openVideo with what 1 and extra 0 when building the player throws;
     * mp can then be null or a half-built player. It returns true in every case.
     */
    public IMediaPlayer.OnErrorListener mInnerErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Log.d(TAG, "onError: what=" + framework_err + " extra=" + impl_err);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mp, framework_err, impl_err);
            }
            return true;
        }
    };
    public IMediaPlayer.OnInfoListener mOnInfoListener;
    public IMediaPlayer.OnSeekCompleteListener mInnerSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            Log.d(TAG, "onSeekComplete: ");
            // A finished seek hides the overlay image so the video frame shows through.
            dismissImageView();
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };
    public IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    public IMediaPlayer.OnInfoListener mInnerInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onInfo: what=" + what + " extra=" + extra);
            // what 100001 ends any running seek and first-picture timings, hides the overlay image
            // and stores the bitrate. Example: accurateSeekTo at 1000 ms and this event at 1400 ms
            // give a seek cost of 1400 - 1000 + 100 = 500.
            if (100001 == what) {
                if (!canSeekCost) {
                    canSeekCost = true;
                    long seekCost = System.currentTimeMillis() - seekCostStart + 100;
                    reportSeekCost((int) seekCost);
                }
                if (!canFirstPicCost) {
                    canFirstPicCost = true;
                    long firstPicCostTime = System.currentTimeMillis() - firstPicCost + 150;
                    reportFirstPicCost((int) firstPicCostTime);
                }
                dismissImageView();
                mBitrate = getBitrate();
            } else if (100011 == what && mIsOnlineVideo){
                mDownloaderSpeed = extra;
            } else if (100012 == what && mIsOnlineVideo){
                mCacheCount = extra;
            }
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };
    public IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    public IMediaPlayer.OnBufferingUpdateListener mInnerBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };
    public IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    public IMediaPlayer.OnVideoSizeChangedListener mInnerVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            VideoLogUtils.d(TAG, "onVideoSizeChanged: w=" + width + " h=" + height);
            // The size is read back from the player rather than taken from the arguments, though
            // the caller's listener still receives the raw arguments.
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mVideoWidth != 0 && mVideoHeight != 0 && mRenderView != null) {
                if (mIs360Video) {
                    mRenderView.setVideoSize(0, 0);
                } else {
                    mRenderView.setVideoSize(mVideoWidth, mVideoHeight);
                }
            }
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };
    /**
     * Installed by openVideo; it ignores every timed-text event.
     */
    public tv.danmaku.ijk.media.player.IMediaPlayer.OnTimedTextListener mInnerTimedTextListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(tv.danmaku.ijk.media.player.IMediaPlayer mp, ITimedText text) {

        }
    };
    /**
     * Overlay image hidden by dismissImageView after a seek completes and on onInfo 100001;
     * initRenderView keeps it above the render view.
     */
    public ImageView mImageView;

    /**
     * The one- and two-argument constructors chain here with a null AttributeSet and style 0. None
     * of them builds a player or render view; initVideoView does that.
     */
    public GalleryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPauseWhenPrepared() {
        return pauseWhenPrepared;
    }

    public void setPauseWhenPrepared(boolean pauseWhenPrepared) {
        this.pauseWhenPrepared = pauseWhenPrepared;
    }

    public GalleryVideoView(Context context) {
        this(context, null);
    }

    public GalleryVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void reportFirstPicCost(int duration) {

    }

    /**
     * Gate checked by start, seekTo and accurateSeekTo; in this class it returns true, so those
     * calls go ahead.
     */
    public boolean checkOnlinePlay() {
        return true;
    }

    public final void reportSeekCost(int duration) {

    }

    /**
     * Copies the video flags from state, builds the render view, resets both states, and adds a
     * full-size centred ShotView above the render view. The ShotView is registered as the
     * transform view's update listener. getTransformView casts mRenderView, so a render view that
     * does not implement ITransformView throws here.
     */
    public void initVideoView(Context context, GalleryState state, boolean useSurfaceView) {
        Log.d(TAG, "initVideoView: VIDEOCOMPONENT_VERSION: 1.0.11-4.188 GalleryState: " + state);
        mAppContext = context.getApplicationContext();
        mIsMi8KVideo = state.isMi8kVideo();
        mIsOnlineVideo = state.isOnlineVideo();
        mIs360Video = state.isVideo360();
        // The flags above must be set first, because initRenderView reads mIs360Video.
        initRenderView(context, state, useSurfaceView);
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        mShotView = new ShotView(getContext());
        getTransformView().setOnUpdateListener(mShotView);
        View view = mShotView.asView();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        addView(view);
        videoType = VideoGeneral.INSTANCE.showVideoType(state);
    }

    public View asView() {
        return this;
    }

    public int getBufferPercentage() {
        return 0;
    }

    public ShotView getShotView() {
        return mShotView;
    }

    public void setRenderCallback(IRenderView.IRenderCallback callback) {
        mCacheRenderCallback = callback;
    }

    public void setGetBitmapCallback(IRenderView.IGetBitmapCallback callback) {
        this.mGetBitmapCallback = callback;
    }

    /**
     * useSurfaceView picks SurfaceNoMatrixRenderView, which alone gets the HDR and cine-look
     * flags, or else TextureNoMatrixRenderView. mRenderCallback is attached before the view is
     * added, so its surface events reach this class.
     */
    public void initRenderView(Context context, GalleryState state, boolean useSurfaceView) {
        Log.i(TAG, "initRenderView: useSurfaceView: " + useSurfaceView);
        mUseSurfaceView = useSurfaceView;
        if (useSurfaceView) {
            SurfaceNoMatrixRenderView surfaceNoMatrixRenderView = new SurfaceNoMatrixRenderView(getContext());
            surfaceNoMatrixRenderView.setHdrVideoFlag(state.isHdrVideo());
            surfaceNoMatrixRenderView.setHCineLookVideoFlag(state.isVideoCineLook());
            mRenderView = surfaceNoMatrixRenderView;
        } else {
            mRenderView = new TextureNoMatrixRenderView(getContext());
        }
        mRenderView.setRenderCallback(mRenderCallback);
        mRenderSurfaceView = mRenderView.asView();
        // Initial size comes from GalleryState before the player reports one, and a 90 or 270
        // degree rotation swaps the sides. Example: a 1920x1080 stream rotated 90 is sized
        // 1080x1920, while a 360 video uses 0x0.
        if (mIs360Video) {
            mRenderView.setVideoSize(0, 0);
        } else if (state.getRotation() == 90f || state.getRotation() == 270f) {
            mRenderView.setVideoSize(state.getVideoHeight(), state.getVideoWidth());
        } else {
            mRenderView.setVideoSize(state.getVideoWidth(), state.getVideoHeight());
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRenderSurfaceView.setLayoutParams(layoutParams);
        layoutParams.gravity = Gravity.CENTER;
        addView(mRenderSurfaceView);

        // Removing and re-adding moves the image view to the end of the child list, so it is drawn
        // over the render view just added.
        if (mImageView != null) {
            removeView(mImageView);
            addView(mImageView);
        }
    }

    /**
     * A null uri throws IllegalArgumentException. A null header map is replaced by a new HashMap;
     * a non-null map is used as given, so the two player options below are written into the
     * caller's map. openVideo then replaces any current player.
     */
    public final void setVideoUri(Uri uri, Map<String, String> mHeaders) {
        VideoLogUtils.d(TAG, "setVideoUri: " + uri + " headers : " + mHeaders);
        if (uri == null) {
            throw new IllegalArgumentException("uri can not be empty.");
        }
        mUri = getRealUri(uri);
        if (mHeaders == null) {
            this.mHeaders = new HashMap<>();
        } else {
            this.mHeaders = mHeaders;
        }
        // Both options are put on every call and overwrite any value the caller set under the same
        // key.
        this.mHeaders.put("pause-after-eof", "1");
        this.mHeaders.put("prepare-paused", "1");
        VideoLogUtils.d(TAG, " mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);
        openVideo();
        requestLayout();
        invalidate();
    }

    // Turns a "file:///content..." uri into the content:// uri it wraps.
    public final Uri getRealUri(Uri uri) {
        if (uri == null) {
            return uri;
        }
        String uriStr = uri.toString();
        if (uriStr == null || !uriStr.startsWith("file:///content")) {
            return uri;
        }
        String sub = uriStr.substring("file:///content".length(), uriStr.length());
        try {
            // Decoding first lets a percent-encoded slash count as the separator.
            String decode = URLDecoder.decode(sub, "utf-8");
            int index = decode.indexOf("/");
            if (index >= 0) {
                return Uri.parse("content://" + decode.substring(index + 1, decode.length()));
            } else {
                return uri;
            }
        } catch (Exception e) {
            Log.w(TAG, "getRealUri: " + uri, e);
            return uri;
        }
    }

    /**
     * Returns at once until a uri is set. Otherwise it releases any previous player while keeping
     * mTargetState, and starts the first-picture timing if none is running. It then builds a new
     * player, installs the inner listeners and prepares asynchronously. Any exception puts both
     * states in ERROR and reports what 1, extra 0 through mInnerErrorListener.
     */
    public final void openVideo() {
        Log.d(TAG, "openVideo: " + mUri + " " + mSurfaceHolder);
        if (mUri == null) {
            return;
        }
        release(false);
        if (canFirstPicCost) {
            canFirstPicCost = false;
            firstPicCost = System.currentTimeMillis();
        }
        try {
            mMediaPlayer = new MediaPlayerWrapper(new MiMediaPlayer(getContext().getApplicationContext()));
            mMediaPlayer.setOnPreparedListener(mInnerPreparedListener);
            mMediaPlayer.setOnCompletionListener(mInnerCompletionListener);
            mMediaPlayer.setOnErrorListener(mInnerErrorListener);
            mMediaPlayer.setOnSeekCompleteListener(mInnerSeekCompleteListener);
            mMediaPlayer.setOnInfoListener(mInnerInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mInnerBufferingUpdateListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mInnerVideoSizeChangedListener);
            mMediaPlayer.setOnTimedTextListener(mInnerTimedTextListener);
            mMediaPlayer.setDataSource(mAppContext, mUri, mHeaders);
            // Without a surface the player is prepared anyway; onSurfaceCreated attaches the
            // surface later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setSurface(mSurfaceHolder.getSurface());
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            mMediaCreated = true;
        } catch (Exception e) {
            Log.w(TAG, "setVideoUri: " + mUri, e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mInnerErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    /**
     * An empty url is ignored and the current player is kept. Otherwise the url is stored in mUrl
     * for KGalleryRetriever and opened without extra headers.
     */
    public void setDataSource(String url) {
        if (!TxtUtils.isEmpty(url)) {
            this.mUrl = url;
            setVideoUri(Uri.parse(url), null);
        }
    }

    public void setDataSource(String url, Map<String, String> headers) {
        if (!TxtUtils.isEmpty(url)) {
            this.mUrl = url;
            setVideoUri(Uri.parse(url), headers);
        }
    }

    /**
     * Applied only to the current player and not stored, so a player built later by openVideo does
     * not get this ratio. setPlayRatio behaves the same.
     */
    public void setPlaySpeed(float ratio) {
        Log.d(TAG, "setPlaySpeed: " + ratio);
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayRatio(ratio);
        }
    }

    /**
     * A ready player starts at once; otherwise only mTargetState changes, and onPrepared starts
     * the player unless pauseWhenPrepared is set. KGalleryRetriever is notified only when
     * mTargetState changes to PLAYING, so repeated start calls notify it once.
     */
    public void start() {
        Log.d(TAG, "start: mHeaders = " + mHeaders + mTargetState);
        if (!checkOnlinePlay()) {
            return;
        }
        if (isInPlaybackState()) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
            }
        }
        if (mTargetState != STATE_PLAYING) {
            checkPauseRetriever(true);
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * The task runs on the IO thread through AsyncTaskUtils and reads mUrl when it runs, not when
     * it is queued.
     */
    public void checkPauseRetriever(boolean startPlay) {
        AsyncTaskUtils.runOnIOThread(() -> KGalleryRetriever.INSTANCE.pause(mUrl, true, startPlay));
    }

    public void pause() {
        Log.d(TAG, "pause");
        // Called on the calling thread before any state check, so it runs even when no player
        // exists.
        KGalleryRetriever.INSTANCE.canStart();
        if (isInPlaybackState()) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * Returns 0 while the player is absent or not yet prepared, or after an error.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getDuration();
            }
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getCurrentPosition();
            }
        }
        return 0;
    }

    /**
     * The seek is sent only to a ready player, but msec is always stored in mLastPlayPosition. A
     * seek asked for during preparation is therefore applied by onPrepared through accurateSeekTo.
     */
    public void seekTo(int msec) {
        Log.d(TAG, "seekTo: " + msec + " ,state = " + mCurrentState + (mMediaPlayer == null));
        if (!checkOnlinePlay()) {
            return;
        }
        if (isInPlaybackState()) {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(msec);
            }
        }
        mLastPlayPosition = msec;
    }

    /**
     * Unlike seekTo, it calls any existing player whatever its state. It starts the seek timing
     * when none is running, and the next onInfo with what 100001 ends that timing.
     */
    public void accurateSeekTo(int msec) {
        Log.d(TAG, "accurateSeekTo: " + msec + " ,state = " + mCurrentState);
        if (!checkOnlinePlay()) {
            return;
        }
        if (canSeekCost) {
            seekCostStart = System.currentTimeMillis();
            canSeekCost = false;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.accurateSeekTo(msec);
        }
        mLastPlayPosition = msec;
    }

    public boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }


    /**
     * Releases the player and clears mTargetState, resets the retriever's surface token, and drops
     * the caller's player listeners. mCacheRenderCallback and mGetBitmapCallback are kept.
     */
    public void close() {
        Log.d(TAG, "close: ");
        release(true);
        KGalleryRetriever.INSTANCE.initializeSurfaceTokenToZero();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnSeekCompleteListener = null;
        mOnBufferingUpdateListener = null;
        mOnVideoSizeChangedListener = null;
    }

    /**
     * Does nothing when no player exists. The surface is detached before reset and release.
     * openVideo and onSurfaceDestroyed pass false to keep mTargetState, while close passes true.
     */
    public void release(boolean cleartargetstate) {
        VideoLogUtils.d(TAG, "release: " + mMediaPlayer);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaCreated = false;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    public View getRenderView() {
        return mRenderSurfaceView;
    }

    public ITransformView getTransformView() {
        return (ITransformView) mRenderView;
    }

    /**
     * Reads the render view's drawing cache, copies it with duplicateBitmap, then recycles the
     * cache and turns caching off again. The caller gets the copy, which is null when there was no
     * cache or the copy could not be created.
     */
    public Bitmap getBitmap() {
        View renderView = (View) mRenderView;
        renderView.setDrawingCacheEnabled(true);
        renderView.buildDrawingCache(true);
        Bitmap drawingCache = renderView.getDrawingCache(true);
        Bitmap bitmap = duplicateBitmap(drawingCache);
        if (drawingCache != null && !drawingCache.isRecycled()) {
            drawingCache.recycle();
        }
        renderView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Draws the source 1:1 into a new ARGB_8888 bitmap of the same size. It returns null for a
     * null source, or when safeCreateBitmap returns null.
     */
    public static Bitmap duplicateBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap copy = BitmapUtils.INSTANCE.safeCreateBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (copy != null) {
            Canvas canvas = new Canvas(copy);
            Rect rect = new Rect(0, 0, width, height);
            canvas.drawBitmap(source, rect, rect, null);
        }
        return copy;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Reports ratio 1 when no player exists.
     */
    public float getPlaySpeed() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentRatio();
        }
        return 1;
    }

    public void setVolume(float volume) {
        Log.d(TAG, "setVolume: " + volume);
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume);
        }
    }

    public float getVolume() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVolume();
        }
        return 1.0f;
    }

    public void setPlayRatio(float assetDecodeRate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayRatio(assetDecodeRate);
        }
    }

    private long getBitrate() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getBitrate();
        }
        return 0;
    }

    public float getCurrentRatio() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentRatio();
        }
        return 1.0f;
    }

    public void setSlowMotionTime(long startMs, long endMS) {
        Log.d(TAG, "setSlowMotionTime: start=" + startMs + " end=" + endMS);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSlowMotionTime(startMs, endMS);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnVideoLoadingListener(IVideoView.OnVideoLoadingListener listener) {
    }

    public void setPlayFromOutPackage(boolean isFromOut) {
    }

    public void setForceFullScreen(boolean forceFullScreen) {
    }

    /**
     * Before a render view exists, the screen width is used.
     */
    public int getRenderWidth() {
        if (mRenderSurfaceView != null) {
            return mRenderSurfaceView.getWidth();
        }
        return DeviceUtils.getInstance().getScreenWidthPixels();
    }

    public int getRenderHeight() {
        if (mRenderSurfaceView != null) {
            return mRenderSurfaceView.getHeight();
        }
        // Falls back to the video's height when scaled to the screen width, using integer
        // division. Example: 1920x1080 video on a 1080-pixel-wide screen gives 1080 * 1080 / 1920
        // = 607.
        return mVideoHeight * DeviceUtils.getInstance().getScreenWidthPixels() / mVideoWidth;
    }

    public void reportNetworkPlayEvent() {
        // Both values come from onInfo and getBitrate; either one still at 0 stops the method
        // here.
        if (mBitrate <= 0 || mDownloaderSpeed <= 0) {
            Log.d(TAG, "reportNetworkPlayEvent: Some data is less than or equal to 0 ");
            return;
        }

    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void dismissImageView() {
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Handed to the player unchanged; without a player, nothing is written.
     */
    public void takeSnapShot(String bitmapPath, int x, int y, int width, int height) {
        VideoLogUtils.d(TAG, "takeSnapShot start x--y : " + x + "--" + y + "  w- h : " + width + "--" + height);
        if (mMediaPlayer != null) {
            mMediaPlayer.takeSnapShot(bitmapPath, x, y, width, height);
        }
    }

    public List<Integer> getSupportedResolutions() {
        return null;
    }


    /**
     * Asks the player directly, unlike mVideoWidth, which holds the last reported size.
     */
    public int getVideoWidth() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoWidth();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoHeight();
        }
        return 0;
    }

    public void showFrameAtTime(long showTime) {
        if (mMediaPlayer != null) {
            mMediaPlayer.showFrameAtTime(showTime);
        }
    }

    public int getVideoSarNum() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoSarNum();
        }
        return 0;
    }

    public int getVideoSarDen() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoSarDen();
        }
        return 0;
    }

    public RectF getDisplayRect() {
        return ((ITransformView) mRenderView).getDisplayRect();
    }

    /**
     * Sets both mIsCirculatePlay, which onCompletion checks, and looping on the current player.
     * The flag outlives openVideo, but looping is not set again on a newly built player.
     */
    public void setCirculatePlay(boolean looping) {
        Log.d(TAG, "player setLooping: " + looping);
        mIsCirculatePlay = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * 0 without a player; onSurfaceDestroyed treats 0 as no usable PTS.
     */
    public long getRenderedPicturePts() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getRenderedPicturePts();
        }
        return 0;
    }

    /**
     * Copies the whole render view and reports through mGetBitmapCallback.
     */
    public void getVideoBitmap() {
        this.getVideoBitmap((View) mRenderView, this.mGetBitmapCallback);
    }

    public void getVideoBitmap(View videoView, final IRenderView.IGetBitmapCallback callback) {
        this.getVideoBitmap(videoView, 0, 0, videoView.getWidth(), videoView.getHeight(), callback);
    }

    /**
     * The view must be a SurfaceView, or the cast throws ClassCastException. PixelCopy fills a new
     * ARGB_8888 bitmap from the given rect and calls back on the view's handler. A result of
     * PixelCopy.SUCCESS (0) passes true and the bitmap; any other result passes false and null.
     */
    public void getVideoBitmap(final View videoView, int x, int y, int width, int height, final IRenderView.IGetBitmapCallback callback) {
        SurfaceView surfaceView = (SurfaceView) videoView;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        PixelCopy.request(surfaceView, new Rect(x, y, x + width, y + height), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == 0) {
                    if (callback != null) {
                        callback.onGet(true, bitmap);
                    }
                } else if (callback != null) {
                    callback.onGet(false, (Bitmap) null);
                }
            }
        }, surfaceView.getHandler());
    }

    /**
     * Checks the player's size against VideoGeneral's classes in order, 480P = 1 through 8K = 5,
     * and the first match wins. It returns 0 with no player or no match.
     */
    private int getResolution() {
        if (mMediaPlayer == null) {
            return 0;
        }
        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();
        if (VideoGeneral.INSTANCE.is480P(videoWidth, videoHeight)) {
            return 1;
        } else if (VideoGeneral.INSTANCE.is720P(videoHeight, videoWidth)){
            return 2;
        } else if (VideoGeneral.INSTANCE.is1080P(videoHeight, videoWidth)){
            return 3;
        } else if (VideoGeneral.INSTANCE.is4kVideo(videoHeight, videoWidth)) {
            return 4;
        } else if (VideoGeneral.INSTANCE.is8kVideo(videoHeight, videoWidth)) {
            return 5;
        }
        return 0;
    }


    public void setResolution(int resolution) {

    }


    /**
     * false without a player; otherwise the player's own answer.
     */
    public boolean isDvProfile5() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isDvProfile5();
    }

}
