/*
 * Connects a GalleryVideoView to the player controls, turning play/pause, seek, speed, loop and
 * mute requests into player calls while keeping its own playback flags. bindVideoInfo attaches the
 * player, the state callback and the GalleryState, and close detaches them; most methods do
 * nothing while no player is attached. For slow-motion videos, the part between 20% and 80% of the
 * GalleryState duration is the slow area, where volume drops to 0 and speed goes through
 * getSlowPlaySpeed. justPausePlay and onResume share mPlayAfterResume and mPauseWhileFocusChange
 * to decide whether playback restarts. Mute changes go through mMuteEventTrigger, which updates
 * both the player volume and the GalleryState.
 */
package com.miui.gallery.video.controller;

import android.content.Context;

import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.video.VideoConfigManager;
import com.xiaomi.videocomponent.galleryvideo.MuteEventTrigger;
import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryState;
import com.xiaomi.videocomponent.galleryvideo.widget.controller.ifeaturn.IPlayerControllerPresenter;
import com.xiaomi.videocomponent.galleryvideo.widget.controller.views.ActivityState;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;

@SuppressWarnings("MagicNumber")
public class PlayerControllerPresenter implements IPlayerControllerPresenter {
    public ActivityState mContextState;
    public long mSeekWhenPrepared = 0;
    public Context mContext;
    public GalleryState mGalleryState;
    /**
     * Speed the user picked. Inside the slow area the player gets getSlowPlaySpeed of this value
     * instead, so this field keeps the user-facing speed. close resets it to 1.0.
     */
    public float mCurrentPlaySpeed = 1.0f;
    public boolean mIsPlaying = false;
    public boolean mActivityPaused = false;
    /**
     * Copy of mIsPlaying taken by justPausePlay and read by onResume. onResume does not clear it.
     */
    public boolean mPlayAfterResume = false;
    public boolean mIsPlayerPrepared = false;
    public IPlayerStateCallback mPlayerStateCallback;
    public boolean mIsFromPick = false;
    /**
     * When true, onResume restarts playback. It is cleared at the end of every onResume and by
     * close.
     */
    public boolean mPauseWhileFocusChange = false;

    public boolean mSupportAdjust;
    // 超级慢动作
    public boolean mInSlowArea = false;
    public GalleryVideoView mPlayer;

    /**
     * Set by playerComplete and cleared by startVideo and close. triggerPauseOrPlayEvent reads it
     * to zero the stored seek-bar position before it restarts.
     */
    public boolean mIsPlayComplete;
    /**
     * setSeekBarPosition keeps this at or above 0. The upper limit is the player duration, applied
     * only while a player is attached.
     */
    public int mSeekBarPosition;

    public PlayerControllerPresenter(Context context) {
        mContext = context;
        mContextState = new ActivityState();
        // adjustment is supported on non-pad devices and on foldable devices
        mSupportAdjust = !BaseBuildUtil.isPad() || BaseBuildUtil.isFoldableDevice();
    }

    public void bindVideoInfo(GalleryVideoView player, IPlayerStateCallback playerStateCallback, GalleryState galleryState, long mSeekWhenPrepared, boolean isFromPick) {
        mPlayer = player;
        mPlayerStateCallback = playerStateCallback;
        mGalleryState = galleryState;
        // The parameter has the same name as the field, so the explicit this is what actually
        // stores it.
        this.mSeekWhenPrepared = mSeekWhenPrepared;
        mIsFromPick = isFromPick;
        DefaultLogger.d("VideoPlayerControllerPresenter", "bindVideoInfo");
    }

    public void switchPlaySpeed(float speed) {
        DefaultLogger.d("VideoPlayerControllerPresenter", "switchPlaySpeed " + speed);
        if (mPlayer == null) {
            return;
        }
        // Exact float comparison. Choosing the speed that is already current sends nothing to the
        // player.
        if (speed == mCurrentPlaySpeed) {
            return;
        }
        mCurrentPlaySpeed = speed;
        // 超级慢动作，不修改播放范围，仅调整播放速度
        if (isPlayingSlowVideo() && mGalleryState != null) {
            mPlayer.setPlaySpeed(mGalleryState.getSlowPlaySpeed(mCurrentPlaySpeed));
        } else {
            mPlayer.setPlaySpeed(mCurrentPlaySpeed);
        }
    }


