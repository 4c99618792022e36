package com.miui.gallery.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.video.OnSeekBarChangeListener;
import com.miui.gallery.video.VideoConfigManager;
import com.miui.gallery.video.VideoProgressSeekBar;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;

/**
 * The page of a video item: its frame in the photo view, the video view that plays it (given by the pager's
 * adapter when the page is the one shown) and the control bar ({@link VideoProgressSeekBar}, from
 * {@code layout/photo_page_video_item}) over both: the play button plays and pauses, the seek bar follows the
 * position and a drag of it seeks, the mute button mutes all videos ({@link VideoConfigManager}).
 */
public class PhotoPageVideoItem extends PhotoPageItem {
    private final View mControlLayer;
    private final VideoProgressSeekBar mProgressBar;
    private GalleryVideoView mVideoView;
    private boolean mUserSeeking;

    public PhotoPageVideoItem(Context context) {
        super(context);
        mControlLayer = LayoutInflater.from(context).inflate(R.layout.photo_page_video_item, this, false);
        addView(mControlLayer);
        mProgressBar = findProgressBar(mControlLayer);
        mProgressBar.getPlayBtn().setOnClickListener(v -> togglePlay());
        mProgressBar.getMuteBtn().setOnClickListener(v -> {
            VideoConfigManager.getInstance().setVideoMute(!VideoConfigManager.getInstance().isMute());
            applyMute();
            mProgressBar.updateMuteState();
        });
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
                if (mUserSeeking && mVideoView != null) {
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
    }
}
