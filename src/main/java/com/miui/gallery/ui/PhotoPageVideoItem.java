package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.video.OnSeekBarChangeListener;
import com.miui.gallery.video.VideoConfigManager;
import com.miui.gallery.video.VideoProgressSeekBar;
import com.miui.gallery.video.VideoPlayManager;
import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryState;
import com.xiaomi.videocomponent.player.IMediaPlayer;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;
import com.xiaomi.videocomponent.videoview.IRenderView;

/**
 * The page of a video item: its frame in the photo view, the video view that plays it (given by the pager's
 * adapter when the page is the one shown) and the control bar ({@link VideoProgressSeekBar}, from
 * {@code layout/photo_page_video_item}) over both: the play button plays and pauses, the seek bar follows the
 * position and a drag of it seeks, the mute button mutes all videos ({@link VideoConfigManager}).
 * Once the page's {@link VideoPlayManager} is added ({@link #addPlayManagerAndListener}), the page hands its video
 * view, the item's {@link GalleryState} and the player's events to the manager, whose controller plays it: the play
 * button and a drag go to the manager, and the manager tells the page the play state, subtitles, errors and
 * buffering.
 */
public class PhotoPageVideoItem extends PhotoPageItem {
    private final View mControlLayer;
    private final VideoProgressSeekBar mProgressBar;
    private GalleryVideoView mVideoView;
    private boolean mUserSeeking;
    private VideoPlayManager mPlayManager;
    private onVideoStatusChangeListener mStatusListener;
    private TextView mSubtitleView;
    private TextView mErrorView;
    private ProgressBar mBufferingBar;
    private Matrix mVideoZoomMatrix = new Matrix();
    private final VideoCacheItem mCacheItem = new VideoCacheItem();
    /** Set when the video went on in the system's player: the page lets its own player go. */
    public boolean isJumpToOtherPlayer;

    /** What the page's video manager hears of the page's video view and its player. */
    public interface onVideoStatusChangeListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener,
            IRenderView.IRenderCallback {
        void onGalleryStateChanged(GalleryState galleryState);

        void onVideoViewCreated(GalleryVideoView videoView, boolean isFromPlayIcon);
    }

    /** The page's last position in its video (ms), kept when it stops, so that a player opened later starts there. */
    public static class VideoCacheItem {
        private long mSeekTime;

        public long getSeekTime() {
            return mSeekTime;
        }

        void setSeekTime(long seekTime) {
            mSeekTime = seekTime;
        }
    }

    public PhotoPageVideoItem(Context context) {
        super(context);
        mControlLayer = LayoutInflater.from(context).inflate(R.layout.photo_page_video_item, this, false);
        addView(mControlLayer);
        mProgressBar = findProgressBar(mControlLayer);
        mProgressBar.getPlayBtn().setOnClickListener(v -> {
            if (mPlayManager != null) {
                mPlayManager.clickPauseOrPlayButton();
            } else {
                togglePlay();
            }
        });
        mProgressBar.getMuteBtn().setOnClickListener(v -> {
            if (mPlayManager != null) {
                mPlayManager.switchMute();
                return;
            }
            VideoConfigManager.getInstance().setVideoMute(!VideoConfigManager.getInstance().isMute());
            applyMute();
            mProgressBar.updateMuteState();
        });
    }

    /** The control bar keeps clear of the page's bottom menu, as the system's player is asked to (menu_height). */
    private final View.OnLayoutChangeListener mBottomBarLayoutListener = (v, left, top, right, bottom, oldLeft,
            oldTop, oldRight, oldBottom) -> keepClearOf(bottom - top);