    public void setLoopPlayback(boolean isLoop) {
        DefaultLogger.d("VideoPlayerControllerPresenter", "setLoopPlayback " + isLoop);
        if (mPlayer == null) {
            return;
        }
        mPlayer.setCirculatePlay(isLoop);
    }

    /**
     * Example with a duration of 10000: 12000 becomes 10000, -5 becomes 0, and 4000 is kept. With
     * no player, 12000 is stored as is.
     */
    public void setSeekBarPosition(int millionSeconds) {
        if (millionSeconds < 0) {
            mSeekBarPosition = 0;
        } else if (mPlayer != null && millionSeconds > mPlayer.getDuration()) {
            mSeekBarPosition = mPlayer.getDuration();
        } else {
            mSeekBarPosition = millionSeconds;
        }
    }

    public void triggerPauseOrPlayEvent() {
        DefaultLogger.d("VideoPlayerControllerPresenter", "triggerPauseOrPlayEvent " + mIsPlaying + ", " + getPlayerCurrentPosition());
        if (mIsPlaying) {
            pauseVideo();
        } else {
            // Zeroes the stored seek-bar position after playback has finished. startVideo then
            // clears mIsPlayComplete but does not seek the player.
            if (mIsPlayComplete && mSeekBarPosition > 0) {
                mSeekBarPosition = 0;
            }
            startVideo();
        }
    }

    @Override
    public void triggerMuteEvent() {
        // The mute setting is read before the interface default runs. That earlier value, not a
        // fresh read, decides between openMute and closeMute.
        boolean openMute = VideoConfigManager.getInstance().isMute();
        DefaultLogger.d("VideoPlayerControllerPresenter", "triggerMuteEvent: " + openMute);
        IPlayerControllerPresenter.super.triggerMuteEvent();
        if (openMute) {
            mMuteEventTrigger.openMute();
        } else {
            mMuteEventTrigger.closeMute();
        }
    }

    public void restorePlaySpeed() {
        DefaultLogger.d("VideoPlayerControllerPresenter", "restorePlaySpeed");
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isMute() {
        return VideoConfigManager.getInstance().isMute();
    }

    /**
     * Uses the live player duration first, then the GalleryState duration, and 0 when neither is
     * attached.
     */
    public long getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        }
        return mGalleryState != null ? mGalleryState.getDuration() : 0;
    }

    public GalleryVideoView getPlayer() {
        return mPlayer;
    }

    public long getPlayerCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public void seekTo(long position) {
        if (mPlayer == null) {
            return;
        }
        // Example with a duration of 8000: -300 becomes 0 and 9000 becomes 8000. The int cast
        // comes after clamping, so the value stays within the player's int duration.
        int clampedPosition = (int) Math.max(Math.min(position, mPlayer.getDuration()), 0);
        mPlayer.seekTo(clampedPosition);
    }

    public void accurateSeekTo(long position) {
        if (mPlayer == null) {
            return;
        }
        int clampedPosition = (int) Math.max(Math.min(position, mPlayer.getDuration()), 0);
        // Logs the requested position, not the clamped one that the player receives.
        DefaultLogger.d("VideoPlayerControllerPresenter", "accurateSeekTo: " + position);
        mPlayer.accurateSeekTo(clampedPosition);
    }

    public float getCurPlaySpeed() {
        return mCurrentPlaySpeed;
    }

    public void close(boolean isPlayerRelease) {
        DefaultLogger.d("VideoPlayerControllerPresenter", "onDestroy " + isPlayerRelease + ", mPlayer != null " + (mPlayer != null));
        // When isPlayerRelease is false, the player is only detached and is not closed.
        if (isPlayerRelease && mPlayer != null) {
            mPlayer.close();
        }

        mGalleryState = null;
        mPlayer = null;
        mPlayerStateCallback = null;
        mIsPlayComplete = false;
        mPauseWhileFocusChange = false;
        mCurrentPlaySpeed = 1.0f;
    }

    /**
     * Both bounds are strict. Example with a duration of 10000: the slow area is 2001 to 7999, so
     * position 2000 counts as outside. The bounds use the GalleryState duration, while the
     * position comes from the player.
     */
    public final boolean isPlayingSlowVideo() {
        return mPlayer != null && mGalleryState != null
                && mGalleryState.isSlowVideo()
                && mPlayer.getCurrentPosition() > getPositionByPercent(20)
                && mPlayer.getCurrentPosition() < getPositionByPercent(80);
    }

    public final int getPositionByPercent(int percent) {
        if (mGalleryState == null) {
            return 0;
        }
        // Multiplies before dividing so integer truncation happens only once. Example: a duration
        // of 999 at 20% gives 19980 / 100 = 199.
        return (int) (mGalleryState.getDuration() * percent / 100);
    }

    /**
     * Acts only when slow-area membership differs from the cached mInSlowArea. Repeated calls
     * inside the same region change nothing, including a volume the user has set.
     */
    public void updateSlowVideoSpeed() {
        if (mPlayer == null || mGalleryState == null) {
            return;
        }
        if (!mGalleryState.isSlowVideo()) {
            return;
        }
        boolean isInSlowArea = isPlayingSlowVideo();
        if (mInSlowArea == isInSlowArea) {
            return;
        }
        DefaultLogger.d("VideoPlayerControllerPresenter", "updateSlowVideoSpeed mInSlowArea: " + mInSlowArea);
        mInSlowArea = isInSlowArea;
        if (isInSlowArea) {
            // When muted, the volume is left alone: entering the area does not need to lower it,
            // and leaving does not raise it to 1.
            if (!isMute()) {
                mPlayer.setVolume(0);
            }
            mPlayer.setPlaySpeed(mGalleryState.getSlowPlaySpeed(mCurrentPlaySpeed));
        } else {
            if (!isMute()) {
                mPlayer.setVolume(1);
            }
            mPlayer.setPlaySpeed(mCurrentPlaySpeed);
        }
    }

    public void setPauseStateWhileFocusChange(boolean pause) {
        DefaultLogger.d("VideoPlayerControllerPresenter", "setPauseStateWhileFocusChange " + pause);
        mPauseWhileFocusChange = pause;
    }

    public void pauseVideo() {
        DefaultLogger.d("VideoPlayerControllerPresenter", "pauseVideo");
        if (mPlayer == null) {
            return;
        }
        // The flag is cleared before the callback fires, so listeners that query isPlaying see the
        // new state.
        mIsPlaying = false;
        mPlayer.pause();
        if (mPlayerStateCallback != null) {
            mPlayerStateCallback.onPlayerStateChanged();
        }
    }

    public void startVideo() {
        DefaultLogger.d("VideoPlayerControllerPresenter", "startVideo");
        if (mPlayer == null) {
            DefaultLogger.d("VideoPlayerControllerPresenter", "startVideo mPlayer is null");
            return;
        }
        // Clears completion as well, so a later pause is not treated as the end of the clip.
        mIsPlaying = true;
        mIsPlayComplete = false;
        mPlayer.start();
        if (mPlayerStateCallback != null) {
            mPlayerStateCallback.onPlayerStateChanged();
        }
    }

    public void playerComplete() {
        DefaultLogger.d("VideoPlayerControllerPresenter", "playerComplete");
        // Set before pauseVideo so the state callback already sees isPlayComplete as true.
        mIsPlayComplete = true;
        pauseVideo();
    }

    /**
     * When playback starts right after preparing, openMute always silences the player, whatever
     * the config says. Otherwise triggerMuteEvent applies the configured mute setting.
     */
    public final void updateMuteStateAfterPrepare(boolean shouldStartPlay) {
        if (shouldStartPlay) {
            mMuteEventTrigger.openMute();
        } else {
            triggerMuteEvent();
        }
    }

    /**
     * Unlike pauseVideo, this does not notify mPlayerStateCallback.
     */
    public void justPausePlay() {
        DefaultLogger.d("VideoPlayerControllerPresenter", "justPausePlay");
        mActivityPaused = true;
        // This has to run before mIsPlaying is cleared below; otherwise the saved value would
        // always be false.
        setPlayAfterResume(mIsPlaying);
        if (mPlayer != null) {
            mPlayer.pause();
        }
        mIsPlaying = false;
    }

    public void onResume() {
        DefaultLogger.d("VideoPlayerControllerPresenter", "onResume mPauseWhileFocusChange: " + mPauseWhileFocusChange);
        mActivityPaused = false;
        // Either a pause caused by a focus change or the snapshot taken by justPausePlay restarts
        // playback.
        if (mPauseWhileFocusChange || mPlayAfterResume) {
            startVideo();
        }
        mPauseWhileFocusChange = false;
    }

    public void setPlayAfterResume(boolean playAfterResume) {
        mPlayAfterResume = playAfterResume;
        DefaultLogger.d("VideoPlayerControllerPresenter", "setPlayAfterResume mPlayAfterResume: " + mPlayAfterResume);
    }

    public boolean isPlayAfterResume() {
        return mPlayAfterResume;
    }

    /**
     * Needs both the player and the GalleryState. It marks the player prepared, applies mute, sets
     * the slow-motion window at 20% and 80% of the duration, applies the speed, and finally starts
     * or pauses, which fires the state callback.
     */
    public void playerPrepared(boolean shouldStartPlay) {
        if (mPlayer == null || mGalleryState == null) {
            DefaultLogger.d("VideoPlayerControllerPresenter", "playerPrepared mPlayer or mGalleryState is null");
            return;
        }
        DefaultLogger.d("VideoPlayerControllerPresenter", "playerPrepared isStartPlay: " + shouldStartPlay + ", isSlow:" +  mGalleryState.isSlowVideo() + " mSeekBarPosition = " + mSeekBarPosition);
        mIsPlayerPrepared = true;
        updateMuteStateAfterPrepare(shouldStartPlay);
        if (mGalleryState.isSlowVideo()) {
            mPlayer.setSlowMotionTime(getPositionByPercent(20), getPositionByPercent(80));
            // Uses the cached mInSlowArea instead of recomputing it with isPlayingSlowVideo.
            if (mInSlowArea) {
                if (!isMute()) {
                    mPlayer.setVolume(0);
                }
                mPlayer.setPlaySpeed(mGalleryState.getSlowPlaySpeed(mCurrentPlaySpeed));
            } else {
                if (!isMute()) {
                    mPlayer.setVolume(1);
                }
                mPlayer.setPlaySpeed(mCurrentPlaySpeed);

            }
        } else {
            mPlayer.setPlaySpeed(mCurrentPlaySpeed);
        }

        if (shouldStartPlay) {
            startVideo();
        } else {
            pauseVideo();
        }
    }

    public void playerSeekComplete() {

    }

    public void showFrameAtTime(long showTimeUs) {
        DefaultLogger.d("VideoPlayerControllerPresenter", "showFrameAtTime： " + showTimeUs);
        if (mPlayer != null) {
            mPlayer.showFrameAtTime(showTimeUs);
        }
    }

    public boolean isPlayComplete() {
        return mIsPlayComplete;
    }

    /**
     * openMute acts only when both the player and the GalleryState are attached. closeMute updates
     * the state and the volume independently, and it restores volume 1 only outside the slow area,
     * so that area stays silent.
     */
    public final MuteEventTrigger mMuteEventTrigger = new MuteEventTrigger() {

        @Override
        public void openMute() {
            DefaultLogger.d("VideoPlayerControllerPresenter", "openMute");
            if (mPlayer != null && mGalleryState != null) {
                mPlayer.setVolume(0);
                mGalleryState.setMute(true);
            }
        }

        @Override
        public void closeMute() {
            DefaultLogger.d("VideoPlayerControllerPresenter", "closeMute");
            if (mGalleryState != null) {
                mGalleryState.setMute(false);
            }
            if (mPlayer != null && !isPlayingSlowVideo()) {
                // 超级慢动作定义的静音区间内不可设置volume = 1
                mPlayer.setVolume(1);
            }
        }
    };
}