    private void keepClearOf(int bottomBarHeight) {
        mControlLayer.setPadding(0, 0, 0, bottomBarHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View bottomBar = getRootView().findViewWithTag("bottom_bar");
        if (bottomBar != null) {
            keepClearOf(bottomBar.getHeight());
            bottomBar.addOnLayoutChangeListener(mBottomBarLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        View bottomBar = getRootView().findViewWithTag("bottom_bar");
        if (bottomBar != null) {
            bottomBar.removeOnLayoutChangeListener(mBottomBarLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    private static VideoProgressSeekBar findProgressBar(View layer) {
        if (layer instanceof VideoProgressSeekBar) {
            return (VideoProgressSeekBar) layer;
        }
        if (layer instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) layer;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoProgressSeekBar bar = findProgressBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    /** The video view that plays the page's item: the control bar drives it and follows its state. */
    public void bindVideoView(GalleryVideoView videoView) {
        if (mVideoView == videoView) {
            return;
        }
        mVideoView = videoView;
        mProgressBar.reset();
        if (videoView == null) {
            mProgressBar.setOnSeekBarChangeListener(null);
            return;
        }
        mControlLayer.bringToFront();
        applyMute();
        mProgressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (mPlayManager != null) {
                    mPlayManager.updateProgress(progress, mUserSeeking);
                } else if (mUserSeeking && mVideoView != null) {
                    mVideoView.seekTo(progress);
                }
            }

            @Override
            public void onHeightChanged(boolean isFullOffset) {
            }

            @Override
            public void onScrollStateChanged(boolean isOpen) {
                mUserSeeking = isOpen;
            }

            @Override
            public int getCurrentPosition() {
                return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
            }
        });
        if (mStatusListener != null) {
            // The adapter plays the page shown: the manager starts it once it is prepared.
            attachToManager(true);
            return;
        }
        videoView.setOnPreparedListener(mp -> {
            mProgressBar.getSeekBar().setEnabled(true);
            mProgressBar.setTotalDuration(mp.getDuration());
            mProgressBar.updatePlayingState(!videoView.isPauseWhenPrepared(), false);
        });
        videoView.setOnCompletionListener(mp -> mProgressBar.updatePlayingState(false, true));
        if (videoView.isInPlaybackState()) {
            mProgressBar.getSeekBar().setEnabled(true);
            mProgressBar.setTotalDuration(videoView.getDuration());
            mProgressBar.updatePlayingState(videoView.mTargetState == 3 /* playing */, false);
        }
    }

    /** Plays the video when it is paused or done, else pauses it; the control bar shows the new state. */
    public void togglePlay() {
        if (mVideoView == null) {
            return;
        }
        if (mProgressBar.isPlaying()) {
            mVideoView.pause();
            mProgressBar.updatePlayingState(false, false);
        } else {
            if (mProgressBar.isPlayCompleted()) {
                mVideoView.seekTo(0);
            }
            mVideoView.start();
            mProgressBar.updatePlayingState(true, false);
        }
    }

    /** The page's manager and the listener of its video (the manager): the video view shown now goes to them. */
    public void addPlayManagerAndListener(VideoPlayManager manager, onVideoStatusChangeListener listener) {
        mPlayManager = manager;
        mStatusListener = listener;
        if (mVideoView != null && listener != null) {
            attachToManager(true);
        }
    }

    public VideoPlayManager getVideoPlayManager() {
        return mPlayManager;
    }

    /**
     * The manager takes the page's video: the item's state (its file, size and length), then the view, whose
     * player's events it hears from now on.
     */
    private void attachToManager(boolean isFromPlayIcon) {
        GalleryVideoView videoView = mVideoView;
        onVideoStatusChangeListener listener = mStatusListener;
        GalleryState state = makeGalleryState(videoView);
        listener.onGalleryStateChanged(state);
        videoView.setOnPreparedListener(mp -> onManagerVideoPrepared(listener, state, mp, mp.getDuration()));
        videoView.setOnCompletionListener(listener::onCompletion);
        videoView.setOnErrorListener(listener::onError);
        videoView.setOnSeekCompleteListener(listener::onSeekComplete);
        videoView.setOnInfoListener(listener::onInfo);
        listener.onVideoViewCreated(videoView, isFromPlayIcon);
        if (videoView.isInPlaybackState()) {
            // Prepared before the manager took it.
            onManagerVideoPrepared(listener, state, null, videoView.getDuration());
        }
    }

    private void onManagerVideoPrepared(onVideoStatusChangeListener listener, GalleryState state, IMediaPlayer mp, long duration) {
        mProgressBar.getSeekBar().setEnabled(true);
        mProgressBar.setTotalDuration(duration);
        if (state.getDuration() <= 0 && duration > 0) {
            // The item's row had no length: the player's is the state's.
            state.videoInfo.setDuration(duration);
            listener.onGalleryStateChanged(state);
        }
        listener.onPrepared(mp);
        // The player here reports no first frame of its own: the frame is there once it is prepared.
        listener.onInfo(mp, 100001, 0);
    }

    private GalleryState makeGalleryState(GalleryVideoView videoView) {
        GalleryState state = new GalleryState();
        if (videoView.isInPlaybackState()) {
            state.videoInfo.setDuration(videoView.getDuration());
        }
        if (mDataItem != null) {
            state.url = mDataItem.getOriginalPath();
            state.videoPath = mDataItem.getOriginalPath();
            state.title = mDataItem.getTitle();
            state.isSecret = mDataItem.isSecret();
            state.setPlayId(String.valueOf(mDataItem.getKey()));
            if (state.getDuration() <= 0) {
                state.videoInfo.setDuration(mDataItem.getDuration() * 1000L);
            }
            state.videoInfo.setWidth(mDataItem.getWidth());
            state.videoInfo.setHeight(mDataItem.getHeight());
        }
        return state;
    }

    /** The manager's controller changed the play state: the control bar shows it. */
    public void playStateChanged(boolean isPlaying, boolean isPlayComplete) {
        mProgressBar.updatePlayingState(isPlaying, isPlayComplete);
    }

    public boolean isPlaying() {
        return mProgressBar.isPlaying();
    }

    public boolean isPlayComplete() {
        return mProgressBar.isPlayCompleted();
    }

    public VideoProgressSeekBar getSeekBar() {
        return mProgressBar;
    }

    /** The seek bar's position (ms). */
    public int getSeekBarProgress() {
        return mProgressBar.getSeekBar().getProgress();
    }

    public void setSeekBarEnable(boolean enable) {
        mProgressBar.getSeekBar().setEnabled(enable);
    }

    /** The control bar is shown for a video that the page plays itself (not one that went to another player). */
    public boolean isShowSeekbar() {
        return !isJumpToOtherPlayer && mControlLayer.getVisibility() == View.VISIBLE;
    }

    public void updateSeekBarVisibility(boolean visible) {
        mControlLayer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The control bar fades with the page's bars and as the page scrolls away. */
    public void updateSeekBarAlpha(float alpha) {
        mControlLayer.setAlpha(Math.max(0f, Math.min(1f, alpha)));
    }

    public void updateSeekMuteState() {
        applyMute();
        mProgressBar.updateMuteState();
    }

    /** The special-video views (the subtitles) follow the control bar. */
    public void updateSpecialViewVisibility(boolean visible) {
        if (mSubtitleView != null) {
            mSubtitleView.setVisibility(visible && !TextUtils.isEmpty(mSubtitleView.getText()) ? View.VISIBLE : View.GONE);
        }
    }

    /** The subtitle shown now, none when text is empty. */
    public void updateSubtitleView(String text, Typeface typeface) {
        if (mSubtitleView == null) {
            mSubtitleView = addOverlayText(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        mSubtitleView.setTypeface(typeface);
        mSubtitleView.setText(text);
        mSubtitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** The player failed: the page shows why over the frame, and the control bar stops. */
    public void handleError(String errorMessage) {
        if (mErrorView == null) {
            mErrorView = addOverlayText(Gravity.CENTER);
        }
        mErrorView.setText(errorMessage);
        mErrorView.setVisibility(View.VISIBLE);
        mProgressBar.updatePlayingState(false, false);
    }

    public void updateBufferingProgressBar(boolean buffering) {
        if (mBufferingBar == null) {
            if (!buffering) {
                return;
            }
            mBufferingBar = new ProgressBar(getContext());
            addView(mBufferingBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mBufferingBar.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    private TextView addOverlayText(int gravity) {
        TextView view = new TextView(getContext());
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        mControlLayer.bringToFront();
        return view;
    }

    /** The frame under the video: shown when the video view is hidden (showContent), else the video covers it. */
    public void updatePhotoViewContent(boolean showContent) {
        mPhotoView.setVisibility(showContent || mVideoView == null ? View.VISIBLE : View.INVISIBLE);
    }

    /** Whether the page shows a dark cover until a dolby-vision video plays: this page shows the item's frame. */
    public boolean isShowBlackDvCover() {
        return false;
    }

    /** A paused dolby-vision video shows its first frame in place of the cover. */
    public void onPreviewStart() {
        updatePhotoViewContent(false);
    }

    public Matrix getVideoZoomMatrix() {
        return mVideoZoomMatrix;
    }

    public void setVideoZoomMatrix(Matrix matrix) {
        mVideoZoomMatrix = matrix != null ? matrix : new Matrix();
    }

    public VideoCacheItem getCacheItem() {
        return mCacheItem;
    }

    /** The page goes to the background: it keeps its position for a player opened later. */
    public void onPagePause() {
        if (mVideoView != null) {
            mCacheItem.setSeekTime(mVideoView.getCurrentPosition());
        }
    }

    /** The page came back from the system's player: it plays here again. */
    public void reselectAfterBack() {
        isJumpToOtherPlayer = false;
        updateSeekBarVisibility(true);
    }

    /** The page is the one shown: with a video view its manager takes it (from the play button when asked). */
    public void doOnSelected(boolean isSelected, boolean isFromPlayIcon, boolean isAnim) {
        if (isSelected && mVideoView != null && mStatusListener != null) {
            attachToManager(isFromPlayIcon);
        }
    }

    /** The page is no longer the one shown (or its video went to another player): its player stops. */
    public void onUnSelected(boolean isAnim, int delay) {
        onPagePause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
        mProgressBar.updatePlayingState(false, false);
    }

    /** The system's player was installed: the page may hand its video to it again. */
    public void onMiuiVideoInstalled() {
        isJumpToOtherPlayer = false;
    }

    /** The manager lets the page go: the page no longer talks to it. */
    public void destroy() {
        mPlayManager = null;
        mStatusListener = null;
    }

    private void applyMute() {
        if (mVideoView != null) {
            mVideoView.setVolume(VideoConfigManager.getInstance().isMute() ? 0f : 1f);
        }
    }

    public VideoProgressSeekBar getProgressBar() {
        return mProgressBar;
    }

    @Override
    public void release() {
        super.release();
        mProgressBar.release();
        mVideoView = null;
        destroy();
    }
}
