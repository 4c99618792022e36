/*
 * Runs inline video playback on the photo pager. It follows the current page item and owns a
 * PlayerControllerPresenter bound to that page's GalleryVideoView, and it turns player callbacks
 * (prepare, first frame, info, error, completion, surface) into seek bar, subtitle, screen-on and
 * audio-focus updates. Pager callbacks pick the active item through updateItem then settleItem,
 * and they pause and resume around drags through the breakPlay/continuePlay flag pair. Play
 * requests entering doPlayDifferentVideo branch into online, secret or local paths. From there
 * they may hand off to MiPlay or DrariRo casting, or launch an external player whose return is
 * handled by PlayerBroadcastReceiver or onActivityResult. Lifecycle methods register and drop the
 * network, noisy-audio and player-return receivers, and an 8K screenshot overlay maps the zoomed
 * on-screen view to a crop in video pixels.
 */
package com.miui.gallery.video;

import android.accounts.Account;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.adapter.PhotoPageAdapter;
import com.miui.gallery.agreement.AgreementsUtils;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.compat.app.ActivityCompat;
import com.miui.gallery.domain.DeviceFeature;
import com.miui.gallery.miplay.GalleryMiPlayManager;
import com.miui.gallery.miplay.MiplayCirculateStatusListener;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.projection.DrariRoCastClientController;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.PhotoPageItem;
import com.miui.gallery.ui.PhotoPageVideoItem;
import com.miui.gallery.ui.PhotoPagerHelper;
import com.miui.gallery.ui.ProgressDialogFragment;
import com.miui.gallery.ui.photoPage.PhotoPageOrientationManager;
import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;
import com.miui.gallery.ui.photoPage.bars.manager.edit.UpdatableEditorManager;
import com.miui.gallery.ui.photoPage.bars.menuitem.Cast;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.BrightnessProvider;
import com.miui.gallery.util.DialogUtil;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.VideoPlayerCompat;
import com.miui.gallery.util.animator.AnimatorFactory;
import com.miui.gallery.util.animator.ViewGoneAnimatorListener;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.video.controller.IPlayerStateCallback;
import com.miui.gallery.video.controller.PlayerControllerPresenter;
import com.miui.gallery.video.videoscreenshots.customview.ScreenShot8kView;
import com.miui.gallery.widget.ViewPager;
import com.miui.preload.PreloadedAppHelper;
import com.xiaomi.miplay.phoneclientsdk.info.MediaMetaData;
import com.xiaomi.videocomponent.framework.utils.AsyncTaskUtils;
import com.xiaomi.videocomponent.framework.utils.DeviceUtils;
import com.xiaomi.videocomponent.framework.utils.MiuiUtils;
import com.xiaomi.videocomponent.framework.utils.TxtUtils;
import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryState;
import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryVideoInfo;
import com.xiaomi.videocomponent.galleryvideo.utils.GalleryPathUtils;
import com.xiaomi.videocomponent.player.IMediaPlayer;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;
import com.xiaomi.videocomponent.videoview.IRenderView;
import com.xiaomi.videocomponent.videoview.data.VGContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miui.gallery.support.MiuiSdkCompat;

import miuix.core.util.MiuixUIUtils;

/**
 * One instance receives subtitle parsing, audio focus, page-item video status, 8K screenshot
 * events, the screenshot menu click and global mute changes. Most handlers call
 * checkControllerNotValid first and quietly return while no controller, page item or GalleryState
 * is bound.
 */
public class VideoPlayManager extends UpdatableEditorManager implements VideoSubtitleProvider.Listener, AudioManager.OnAudioFocusChangeListener,
        PhotoPageVideoItem.onVideoStatusChangeListener, ScreenShot8kView.ScreenShotEventCallback, MenuItem.OnMenuItemClickListener, VideoConfigManager.onMuteStatusChangedListener {
    private static final String TAG = "VideoPlayManager";

    public final boolean mAutoPlay = false;
    /**
     * Seek target stored by playVideoFromAiSearch before the player is prepared. -1 means none;
     * handlePreparedPlayState applies it only when it is greater than 0 and then resets it to -1.
     */
    public long mAiSeekPosition = -1L;
    /**
     * Set by onFirstFrameShow and cleared by initPlayerController, clearPlayState and
     * onSurfaceDestroyed. State updates, breakPlay and screenshots wait for it.
     */
    public boolean mHasFirstPic;
    /**
     * Limits the unsupported-audio toast in handleDisableAudio to one per controller binding;
     * initPlayerController clears it.
     */
    public boolean mHasNotifyAudioError;

    /**
     * Last ViewPager scroll state from onPageScrollStateChanged; updateSubtitleView does nothing
     * unless it is 0.
     */
    public int mPagerScrollState;
    /**
     * Pager index captured when a drag starts; onPageScrolled compares reported positions with it
     * to tell which neighbour is being revealed.
     */
    public int mDraggingIndex;
    /**
     * The loop flag below and this speed survive item changes and are reapplied in
     * handlePreparedPlayState. onGalleryStateChanged resets them to false and 1.0 when the play id
     * differs.
     */
    public float mPlaySpeed = 1.0f;
    public boolean mIsLoop;
    /**
     * Resume position from an external player return, stored by restoreVideo and applied then
     * zeroed in onPrepared. Any nonzero value triggers seekTo, which ignores negatives such as -1.
     */
    public long mRecordPlayOtherSeekTime;

    /**
     * True while the data set reloads (changeDataLoadStatus). During that window onResume skips
     * resuming the controller and onError swallows errors.
     */
    public boolean mIsDuringContentChange;
    public boolean mIsNetworkReceiverRegistered;
    /**
     * Acts on connectivity changes only while resumed and playing an online item. Losing the
     * network pauses with a toast; moving to a metered network pauses and re-enters
     * doPlayDifferentVideo with the saved online parameters so checkOnlinePlayState runs again.
     */
    public final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) ||
                    mActivity == null || !mActivity.resumed() || mGalleryState == null || mCurrentItem == null) {
                return;
            }
            // only online videos depend on the network
            if (!TextUtils.isEmpty(mCurrentItem.getOriginalPath())) {
                return;
            }

            // no need to check the network when the video is not playing
            if (!isPlaying()) {
                return;
            }

            if (!BaseNetworkUtils.isNetworkConnected()) {
                ToastUtils.makeText(mActivity, R.string.galleryplus_network_connect_check);
                pauseVideo();
            } else if (BaseNetworkUtils.isActiveNetworkMetered()) {
                pauseVideo();
                if (!TextUtils.isEmpty(mUrlOnline)) {
                    doPlayDifferentVideo(mCurrentItem, mUrlOnline, mPostData, mRecordKey, mRecordIv, mSecretUrl);
                } else {
                    DefaultLogger.fd(TAG, "mNetworkReceiver isActiveNetworkMetered mUrlOnline IS NULL");
                }
            }
        }
    };
    /**
     * Once the user confirms the metered-network dialog in checkOnlinePlayState this stays true
     * for the life of the manager, so later online plays skip that prompt.
     */
    public boolean mIsMobileDataPrompted;

    /**
     * Mode last passed to buildIntentAndPlayVideo. PlayerBroadcastReceiver and the edit checks
     * read it after the external player returns; mode 3 comes from mEditSubtitleCallback.
     */
    public int mVideoPlayMode;
    /**
     * Set by PlayerBroadcastReceiver after it has restored state, so onActivityResult does not run
     * resetVideoState a second time. Cleared when a new-player launch succeeds and after each
     * activity result.
     */
    public boolean mPlayerResultHandled;

    public boolean mIsPrepared;
    /**
     * Request to start playback once prepared. onVideoViewCreated (play-icon tap) and
     * playVideoFromAiSearch change it only while it is false, and updateViewsAfterStateChanged
     * clears it once playback is seen running.
     */
    public boolean mIsPlayAfterPrepared;

    public boolean mIsActionBarShowing;
    /**
     * Marks that breakPlay paused a running video. continuePlay restarts only when it is set and
     * always clears it, so pauses the user made are not undone.
     */
    public boolean mIsPlayingActionStart = false;
    public boolean mIsDuringPageAnim;

    public boolean mIsPauseAfterFirstFrame;

    public final GalleryMiPlayManager mMiPlayManager = GalleryMiPlayManager.getInstance() ;
    /**
     * Cleared on each onResume and set when a circulation starts preparing or fails. While set,
     * isMiPlayCirculate returns false, so the next play does not try MiPlay again.
     */
    public boolean mMiPlayCirculateHandled;
    public MiplayCirculateStatusListener mCirculateStatusListener;
    public MediaMetaData mMiPlayMetaData;
    /**
     * Initialises mMiPlayManager on the work handler, off the main thread. onResume removes any
     * queued copy before posting, so at most one is pending.
     */
    public final Runnable mMiPlayInitRunnable = () -> {
        if (!mMiPlayManager.hasInit()) {
            mMiPlayManager.init();
        }
    };

    public VideoSubtitleProvider mSubtitleProvider;
    /**
     * Parsed subtitles for mCurrentItem and their typeface. onSubtitleParsed fills them and
     * clearPlayState drops them.
     */
    public List<VideoSubtitleProvider.SubtitleItem> mSubtitleItems;
    public Typeface mSubtitleTypeface;
    public Cast.ProjectionManager mProjectManager;

    public GalleryState mGalleryState;
    public BaseDataItem mCurrentItem;
    public PhotoPageVideoItem mVideoPageItem;
    public GalleryVideoView mVideoView;
    public IRenderView.ISurfaceHolder mHolder;
    public PlayerControllerPresenter mController;

    public long mTotalDuration;

    public PreloadedAppHelper.PackageInstallObserver mPlayerInstallObserver;
    public PlayerInstaller mPlayerInstaller;
    public PlayerBroadcastReceiver mPlayerReceiver;
    public LocalMediaStateReceiver mLocalMediaStateReceiver;

    /**
     * The four callbacks route special-type enter taps to clickSpecialVideoEnterView with modes 3,
     * 4, 1 and 2. The mode travels to the external player and decides later handling; for example,
     * releaseInternalPlayer is skipped for modes 1 and 2.
     */
    public PhotoPageFragment.SpecialTypeManager.Callback mEditSubtitleCallback = new PhotoPageFragment.SpecialTypeManager.Callback() {
        @Override
        public void onRecognized(BaseDataItem dataItem, boolean isRecognized) {
            // A recognized item starts asynchronous subtitle parsing. The result comes back
            // through onSubtitleParsed, which discards it if the current item has changed
            // meanwhile.
            if (isRecognized && dataItem != null) {
                mSubtitleProvider.request(dataItem.getOriginalPath());
            }
        }

        @Override
        public void onEnterClick(BaseDataItem dataItem) {
            // restore screen orientation before jumping to the video player page
            if (mOrientationController != null) {
                mOrientationController.noteRestoreOrientation();
            }
            // Mode 3 is matched later in PlayerBroadcastReceiver, which calls
            // tryRestoreOrientation instead of applying the orientation the player reports.
            clickSpecialVideoEnterView(dataItem, 3);
        }
    };

    public PhotoPageFragment.SpecialTypeManager.Callback mViewTagsCallback = new PhotoPageFragment.SpecialTypeManager.Callback() {
        @Override
        public void onRecognized(BaseDataItem dataItem, boolean isRecognized) {
        }

        @Override
        public void onEnterClick(BaseDataItem dataItem) {
            clickSpecialVideoEnterView(dataItem, 4);
        }
    };

    public PhotoPageFragment.SpecialTypeManager.Callback mSlowMotionCallback = new PhotoPageFragment.SpecialTypeManager.Callback() {
        @Override
        public void onRecognized(BaseDataItem dataItem, boolean isRecognized) {
        }

        @Override
        public void onEnterClick(BaseDataItem dataItem) {
            clickSpecialVideoEnterView(dataItem, 1);
        }
    };

    public PhotoPageFragment.SpecialTypeManager.Callback mSuperSlowMotionCallback = new PhotoPageFragment.SpecialTypeManager.Callback() {
        @Override
        public void onRecognized(BaseDataItem dataItem, boolean isRecognized) {
        }

        @Override
        public void onEnterClick(BaseDataItem dataItem) {
            clickSpecialVideoEnterView(dataItem, 2);
        }
    };
    /**
     * Last play parameters, kept so mNetworkReceiver can replay an online play. clearPlayParams
     * resets them whenever the play state is cleared.
     */
    public String mUrlOnline = "";
    public String mPostData = "";
    public String mSecretUrl = "";
    public byte[] mRecordKey;
    public byte[] mRecordIv;
    /**
     * Scratch array reused by getScale to read the zoom matrix; index 0 holds the Matrix X scale.
     */
    public float[] values = new float[9];
    public AudioManager mAudioManager;
    public AudioFocusRequest mFocusRequest;
    public boolean mIsRtl;
    public PhotoPagerHelper mPagerHelper;
    public PhotoPageAdapter mAdapter;
    public PhotoPageOrientationManager.IPhotoPageOrientationManagerController mOrientationController;
    public ViewPager mPager;
    /**
     * Non-empty while a screenshot save is pending. sureScreenShot refuses to start another until
     * the save callback or onScreenShotTimeout clears it.
     */
    public String mSavePath;
    public ScreenShot8kView mScreenShot8kView;

    /**
     * Collects the pager collaborators from the fragment. With no fragment it returns early and
     * leaves them null.
     */
    public VideoPlayManager(IDataProvider provider, PhotoPageFragment fragment, PhotoPageFragment.SpecialTypeManager specialTypeManager) {
        super(provider, fragment);
        DefaultLogger.fd(TAG, "VideoPlayManager create fragment: " + (fragment != null));
        if (mFragment == null) {
            return;
        }

        // Layout direction is read once here and not refreshed elsewhere in this class;
        // shouldHandleScroll and calculateIndices depend on it.
        mIsRtl = mActivity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        mSubtitleProvider = new VideoSubtitleProvider(this);

        mPagerHelper = mFragment.getPagerHelper();
        mAdapter = mFragment.getAdapter();
        mOrientationController = mFragment.getOrientationController();
        mPager = mFragment.getPager();

        if (specialTypeManager != null) {
            initSpecialVideoEnterCallback(specialTypeManager);
        }

        // If the fragment is already resumed, its lifecycle callbacks have already passed. onStart
        // and onResume therefore run here to register the receivers and resume the controller.
        if (isFragmentResumed()) {
            onStart();
            onResume();
        }

        // Paired with removeMuteListener in onDestroy.
        VideoConfigManager.getInstance().addMuteListener(this);
    }

    public void setSpecialTypeManager(PhotoPageFragment.SpecialTypeManager specialTypeManager) {
        if (specialTypeManager != null) {
            initSpecialVideoEnterCallback(specialTypeManager);
        }
    }

    /**
     * Called around data reloads; the flag gates onResume and onError.
     */
    public void changeDataLoadStatus(boolean isLoading) {
        DefaultLogger.fd(TAG, "onContentChanged isLoading: " + isLoading);
        mIsDuringContentChange = isLoading;
    }

    @Override
    public boolean shouldInsertMediaStore() {
        return true;
    }

    /**
     * When the player is prepared it seeks at once, and it starts playback if a frame is shown and
     * nothing is playing. Otherwise it stores the position and the auto-play wish for
     * handlePreparedPlayState. Example: seekTime 8000 before prepare leaves mAiSeekPosition at
     * 8000, which is later passed to mController.seekTo.
     */
    public void playVideoFromAiSearch(long seekTime, boolean isAutoPlay) {
        DefaultLogger.i(TAG, "playVideoFromAiSearch seekTime: " + seekTime + ", isPrepared: " + mIsPrepared
                + ", hasFirstFrame: " + mHasFirstPic + ", isPause: " + mIsPauseAfterFirstFrame);
        if (mIsPrepared) {
            seekTo(seekTime, false);
            if (hasFirstFrame() && !isPlaying()) {
                startVideo();
            }
        } else {
            // Only raises the flag; isAutoPlay false does not cancel a pending play-icon request.
            if (!mIsPlayAfterPrepared) {
                mIsPlayAfterPrepared = isAutoPlay;
            }
            mAiSeekPosition = seekTime;
        }
    }

    public void onStart() {
    }

    /**
     * MiPlay init and receiver registration happen before the guards, so they run even when
     * playback itself is not resumed.
     */
    public void onResume() {
        mMiPlayCirculateHandled = false;
        ThreadManager.getWorkHandler().removeCallbacks(mMiPlayInitRunnable);
        ThreadManager.getWorkHandler().post(mMiPlayInitRunnable);

        // Both register methods check their own state, so repeated onResume calls do not register
        // twice.
        registerNetworkReceiver();
        registerMediaSessionReceiver();
        if (checkControllerNotValid("onResume")) {
            return;
        }
        if (isSlippingOrSlipped()) {
            DefaultLogger.w(TAG, "onResume return isSlippingOrSlipped");
            return;
        }
        if (isProjectionConnected()) {
            DefaultLogger.w(TAG, "onResume return isProjectionConnected");
            return;
        }

        // No resume while the data set is reloading.
        if (mIsDuringContentChange) {
            DefaultLogger.fd(TAG, "onResume mIsDuringContentChange = true");
            return;
        }
        mController.onResume();
    }

    /**
     * Mirrors onResume. It drops screen-on and audio focus, unregisters both receivers, and pauses
     * with justPausePlay without closing the controller.
     */
    public void onPause() {
        if (mVideoPageItem != null) {
            mVideoPageItem.onPagePause();
        }
        setKeepScreenOn(false);
        requestAudioFocus(false);

        unRegisterNetworkReceiver();
        unRegisterMediaSessionReceiver();
        if (mController != null) {
            mController.justPausePlay();
        }
    }

    public void onStop() {
        VideoPlayHelper.updateVideoScene(false);
    }

    /**
     * Tears down after the base class: it cancels pending MiPlay init, stops mute callbacks, and
     * releases the subtitles and the page item. It also drops the player-return receiver, detaches
     * the install observer and ends any cast session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadManager.getWorkHandler().removeCallbacks(mMiPlayInitRunnable);
        VideoConfigManager.getInstance().removeMuteListener(this);
        mSubtitleProvider.release();
        releaseVideoItem();
        unregisterPlayerReceiver();
        if (mPlayerInstaller != null) {
            mPlayerInstaller.setInstallObserver(null);
        }
        releaseCastConnection();
    }

    /**
     * Registers callbacks for special-type codes depending on player capabilities, always passing
     * 2 as the last argument. The edit-subtitle and slow-motion codes need
     * isSupportNewVideoPlayer, while the view-tags code needs only its own check.
     */
    public final void initSpecialVideoEnterCallback(PhotoPageFragment.SpecialTypeManager specialTypeManager) {
        if (specialTypeManager == null) {
            return;
        }

        if (VideoPlayerCompat.isVideoPlayerSupportViewTags()) {
            specialTypeManager.addTypeCallback(1016, mViewTagsCallback, 2);
        }

        if (VideoPlayerCompat.isSupportNewVideoPlayer()) {
            if (VideoPlayerCompat.isVideoPlayerSupportEditSubtitle()) {
                specialTypeManager.addTypeCallback(1015, mEditSubtitleCallback, 2);
            }

            // These two codes share mSlowMotionCallback. Codes 1054 and 1005 always map to
            // mSuperSlowMotionCallback under the new player; the others need the matching
            // frame-rate check.
            specialTypeManager.addTypeCallback(1003, mSlowMotionCallback, 2);
            specialTypeManager.addTypeCallback(1004, mSlowMotionCallback, 2);

            if (VideoPlayerCompat.isVideoPlayerSupportEdit480FPS()) {
                specialTypeManager.addTypeCallback(1053, mSuperSlowMotionCallback, 2);
                specialTypeManager.addTypeCallback(1027, mSuperSlowMotionCallback, 2);
            }
            specialTypeManager.addTypeCallback(1054, mSuperSlowMotionCallback, 2);
            specialTypeManager.addTypeCallback(1005, mSuperSlowMotionCallback, 2);
            if (VideoPlayerCompat.isVideoPlayerSupportEdit1920FPS()) {
                specialTypeManager.addTypeCallback(1028, mSuperSlowMotionCallback, 2);
                specialTypeManager.addTypeCallback(1055, mSuperSlowMotionCallback, 2);
            }
            if (VideoPlayerCompat.isVideoPlayerSupportEdit3840FPS()) {
                specialTypeManager.addTypeCallback(1057, mSuperSlowMotionCallback, 2);
                specialTypeManager.addTypeCallback(1056, mSuperSlowMotionCallback, 2);
            }
        }
    }

    /**
     * Needs mVideoView and mGalleryState to be set. It reuses an existing controller and rebinds
     * it, and it resets the first-frame and audio-error flags for the new binding.
     */
    public final void initPlayerController() {
        DefaultLogger.fd(TAG, "initPlayerController: " + mGalleryState.getUrl());
        mHasFirstPic = false;
        mHasNotifyAudioError = false;

        // The view pauses after prepare, so handlePreparedPlayState decides whether to start.
        mVideoView.setPauseWhenPrepared(true);
        View renderView = mVideoView.getRenderView();
        // For a SurfaceView renderer, setZOrderMediaOverlay places its surface above other surface
        // views in the window while staying behind the window itself.
        if (renderView instanceof SurfaceView) {
            ((SurfaceView) renderView).setZOrderMediaOverlay(true);
        }

        if (mController == null) {
            mController = new PlayerControllerPresenter(mActivity);
        }
        // Every controller state change funnels into updateViewsAfterStateChanged.
        mController.bindVideoInfo(mVideoView, new IPlayerStateCallback() {
            @Override
            public void onPlayerStateChanged() {
                updateViewsAfterStateChanged();
            }
        }, mGalleryState, 0L, mDataProvider.getFieldData().isFromPick);
    }

    /**
     * Copies the seek bar position into the controller before toggling, so playback continues
     * where the user dragged. It then tracks whether the result is playing or paused.
     */
    public void clickPauseOrPlayButton() {
        if (checkControllerNotValid("clickPauseOrPlayButton")) {
            return;
        }
        DefaultLogger.w(TAG, "clickPauseOrPlayButton");
        mController.setSeekBarPosition(mVideoPageItem.getSeekBarProgress());
        mController.triggerPauseOrPlayEvent();
        Map<String, Object> map = TrackReportUtil.getPhotoPageParams(mCurrentItem, "403.11.15.1.46046");
        map.put("element_name", mController.isPlaying() ? "play" : "pause");
        TrackController.trackClick(map);
    }

    /**
     * Mirrors controller state into the page item, but only after the first frame and only when
     * the playing or complete state differs from what the item shows. This avoids repeating
     * screen-on, scene and audio-focus work on every callback.
     */
    public void updateViewsAfterStateChanged() {
        if (!mHasFirstPic) {
            DefaultLogger.w(TAG, "updateViewsAfterStateChanged mHasFirstPic is false");
            return;
        }
        if (checkControllerNotValid("updateViewsAfterStateChanged")) {
            return;
        }
        boolean isPlaying = mController.isPlaying();
        // Once playback is seen running, the pending play-after-prepare request has been honoured.
        if (isPlaying && mIsPlayAfterPrepared) {
            mIsPlayAfterPrepared = false;
        }
        boolean isPlayComplete = mController.isPlayComplete();
        if (isPlaying == mVideoPageItem.isPlaying() && isPlayComplete == mVideoPageItem.isPlayComplete()) {
            return;
        }

        DefaultLogger.w(TAG, "updateViewsAfterStateChanged isPlaying: " + isPlaying + ", isPlayComplete: " + isPlayComplete);
        setKeepScreenOn(isPlaying);
        VideoPlayHelper.updateVideoScene(isPlaying);
        // request focus before updating the current item.
        if (isPlaying) {
            requestAudioFocus(true);
        }
        mVideoPageItem.playStateChanged(isPlaying, isPlayComplete);
    }

    public boolean isVideoViewCreated() {
        return mVideoView != null && mController != null;
    }

    public boolean hasFirstFrame() {
        return mHasFirstPic;
    }

    /**
     * A cover is needed whenever the fragment is not resumed or no frame has rendered yet.
     */
    public boolean isNeedShowCover() {
        return !isFragmentResumed() || !mHasFirstPic;
    }

    public final boolean isVideo360() {
        return mGalleryState != null && mGalleryState.isVideo360();
    }

    /**
     * True only for an 8K item opened from the camera; playLocalOrJumpPlayer sends such items to
     * the external player.
     */
    public final boolean isFromCamera8KVideo() {
        return mVideoPageItem != null && mDataProvider != null &&
                mDataProvider.getFieldData() != null && mVideoPageItem.getDataItem() != null
                && mVideoPageItem.getDataItem().is8KVideo() &&
                mDataProvider.getFieldData().isFromCamera;
    }

    /**
     * An item with no local original path counts as online; a missing page item or data item gives
     * false.
     */
    public final boolean isOnlineVideo() {
        if (mVideoPageItem == null) {
            return false;
        }
        BaseDataItem data = mVideoPageItem.getDataItem();
        if (data != null) {
            return TextUtils.isEmpty(data.getOriginalPath());
        }
        return false;
    }

    public final boolean isFragmentResumed() {
        return mFragment != null && mFragment.isResumed();
    }

    public boolean isSlippingOrSlipped() {
        return mFragment != null && mFragment.isSlippingOrSlipped();
    }

    public boolean isPlaying() {
        if (checkControllerNotValid("isPlaying")) {
            return false;
        }
        return mController.isPlaying();
    }

    public boolean isMobileDataPrompted() {
        return mIsMobileDataPrompted;
    }

    public void setMobileDataPrompted() {
        mIsMobileDataPrompted = true;
    }

    public void pauseVideo() {
        if (checkControllerNotValid("pauseVideo")) {
            return;
        }
        mController.pauseVideo();
    }

    /**
     * Flips the shared mute flag in VideoConfigManager and reads it back, so the tracked value is
     * the state after the change.
     */
    public void switchMute() {
        DefaultLogger.fd(TAG, "switchMute");
        VideoConfigManager.getInstance().setVideoMute(!VideoConfigManager.getInstance().isMute());
        boolean isMute = VideoConfigManager.getInstance().isMute();
        Map<String, Object> map = TrackReportUtil.getPhotoPageParams(mCurrentItem, "403.11.15.1.46047");
        map.put("element_name", isMute ? "mute" : "unmute");
        TrackController.trackClick(map);
    }

    /**
     * Unmutes only when muted, going through switchMute so the change is tracked.
     */
    public void closeMute() {
        if (VideoConfigManager.getInstance().isMute()) {
            switchMute();
        }
    }

    /**
     * Pushes the mute state into the controller and refreshes the mute display on every active
     * video page, not only the current one.
     */
    @Override
    public void onMuteStatusChanged(boolean isMute) {
        DefaultLogger.fd(TAG, "onMuteStatusChanged isMute: " + isMute);
        if (mController != null) {
            mController.triggerMuteEvent();
        }
        updateActiveMuteState();
    }

    /**
     * Walks the pager's active items by native index and updates only PhotoPageVideoItem entries.
     * With no helper or no active items nothing happens.
     */
    public void updateActiveMuteState() {
        if (mPagerHelper == null || mPagerHelper.getActiveItemCount() <= 0) {
            return;
        }
        for (int i = 0; i < mPagerHelper.getActiveItemCount(); i++) {
            PhotoPageItem item = mPagerHelper.getItemByNativeIndex(i);
            if (item == null || !(item instanceof PhotoPageVideoItem)) {
                continue;
            }
            PhotoPageVideoItem photoPageVideoItem = (PhotoPageVideoItem) item;
            photoPageVideoItem.updateSeekMuteState();
        }
    }

    /**
     * Moves the subtitles and, when triggerSeek is set, the picture to a drag position clamped to
     * [0, mTotalDuration]. Nothing happens before the duration is known or for negative progress.
     * Example: duration 10000 and progress 12000 give position 10000.
     */
    public void updateProgress(long progress, boolean triggerSeek) {
        long position = Math.max(0, Math.min(mTotalDuration, progress));
        if (mTotalDuration > 0 && progress >= 0) {
            updateSubtitleView(position);
            if (checkControllerNotValid("showFrameAtPosition")) {
                return;
            }
            mController.updateSlowVideoSpeed();
            if (!triggerSeek) {
                return;
            }

            // Local videos at a nonzero position preview a frame with showFrameAtTime; online
            // videos and position 0 use a real seek.
            if (position != 0 && !isOnlineVideo()) {
                mController.showFrameAtTime(position);
            } else {
                mController.seekTo(position);
            }
        }
    }

    /**
     * Uses the same clamp and guards as updateProgress; slowSeek chooses accurateSeekTo over the
     * plain seek.
     */
    public void seekTo(long progress, boolean slowSeek) {
        long position = Math.max(0, Math.min(mTotalDuration, progress));
        if (mTotalDuration > 0 && progress >= 0) {
            updateSubtitleView(position);
            if (checkControllerNotValid("seekTo")) {
                return;
            }
            if (slowSeek) {
                mController.accurateSeekTo(position);
            } else {
                mController.seekTo(position);
            }
        }
    }

    /**
     * Refuses to start while the page is slipping or a projection is connected, so the phone does
     * not play alongside the cast.
     */
    public void startVideo() {
        if (checkControllerNotValid("startVideoAtTime")) {
            return;
        }
        if (isSlippingOrSlipped()) {
            DefaultLogger.w(TAG, "startVideo return isSlippingOrSlipped");
            return;
        }
        if (isProjectionConnected()) {
            DefaultLogger.w(TAG, "startVideo return isProjectionConnected");
            return;
        }
        mController.startVideo();
    }

    /**
     * Falls back from the cached duration to the controller, then to the data item multiplied by
     * 1000L, and returns 0 when none is available.
     */
    public long getDuration() {
        if (mTotalDuration > 0) {
            return mTotalDuration;
        }

        if (mController != null) {
            return mController.getDuration();
        }

        if (mCurrentItem != null) {
            return mCurrentItem.getDuration() * 1000L;
        }

        return 0;
    }

    public long getCurrentPosition() {
        if (mController != null) {
            return mController.getPlayerCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns null for a finishing or destroyed activity, so callers can treat null as unusable.
     */
    public FragmentActivity getActivity() {
        if (mFragment != null && mFragment.getActivity() != null &&
                !mFragment.getActivity().isFinishing() && !mFragment.getActivity().isDestroyed()) {
            return mFragment.getActivity();
        }
        return null;
    }

    @Override
    public void screenShotEnd() {

    }

    /**
     * Common guard: returns true, logging the operation name, when the controller, page item or
     * GalleryState is missing, checked in that order.
     */
    public boolean checkControllerNotValid(String operate) {
        if (mController == null) {
            DefaultLogger.i(TAG, operate + " mController IS NULL");
            return true;
        }

        if (mVideoPageItem == null) {
            DefaultLogger.i(TAG, operate + " mVideoPageItem IS NULL");
            return true;
        }

        if (mGalleryState == null) {
            DefaultLogger.i(TAG, operate + " mGalleryState IS NULL");
            return true;
        }

        return false;
    }

    /**
     * Pauses only if the video is currently playing.
     */
    public void doExit() {
        if (checkControllerNotValid("doExit")) {
            return;
        }
        if (mController.isPlaying()) {
            mController.pauseVideo();
        }
    }

    /**
     * Accepted only when the list is non-empty and the path still equals the current item's
     * original path, so a late result for an earlier item is dropped.
     */
    @Override
    public void onSubtitleParsed(String path, List<VideoSubtitleProvider.SubtitleItem> subtitleItems, Typeface tf) {
        if (mCurrentItem != null && BaseMiscUtil.isValid(subtitleItems) && TextUtils.equals(path, mCurrentItem.getOriginalPath())) {
            mSubtitleItems = subtitleItems;
            mSubtitleTypeface = tf;
            updateSubtitleView();
        }
    }

    /**
     * Uses the seek bar progress as the current position, or 0 when there is no page item.
     */
    public final void updateSubtitleView() {
        if (mVideoPageItem != null) {
            updateSubtitleView(mVideoPageItem.getSeekBarProgress());
        } else {
            updateSubtitleView(0L);
        }
    }

    /**
     * Shows the subtitle active at the given position. An empty list changes nothing, and when no
     * subtitle is active it passes null text.
     */
    public final void updateSubtitleView(long currentPosition) {
        // only update while the pager is idle
        if (mPagerScrollState != 0) {
            return;
        }
        if (mCurrentItem != null && mVideoPageItem != null && mCurrentItem.isSupportSubtitle()) {
            if (BaseMiscUtil.isValid(mSubtitleItems)) {
                VideoSubtitleProvider.SubtitleItem item = VideoSubtitleProvider.findActiveSubtitle(mSubtitleItems, currentPosition);
                String text = item == null ? null : item.getText();
                mVideoPageItem.updateSubtitleView(text, mSubtitleTypeface);
            }
        }
    }

    /**
     * Switches the tracked item. The same item is a no-op; any other item first tears down the
     * play state. The new item is kept only if it is a video shown by a PhotoPageVideoItem;
     * otherwise both fields become null.
     */
    public void updateItem(BaseDataItem item) {
        if (mCurrentItem != null && mCurrentItem.equals(item)) {
            return;
        }

        clearPlayState();

        PhotoPageItem pageItem = mPagerHelper.getCurrentItem();
        boolean valid = item != null && item.isVideo() && pageItem instanceof PhotoPageVideoItem;
        if (valid) {
            mCurrentItem = item;
            mVideoPageItem = (PhotoPageVideoItem) pageItem;
        } else {
            DefaultLogger.d(TAG, "updateItem not valid videoItem: " + (pageItem instanceof PhotoPageVideoItem));
            mCurrentItem = null;
            mVideoPageItem = null;
        }
    }

    /**
     * Runs once the pager is idle. It tells the menu manager whether a video with a seek bar is
     * showing and attaches this manager as the page item's play manager and listener. Each Trace
     * section is ended on every path, including the early return.
     */
    public void settleItem() {
        DefaultLogger.d(TAG, "item settleItem");
        Trace.beginSection("dismiss");
        if (mCurrentItem == null || mVideoPageItem == null) {
            mFragment.mMenuManager.onVideoCreated(false, mCurrentItem);
            setKeepScreenOn(false);
            Trace.endSection();
            return;
        }
        mFragment.mMenuManager.onVideoCreated(mVideoPageItem.isShowSeekbar(), mCurrentItem);
        Trace.endSection();

        Trace.beginSection("prepare");
        mVideoPageItem.updateSeekBarAlpha(1.0f);
        mVideoPageItem.addPlayManagerAndListener(this, this);
        Trace.endSection();

        Trace.beginSection("update");
        updateSubtitleView();
        Trace.endSection();
    }

    /**
     * Resets per-item playback: it closes and drops the controller, clears the subtitles, state,
     * holder and play parameters, and leaves the video scene.
     */
    public final void clearPlayState() {
        mSubtitleItems = null;
        mSubtitleTypeface = null;
        mGalleryState = null;
        mHolder = null;
        mIsPrepared = false;
        mHasFirstPic = false;
        mTotalDuration = 0;
        if (mController != null) {
            mController.close(false);
            mController = null;
        }
        clearPlayParams();
        VideoPlayHelper.updateVideoScene(false);
    }

    /**
     * Destroys the page item and closes the controller with true, then clearPlayState resets
     * everything else.
     */
    public final void releaseVideoItem() {
        DefaultLogger.d(TAG, "releaseVideoItem");
        if (mVideoPageItem != null) {
            mVideoPageItem.destroy();
        }
        if (mController != null) {
            mController.close(true);
        }
        clearPlayState();
    }

    /**
     * After a configuration change the page item may have lost its manager, so it is re-attached
     * here.
     */
    public void onConfigurationChanged(Configuration config) {
        if (checkControllerNotValid("onConfigurationChanged")) {
            return;
        }
        PhotoPageVideoItem photoPageVideoItem = getCurrentItem();
        if (photoPageVideoItem != null && photoPageVideoItem.getVideoPlayManager() == null) {
            photoPageVideoItem.addPlayManagerAndListener(VideoPlayManager.this, VideoPlayManager.this);
            DefaultLogger.d(TAG, "onConfigurationChanged  addPlayManagerAndListener");
        }
        DefaultLogger.fd(TAG, "onConfigurationChanged mIsPauseAfterFirstFrame: " + mIsPauseAfterFirstFrame);
    }

    @Override
    public String getTargetPackageName() {
        return VideoPlayerCompat.getMiuiVideoPackageName();
    }

    public void onActionBarVisibilityChanged(boolean isShowing) {
        mIsActionBarShowing = isShowing;
    }

    /**
     * Fades the seek bar together with the action bar. Below 0.99 a running video is paused
     * through breakPlay; at full alpha it resumes if breakPlay paused it.
     */
    public void onActionBarAlphaChanged(float progress) {
        if (mActivity != null && mActivity.resumed() && mVideoPageItem != null) {
            mVideoPageItem.updateSeekBarAlpha(progress);
        }

        if (progress < 0.99f) {
            if (mController != null && mController.isPlaying()) {
                DefaultLogger.d(TAG, "onActionBarAlphaChanged breakPlay");
                breakPlay();
            }
        } else {
            if (mController != null && !mController.isPlaying()) {
                continuePlay();
            }
        }
    }

    public void setDuringEnterOrExitAnim(boolean isDuringEnterExitAnim) {
        mIsDuringPageAnim = isDuringEnterExitAnim;
    }

    /**
     * Returns the pager's current item only when it is a PhotoPageVideoItem, and logs otherwise.
     */
    public PhotoPageVideoItem getCurrentItem() {
        if (mPagerHelper != null) {
            PhotoPageItem item = mPagerHelper.getCurrentItem();
            if (item instanceof PhotoPageVideoItem) {
                return (PhotoPageVideoItem) item;
            }
        }
        DefaultLogger.w(TAG, "current PhotoPageVideoItem is null");
        return null;
    }

    /**
     * Fades the seek bars of the page being left and the page being revealed during a drag. Scroll
     * events for pages other than the dragged page or its accepted neighbour are ignored.
     */
    public void onPageScrolled(int position, float offset) {
        int correctPosition = mPagerHelper.getCorrectPosition(position, mIsRtl);
        if (!shouldHandleScroll(correctPosition)) {
            return;
        }

        // In left-to-right layout, a position different from mDraggingIndex means the previous
        // page is coming in. Example: dragging from page 3 back to page 2 reports position 2, so
        // scrollLeft is true and the offset is mirrored.
        boolean scrollLeft = mDraggingIndex != correctPosition;
        float productOfAbnormalCujo = calculateOffset(scrollLeft, offset);
        handleBreakPlayIfNeeded(productOfAbnormalCujo);

        // Without RTL, leftIndex always equals mDraggingIndex; rightIndex is the page before it
        // and nextIndex the page after it.
        int leftIndex = calculateIndices(correctPosition, scrollLeft, mIsRtl)[0];
        int rightIndex = calculateIndices(correctPosition, scrollLeft, mIsRtl)[1];
        int nextIndex = calculateIndices(correctPosition, scrollLeft, mIsRtl)[2];

        PhotoPageVideoItem anchorVideoItem = getVideoItemByPos(leftIndex);
        // The buffer item is the neighbour being revealed: the previous page when scrollLeft is
        // true, otherwise the next one.
        PhotoPageVideoItem bufferVideoItem = scrollLeft ? getVideoItemByPos(rightIndex) : getVideoItemByPos(nextIndex);
        updateItemsAlpha(anchorVideoItem, bufferVideoItem, productOfAbnormalCujo);
    }

    /**
     * Accepts the dragged page itself or, depending on layout direction, the neighbour on the side
     * that the pager reports positions for.
     */
    public final boolean shouldHandleScroll(int correctPosition) {
        return mDraggingIndex == correctPosition ||
                (mIsRtl ? mDraggingIndex + 1 == correctPosition : mDraggingIndex - 1 == correctPosition);
    }

    /**
     * Normalises the offset so it grows from 0 to 1 as the drag moves away from the start page.
     * Example: a raw 0.9 toward the previous page gives 0.1.
     */
    public final float calculateOffset(boolean scrollLeft, float offset) {
        return scrollLeft ? 1 - offset : offset;
    }

    /**
     * A drag that starts on the first or last page pauses only after it passes 0.05 of a page;
     * middle pages already paused when the drag began.
     */
    public final void handleBreakPlayIfNeeded(float offset) {
        if (offset > 0.05f &&
                (mDraggingIndex == 0 || mDraggingIndex == getTotalCount() - 1)) {
            breakPlay();
        }
    }

    /**
     * Returns {leftIndex, rightIndex, nextIndex}. Example without RTL: position 4 with scrollLeft
     * true gives {5, 4, 6}.
     */
    public final int[] calculateIndices(int correctPosition, boolean scrollLeft, boolean isRtl) {
        int leftIndex = scrollLeft ? correctPosition + 1 : correctPosition;
        int rightIndex = isRtl ? leftIndex + 1 : leftIndex - 1;
        int nextIndex = isRtl ? leftIndex - 1 : leftIndex + 1;
        return new int[]{leftIndex, rightIndex, nextIndex};
    }

    /**
     * The anchor fades out over the first half of the drag and the buffer fades in over the second
     * half. Example: offset 0.3 gives 0.4 and 0; offset 0.8 gives 0 and 0.6.
     */
    public final void updateItemsAlpha(PhotoPageVideoItem anchorVideoItem,
                                  PhotoPageVideoItem bufferVideoItem,
                                  float offset) {
        float offsetLeft = 1 - Math.min(0.5f, offset) / 0.5f;
        float offsetRight = (Math.max(0.5f, offset) - 0.5f) / 0.5f;
        if (anchorVideoItem != null) {
            anchorVideoItem.updateSeekBarAlpha(offsetLeft);
        }
        if (bufferVideoItem != null) {
            bufferVideoItem.updateSeekBarAlpha(offsetRight);
        }
    }

    /**
     * Casts only when the adapter reports a video at that position, relying on the helper holding
     * a PhotoPageVideoItem for video data.
     */
    public final PhotoPageVideoItem getVideoItemByPos(int pos) {
        BaseDataItem item = mAdapter.getDataItem(pos);
        if (item != null && item.isVideo()) {
            return (PhotoPageVideoItem) mPagerHelper.getItem(pos);
        }
        return null;
    }

    public final int getTotalCount() {
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getCount();
    }

    /**
     * The state is stored first, then nothing else happens without a current item. Idle settles
     * the item and resumes an interrupted play. A drag from a middle page pauses at once, while
     * drags on edge pages are left to handleBreakPlayIfNeeded.
     */
    public void onPageScrollStateChanged(int state) {
        mPagerScrollState = state;
        BaseDataItem item = mCurrentItem;
        if (null == item) {
            return;
        }
        // 0: idle, 1: dragging
        if (state == 0) {
            DefaultLogger.d(TAG, "onPageScrollIdle");
            settleItem();
            continuePlay();
        } else if (state == 1) {
            mDraggingIndex = mPager.getCurrentItem();
            if (mDraggingIndex > 0 && mDraggingIndex < getTotalCount() - 1) {
                breakPlay();
            }
        }
    }

    /**
     * The flag keeps register and unregister paired; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public final void registerNetworkReceiver() {
        if (mActivity != null && !mIsNetworkReceiverRegistered) {
            mActivity.registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            mIsNetworkReceiverRegistered = true;
        }
    }

    public final void unRegisterNetworkReceiver() {
        if (mActivity != null && mIsNetworkReceiverRegistered) {
            mActivity.unregisterReceiver(mNetworkReceiver);
            mIsNetworkReceiverRegistered = false;
        }
    }

    /**
     * Sets the window's keep-screen-on flag on the main thread. The checks are repeated inside the
     * posted task because the activity may be gone by the time it runs.
     */
    public final void setKeepScreenOn(final boolean keepOn) {
        if (mFragment == null || mFragment.getActivity() == null || mFragment.getActivity().getWindow() == null) {
            return;
        }
        ThreadManager.getMainHandler().post(() -> {
            if (mFragment == null || mFragment.getActivity() == null || mFragment.getActivity().getWindow() == null) {
                return;
            }

            mFragment.getActivity().getWindow().getDecorView().setKeepScreenOn(keepOn);
        });
    }

    /**
     * Before sharing without system share support, play is interrupted and the video view hidden;
     * onMenuActionEnd reverses both. The loop and speed menus pass their choice as a string in
     * extra.
     */
    public void onMenuActionStart(int action, String extra) {
        DefaultLogger.d(TAG, "onMenuActionStart: " + extra);
        switch (action) {
            case R.id.action_send:
                if (!BaseBuildUtil.isSupportSystemShare()) {
                    breakPlay();
                    hideVideoView();
                }
                break;
            case R.id.action_video_loop:
                clickLoopMenu(extra);
                break;
            case R.id.action_video_multiple:
                clickPlaySpeed(extra);
                break;
            default:
                break;
        }
    }

    /**
     * Snapshot of the current loop and speed choices for the menu.
     */
    public VideoPlayLoopAndMultipleState getVideoPlayLoopAndMultipleState() {
        return new VideoPlayLoopAndMultipleState(mIsLoop, mPlaySpeed);
    }

    /**
     * Opens the screenshot overlay and tracks the resolution as width x height, for example
     * 7680x4320. The size comes from the data item or, without one, from GalleryState. The click
     * is always consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        PhotoPageVideoItem currentItem = getCurrentItem();
        if (currentItem != null) {
            showScreenShotView();
            BaseDataItem dataItem = currentItem.getDataItem();
            Map<String, Object> map = TrackReportUtil.getPhotoPageParams(currentItem.getDataItem(), "403.11.5.1.46052");
            if (dataItem != null) {
                map.put("value", String.format(Locale.US, "%dx%d", dataItem.getWidth(), dataItem.getHeight()));
            } else {
                if (mGalleryState != null) {
                    map.put("value", String.format(Locale.US, "%dx%d", mGalleryState.getVideoWidth(), mGalleryState.getVideoHeight()));
                }
            }
            TrackController.trackClick(map);
        }
        return true;
    }

    public void onMenuActionEnd(int action, String extra) {
        DefaultLogger.d(TAG, "onMenuActionEnd: " + extra);
        switch (action) {
            case R.id.action_send:
                if (!BaseBuildUtil.isSupportSystemShare()) {
                    continuePlay();
                    showVideoView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pauses only a video that has rendered a frame and is playing, and records that so
     * continuePlay can restart it.
     */
    public final void breakPlay() {
        if (mHasFirstPic && isPlaying()) {
            mIsPlayingActionStart = true;
            pauseVideo();
        }
    }

    /**
     * Acts only in multi-window mode, where the page switches to photo content and the video view
     * is gone; showVideoView undoes this.
     */
    public final void hideVideoView() {
        if (!MiuixUIUtils.isInMultiWindowMode(mFragment.getActivity())) {
            return;
        }
        PhotoPageVideoItem photoPageVideoItem = getCurrentItem();
        if (photoPageVideoItem != null) {
            photoPageVideoItem.updatePhotoViewContent(true);
            if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
                mVideoView.setVisibility(View.GONE);
            }
        } else {
            DefaultLogger.e(TAG, "current photo page video item is null, return");
        }
    }

    public final void showVideoView() {
        if (!MiuixUIUtils.isInMultiWindowMode(mFragment.getActivity())) {
            return;
        }
        if (mVideoView != null && mVideoView.getVisibility() != View.VISIBLE) {
            mVideoView.setVisibility(View.VISIBLE);
            PhotoPageVideoItem photoPageVideoItem = getCurrentItem();
            if (photoPageVideoItem != null) {
                photoPageVideoItem.updatePhotoViewContent(false);
            } else {
                DefaultLogger.e(TAG, "current photo page video item is null, return");
            }
        } else {
            DefaultLogger.e(TAG, "showVideoView : video view is null , return");
        }
    }

    /**
     * Restarts only what breakPlay paused, and clears the flag in every case.
     */
    public final void continuePlay() {
        if (!isPlaying() && mIsPlayingActionStart) {
            startVideo();
        }
        mIsPlayingActionStart = false;
    }

    /**
     * An extra of "true" enables looping and any other string disables it. The choice is kept even
     * without a controller and is reapplied after prepare.
     */
    public final void clickLoopMenu(String extra) {
        mIsLoop = TextUtils.equals("true", extra);
        if (checkControllerNotValid("setLoopPlayback")) {
            return;
        }
        mController.setLoopPlayback(mIsLoop);
    }

    /**
     * Parses strings such as "1.25x" and clamps them to [0.5, 1.5]: "2.0x" gives 1.5 and "0.25x"
     * gives 0.5. Values without a dot, such as "1x", are ignored, and unparsable numbers are only
     * logged.
     */
    public final void clickPlaySpeed(String extra) {
        if (!TextUtils.isEmpty(extra) && extra.contains(".")) {
            try {
                float playSpeed = Float.parseFloat(extra.replace("x", ""));
                mPlaySpeed = playSpeed < 0.5f ? 0.5f : playSpeed;
                mPlaySpeed = mPlaySpeed > 1.5f ? 1.5f : mPlaySpeed;
                if (checkControllerNotValid("switchPlaySpeed")) {
                    return;
                }
                mController.switchPlaySpeed(mPlaySpeed);
            } catch (NumberFormatException e) {
                DefaultLogger.e(TAG, "Invalid play speed format: " + extra);
            }
        }
    }

    /**
     * Fetches the projection manager lazily from the fragment; it stays null until the fragment
     * provides one.
     */
    public final void checkProjectionManager() {
        if (mProjectManager == null && mFragment != null) {
            mProjectManager = mFragment.getProjectManager();
        }
    }

    public final void checkMiPlayManager() {
        if (mMiPlayManager != null && !mMiPlayManager.hasInit()) {
            mMiPlayManager.init();
        }
    }

    /**
     * Looks up the projection manager before checking the connection.
     */
    public boolean isProjectionConnected() {
        checkProjectionManager();
        return mProjectManager != null && mProjectManager.isConnected();
    }

    /**
     * True only while no circulation has been handled since the last onResume and the MiPlay
     * manager reports its condition as met.
     */
    public boolean isMiPlayCirculate() {
        checkMiPlayManager();
        DefaultLogger.w("PhotoPageFragment", "isMiPlayCirculate circulated handled: " + mMiPlayCirculateHandled);
        return !mMiPlayCirculateHandled && mMiPlayManager.checkMiplayCondition();
    }

    /**
     * Tries to play on a TV and returns true when the phone should not play. MiPlay circulation is
     * tried first, then a connected DrariRo cast; false means the phone plays the item.
     */
    public final boolean doPlayVideoInTV(BaseDataItem item, String urlOnline, String postData, byte[] recordKey, byte[] recordIv) {
        checkMiPlayManager();
        DefaultLogger.w("PhotoPageFragment", "circulated handled: " + mMiPlayCirculateHandled);
        // if tv support miplay, miplay use first pri
        if (isMiPlayCirculate()) {
            DefaultLogger.w(TAG, "doMiPlayCirculate");
            doMiPlayCirculate(item, urlOnline, postData, recordKey, recordIv);
            return true;
        }

        // With a DrariRo cast connected, the in-page player is paused and the cast activity takes
        // over. A DrariRo session carried over MiPlay instead stops the show and plays on the
        // phone.
        if (DrariRoCastClientController.getInstance() != null && DrariRoCastClientController.getInstance().isConnected()) {
            if (DrariRoCastClientController.getInstance().isDrariRoByMiPlay()) {
                DefaultLogger.w(TAG, "DrariRoCastClientController isDrariRoByMiPlay stop circulate");
                stopPhotoShow();
                return false;  // video play in phone
            }
            DefaultLogger.w(TAG, "DrariRoCastClientController is connect then play video");
            if (!DrariRoCastClientController.getInstance().hasInit()) {
                DrariRoCastClientController.getInstance().initDrariRoCastClient();
            }
            pauseVideo();
            IntentUtil.goToProjectVideoActivity(mActivity, item);
            return true; // video play in tv, and didn't jump to video player page
        }

        // With no connection but a known DrariRo device, any photo show is stopped and false is
        // returned, so the video plays on the phone.
        if (DrariRoCastClientController.getInstance().hasDrariRoDevice()) {
            stopPhotoShow();
            DefaultLogger.w(TAG, "DrariRoCastClientController hasDrariRoDevice stop circulate");
        }
        return false;
    }

    /**
     * Stops video and photo show on the DrariRo controller and any MiPlay session the projection
     * manager holds.
     */
    public final void stopPhotoShow() {
        DrariRoCastClientController.getInstance().stopVideoPlay();
        DrariRoCastClientController.getInstance().stopPhotoShow();
        if (mProjectManager != null) {
            mProjectManager.stopMiPlay();
        }
    }

    /**
     * Called from onDestroy. It cancels pending init, stops any connected MiPlay and DrariRo
     * sessions and unregisters the circulation listener.
     */
    public final void releaseCastConnection() {
        ThreadManager.getWorkHandler().removeCallbacks(mMiPlayInitRunnable);
        if (mProjectManager != null && mProjectManager.isMiPlayConnected()) {
            mProjectManager.stopMiPlay();
        }
        if (DrariRoCastClientController.getInstance() != null && DrariRoCastClientController.getInstance().isConnected()) {
            DrariRoCastClientController.getInstance().stopTvCast();
            DrariRoCastClientController.getInstance().release();
        }

        if (mMiPlayManager != null) {
            mCirculateStatusListener = null;
            mMiPlayManager.registerMiplayCirculateStatusListener(null);
        }
    }

    /**
     * Hands the item to MiPlay with the current duration and position. The listener is created on
     * the first call and registered on every call.
     */
    public final void doMiPlayCirculate(BaseDataItem item, String urlOnline, String postData, byte[] recordKey, byte[] recordIv) {
        if (mCirculateStatusListener == null) {
            mCirculateStatusListener = new MiplayCirculateStatusListener() {
                @Override
                public void onCirculatePreparing(MediaMetaData mediaMetaData) {
                    DefaultLogger.w(TAG, "Miplay circulate prepare, show loding dialog");
                    // Marks the circulation as handled and keeps the metadata for
                    // onCirculateStart, which opens the control activity with it.
                    mMiPlayCirculateHandled = true;
                    mMiPlayMetaData = mediaMetaData;
                    showCirculatingDialog();
                }

                @Override
                public void onCirculateStart() {
                    DefaultLogger.w(TAG, "Miplay circulate start");
                    pauseVideo();
                    hideCirculatingDialog();
                    IntentUtil.goToMipalyControlActivity(mActivity, mMiPlayMetaData);
                }

                @Override
                public void onCirculateFailed() {
                    // Setting the flag first makes the posted retry skip MiPlay circulation.
                    mMiPlayCirculateHandled = true;
                    DefaultLogger.w(TAG, "Miplay circulate failed");
                    ToastUtils.makeText(GalleryApp.sGetAndroidContext(), ResourceUtils.getString(R.string.miplay_circulate_failed));
                    hideCirculatingDialog();
                    ThreadManager.getMainHandler().post(
                            () -> doPlayDifferentVideo(item, urlOnline, postData, recordKey, recordIv, null));
                }

                // When mirroring resumes, the photo show is stopped and the current page's display
                // path is pushed to the projection.
                @Override
                public void onMirrorResumed() {
                    DefaultLogger.w(TAG, "mirror resume, refresh tv");
                    checkProjectionManager();
                    if (mPagerHelper != null && mPagerHelper.getCurrentItem() != null && mProjectManager != null) {
                        BaseDataItem item = mPagerHelper.getCurrentItem().getDataItem();
                        if (item != null) {
                            mProjectManager.stopPhotoShow();
                            mProjectManager.onMirrorResume(item.getPathDisplayBetter());
                        }
                    }
                }
            };
        }
        mMiPlayManager.registerMiplayCirculateStatusListener(mCirculateStatusListener);
        mMiPlayManager.play(item, mTotalDuration, getCurrentPosition());
    }

    public ProgressDialogFragment mCirculatingDialog;

    /**
     * Shows a non-cancelable progress dialog; showAllowingStateLoss lets it appear even after the
     * activity has saved its state.
     */
    public final void showCirculatingDialog() {
        if (mActivity == null) {
            return;
        }
        mCirculatingDialog = new ProgressDialogFragment();
        mCirculatingDialog.setIndeterminate(false);
        mCirculatingDialog.setMessage(ResourceUtils.getString(R.string.miplay_circulating_msg));
        mCirculatingDialog.setCancelable(false);
        mCirculatingDialog.showAllowingStateLoss(mActivity.getSupportFragmentManager(), TAG);
    }

    public final void hideCirculatingDialog() {
        if (mCirculatingDialog != null) {
            mCirculatingDialog.dismissSafely();
        }
    }

    /**
     * Called from clearPlayState, so a new item never inherits the previous online URL or keys.
     */
    public void clearPlayParams() {
        mUrlOnline = "";
        mPostData = "";
        mRecordKey = null;
        mRecordIv = null;
    }

    /**
     * Entry point for play requests. Parameters are stored before dispatch so mNetworkReceiver can
     * replay them. A non-empty online URL wins, then a secret item with a secret URL, and
     * otherwise the local file plays.
     */
    public void doPlayDifferentVideo(BaseDataItem item, String urlOnline, String postData,
                                     byte[] recordKey, byte[] recordIv, String secretUrl) {
        if (!canExecutePlay(item)) return;

        mUrlOnline = urlOnline;
        mPostData = postData;
        mRecordKey = recordKey;
        mRecordIv = recordIv;

        if (!TextUtils.isEmpty(urlOnline)) {
            handleOnlinePlay(item, urlOnline, postData, recordKey, recordIv);
        } else if (item.isSecret() && !TextUtils.isEmpty(secretUrl)) {
            handleSecretPlay(item, secretUrl, postData, recordKey, recordIv);
        } else {
            handleLocalPlay(item, urlOnline, postData, recordKey, recordIv);
        }
    }

    /**
     * Always closes the menu popup first. It then refuses during enter or exit animations, for a
     * null item, or while the current page is slipped.
     */
    public final boolean canExecutePlay(BaseDataItem item) {
        if (mFragment != null) {
            mFragment.closeMenuPop();
        }

        if (mIsDuringPageAnim || item == null) {
            DefaultLogger.w(TAG, "playVideo return mIsDuringPageAnim: " + mIsDuringPageAnim + ", " + (item == null));
            return false;
        }

        if (mDataProvider != null && mDataProvider.getFieldData().mCurrent.isSlipped) {
            DefaultLogger.w(TAG, "pre playVideo enter share, return");
            return false;
        }

        return true;
    }

    /**
     * With a projection connected, only an info dialog is shown and nothing plays. Otherwise the
     * networking agreement must be accepted; an acceptance given later in the agreement dialog
     * continues to checkOnlinePlayState.
     */
    public final void handleOnlinePlay(BaseDataItem item, String urlOnline, String postData, byte[] recordKey, byte[] recordIv) {
        DefaultLogger.fd(TAG, "online play");
        if (isProjectionConnected()) {
            showOnlineProjectionDialog();
        } else {
            Uri uri = Uri.parse(urlOnline);
            if (!AgreementsUtils.isNetworkingAgreementAccepted()) {
                DefaultLogger.fd(TAG, "cta not allow, cannot play online video");
                AgreementsUtils.showNetworkingAgreement(mActivity, (isAccepted) -> {
                    if (isAccepted) {
                        DefaultLogger.d(TAG, "cta allow, checkOnlinePlayState now");
                        checkOnlinePlayState(item, uri, postData, recordKey, recordIv);
                    }
                });
            } else {
                DefaultLogger.fd(TAG, "cta already allow, checkOnlinePlayState now");
                checkOnlinePlayState(item, uri, postData, recordKey, recordIv);
            }
        }
    }

    /**
     * Needs a secret item with a local path and a secret URL. It plays from the secret URL and
     * passes isSecret as true.
     */
    public final void handleSecretPlay(BaseDataItem item, String secretUrl, String postData, byte[] recordKey, byte[] recordIv) {
        if (item == null || TextUtils.isEmpty(item.getOriginalPath()) || !item.isSecret() || TextUtils.isEmpty(secretUrl)) {
            DefaultLogger.w(TAG, "play secret video path is null, return");
            return;
        }

        playLocalOrJumpPlayer(item, Uri.parse(secretUrl), postData, recordKey, recordIv, true);
    }

    /**
     * Plays the local file. Non-secret items first try a TV when a projection or MiPlay
     * circulation is available, and the phone plays only if that attempt returns false.
     */
    public final void handleLocalPlay(BaseDataItem item, String urlOnline, String postData, byte[] recordKey, byte[] recordIv) {
        if (TextUtils.isEmpty(item.getOriginalPath())) {
            DefaultLogger.w(TAG, "play local video path is null, return");
            return;
        }

        Uri uri = Uri.fromFile(new File(item.getOriginalPath()));
        boolean isPlayingInTV = false;
        if (!item.isSecret() && (isProjectionConnected() || isMiPlayCirculate())) {
            isPlayingInTV = doPlayVideoInTV(item, urlOnline, postData, recordKey, recordIv);
        }
        if (!isPlayingInTV) {
            playLocalOrJumpPlayer(item, uri, postData, recordKey, recordIv, item.isSecret());
        }
    }

    public final boolean isActivityNotValid() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * Shows the projection-failure info dialog unless the activity is finishing or destroyed.
     */
    public void showOnlineProjectionDialog() {
        if (isActivityNotValid()) {
            DefaultLogger.w(TAG, "showOnlineProjectionDialog activity not valid");
            return;
        }
        DefaultLogger.w(TAG, "showOnlineProjectionDialog");
        DialogUtil.showInfoDialog(mActivity, ResourceUtils.getString(R.string.video_projection_fail_msg),
                ResourceUtils.getString(R.string.video_projection_fail_title), R.string.tap_share_download_finish_dialog_confirm,
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * Without a network, a dialog offers Wi-Fi settings. On a metered network the first play asks
     * for confirmation, and confirming records the prompt so later plays go straight through.
     */
    public final void checkOnlinePlayState(BaseDataItem item, Uri uri, String postData,
                                      byte[] recordKey, byte[] recordIv) {
        if (isActivityNotValid()) {
            DefaultLogger.w(TAG, "checkOnlinePlayState activity not valid");
            return;
        }

        if (!BaseNetworkUtils.isNetworkConnected()) {
            DefaultLogger.d(TAG, "checkOnlinePlayState, isNetworkConnected false");
            DialogUtil.showInfoDialog(mActivity, ResourceUtils.getString(R.string.galleryplus_network_connect_confirm),
                    ResourceUtils.getString(R.string.galleryplus_network_error), R.string.galleryplus_check_network, R.string.cancel,
                    (dialog, which) -> mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)),
                    (dialog, which) -> dialog.dismiss());
        } else {
            if (!mIsMobileDataPrompted && BaseNetworkUtils.isActiveNetworkMetered()) {
                DefaultLogger.d(TAG, "checkOnlinePlayState, connect wifi false");
                DialogUtil.showInfoDialog(mActivity, ResourceUtils.getString(R.string.error_no_wifi_msg),
                        ResourceUtils.getString(R.string.error_no_wifi_tip), R.string.ok, R.string.cancel,
                        (dialog, which) -> {
                            setMobileDataPrompted();
                            playLocalOrJumpPlayer(item, uri, postData, recordKey, recordIv, item.isSecret());
                        }, (dialog, which) -> dialog.dismiss());
            } else {
                playLocalOrJumpPlayer(item, uri, postData, recordKey, recordIv, item.isSecret());
            }
        }
    }

    /**
     * 360 videos and camera 8K videos open the external player in mode 0; all others toggle the
     * inline player. Tracking runs either way, with "online" meaning the item has no local path.
     */
    public final void playLocalOrJumpPlayer(BaseDataItem item, Uri uri, String postData,
                                       byte[] recordKey, byte[] recordIv, boolean isSecret) {
        boolean isVideo360 = isVideo360();
        boolean isJumpToPlayer = isVideo360 || isFromCamera8KVideo();
        if (isJumpToPlayer) {
            DefaultLogger.w(TAG, "jumpToVideoPlayer play video360 or camera 8K");
            jumpToVideoPlayer(item, uri, postData, recordKey, recordIv, isSecret, 0);
        } else {
            DefaultLogger.w(TAG, "play in photo page");
            clickPauseOrPlayButton();
        }
        trackPlayVideo(item, isVideo360, TextUtils.isEmpty(item.getOriginalPath()));
    }

    public final void jumpToVideoPlayer(BaseDataItem item, Uri uri, String postData, byte[] recordKey, byte[] recordIv, boolean isSecret, int mode) {
        if (buildIntentAndPlayVideo(item, uri, postData, recordKey, recordIv, isSecret, mode)) {
            return;
        }

        // If the player could not be launched, an install is tried. The observer is built for each
        // request and relaunches only when the fragment is resumed and still on the same item.
        mPlayerInstallObserver = (packageName, returnCode, msg, extras) -> {
            onMiuiVideoInstalled();
            if (isFragmentResumed() && getCurrentItem() != null
                    && item.equals(getCurrentItem().getDataItem())) {
                buildIntentAndPlayVideo(item, uri, postData, recordKey, recordIv, isSecret, mode);
            }
        };
        if (mPlayerInstaller == null) {
            mPlayerInstaller = new PlayerInstaller();
        }
        mPlayerInstaller.setInstallObserver(mPlayerInstallObserver);
        // If no install can be started, it falls back to IntentUtil.playVideoViaView with the
        // item's MIME type.
        if (!mPlayerInstaller.install()) {
            IntentUtil.playVideoViaView(mActivity, uri, item.getMimeType());
        }
    }

    /**
     * Starts a player install and forwards the result to the observer on the main thread. The
     * observer is held only weakly, so the mPlayerInstallObserver field is what keeps it
     * reachable.
     */
    public static class PlayerInstaller {
        public WeakReference<PreloadedAppHelper.PackageInstallObserver> mObserver;

        public PlayerInstaller setInstallObserver(PreloadedAppHelper.PackageInstallObserver observer) {
            mObserver = new WeakReference<>(observer);
            return this;
        }

        public PreloadedAppHelper.PackageInstallObserver getInstallObserver() {
            return mObserver != null ? mObserver.get() : null;
        }

        /**
         * Returns what tryInstallVideoPlayer returns. The result callback runs later and is
         * dropped if the observer was collected or set to null.
         */
        public boolean install() {
            return VideoPlayerCompat.tryInstallVideoPlayer((packageName, returnCode, msg, extras) -> {
                ThreadManager.getMainHandler().post(() -> {
                    PreloadedAppHelper.PackageInstallObserver observer = getInstallObserver();
                    if (observer != null) {
                        observer.onPackageInstalled(packageName, returnCode, msg, extras);
                    }
                });
            });
        }
    }

    /**
     * Tracks a play start. For non-360 videos it reports only when the controller is playing or
     * absent, because clickPauseOrPlayButton may have paused instead of playing.
     */
    public final void trackPlayVideo(BaseDataItem item, boolean isVideo360, boolean isOnline) {
        if (item == null) {
            return;
        }

        if (!isVideo360 && mController != null && !mController.isPlaying()) {
            return;
        }

        Map<String, Object> map = TrackReportUtil.getPhotoPageParams(item, "403.11.4.1.15785");
        if (isVideo360) {
            map.put("type", "360");
        } else if (isOnline) {
            map.put("type", "online");
        } else {
            map.put("type", "local");
        }
        map.put("value", String.format(Locale.US, "%dx%d", item.getWidth(), item.getHeight()));
        map.put("duration", item.getDuration());
        map.put("size", item.getSize());
        map.put("is_auto", String.valueOf(false));
        TrackController.trackClick(map);
    }

    /**
     * Builds the name handed to the player: the title plus extension when both exist, otherwise
     * the file name of the original path. An empty path returns the title unchanged. Example:
     * title "clip" and a path ending "a.mp4" give "clip.mp4".
     */
    public final String getDisplayName(BaseDataItem item, String path) {
        String displayName = item.getTitle();
        if (!TextUtils.isEmpty(path)) {
            String extension = null;
            // unencrypted secret videos keep the extension in the probed secret file name
            if (CloudUtils.SecretAlbumUtils.isUnencryptedVideoByPath(path)) {
                Account account = AccountCache.getAccount();
                if (account != null && !TextUtils.isEmpty(account.name)) {
                    String secretFileName = CloudUtils.SecretAlbumUtils.probeSecretFileName(BaseFileUtils.getFileName(path), account.name);
                    if (!TextUtils.isEmpty(secretFileName)) {
                        extension = BaseFileUtils.getExtension(secretFileName);
                    }
                }
            }
            // Falls back to the path's own extension when no secret file name was probed.
            if (TextUtils.isEmpty(extension)) {
                extension = BaseFileUtils.getExtension(path);
            }
            displayName = !TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(extension)
                    ? item.getTitle() + "." + extension : BaseFileUtils.getFileName(item.getOriginalPath());
        }
        return displayName;
    }

    /**
     * Builds the player parameters, launches through IntentUtil.playViaMiVideo and returns whether
     * the launch succeeded. On success it stops MiPlay and, except for modes 1 and 2, releases the
     * inline player.
     */
    public final boolean buildIntentAndPlayVideo(BaseDataItem item, Uri uri, String postData,
                                            byte[] recordKey, byte[] recordIv, boolean isSecret, int mode) {
        DefaultLogger.fd(TAG, "start play video, path: %s, uri: %s", item.getOriginalPath(), uri);
        mVideoPlayMode = mode;

        Intent startIntent = mActivity.getIntent();
        // Forwards the launching intent's StartActivityWhenLocked extra, which is false when
        // absent.
        boolean startActivityWhenLocked = startIntent != null && startIntent.getBooleanExtra("StartActivityWhenLocked", false);
        int currentScreenOrientation = (mOrientationController != null) ? mOrientationController.getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        Boolean isOrientationWasLocked = null;
        // Edit modes pass null for the lock state. Otherwise the lock counts as set when
        // orientation is locked or the activity is in a freeform window.
        if (!IntentUtil.isActionVideoEdit(mode)) {
            isOrientationWasLocked = ((mOrientationController != null && mOrientationController.isOrientationLocked()) || ActivityCompat.isInFreeFormWindow(mActivity));
        }
        String displayName = getDisplayName(item, item.getOriginalPath());
        Bundle playerParams = new Bundle();
        // Page style is 1 for pick flows and 0 otherwise.
        playerParams.putInt("com.miui.mediaviewer.video_player_page_style", mDataProvider.getFieldData().isFromPick ? 1 : 0);
        if (!TextUtils.isEmpty(displayName)) {
            playerParams.putString("com.miui.video.extra.display_name", displayName);
        }
        // Only http and https URIs get a preview path.
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            playerParams.putString("com.miui.video.extra.preview_path", item.getPathDisplayBetter());
        }

        boolean isSupportNewVideoPlayer = VideoPlayerCompat.isSupportNewVideoPlayer();
        // For the old player the action bar is hidden here and only the from-place flag is sent;
        // the new player gets the full parameter set.
        if (isSupportNewVideoPlayer) {
            prepareParamsNewPlayer(item, playerParams, mode);
        } else {
            mFragment.setActionBarVisible(false, true);
            playerParams.putInt("com.miui.video.extra.from.place", mDataProvider.getFieldData().isFromCamera ? 1 : 0);
        }

        // Items under the trash album are launched with the same flag as secret items.
        boolean isFromTrashBin = !TextUtils.isEmpty(item.getOriginalPath()) && item.getOriginalPath().contains(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM);
        // Passed as executeMiplayAfterAnim: true when circulation was already handled or MiPlay
        // has not been initialised.
        boolean executeMiplayAfterAnim = mMiPlayCirculateHandled || (mMiPlayManager != null && !mMiPlayManager.hasInit());

        boolean locadIntent = IntentUtil.playViaMiVideo(mActivity, uri, postData, recordKey, recordIv,
                item.getMimeType(), isSupportNewVideoPlayer, startActivityWhenLocked,
                currentScreenOrientation, isOrientationWasLocked, isSecret || isFromTrashBin, executeMiplayAfterAnim, playerParams, mode);

        // A failed launch puts back the orientation lock saved above. isOrientationWasLocked is
        // non-null here because edit modes are excluded.
        if (!IntentUtil.isActionVideoEdit(mVideoPlayMode) && !locadIntent && mOrientationController != null) {
            mOrientationController.setOrientationLocked(isOrientationWasLocked);
        }

        // The return receiver and the editor bookkeeping apply only to the new player, which
        // reports back through the return broadcast.
        boolean isPlaySuccess = locadIntent && isSupportNewVideoPlayer;
        if (isPlaySuccess) {
            if (!IntentUtil.isActionVideoEdit(mVideoPlayMode)) {
                registerPlayerReceiver();
                if (mVideoPageItem != null) {
                    mVideoPageItem.updateSeekBarVisibility(false);
                    mVideoPageItem.updateSpecialViewVisibility(false);
                }
            }
            super.onStartEditor();
            mPlayerResultHandled = false;
        }
        if (locadIntent) {
            if (mMiPlayManager != null) {
                mMiPlayManager.registerMiplayCirculateStatusListener(null);
            }
            checkProjectionManager();
            if (mProjectManager != null && mProjectManager.isMiPlayConnected()) {
                mProjectManager.stopMiPlay();
            }
            // Modes 1 and 2 keep the inline player; other modes flag the page item and unselect
            // it.
            if (mode != 1 && mode != 2) {
                releaseInternalPlayer();
            }
        }

        DefaultLogger.fd(TAG, "play video result: " + locadIntent);
        return locadIntent;
    }

    /**
     * Flags the page item as handed to another player before unselecting it.
     */
    public final void releaseInternalPlayer() {
        PhotoPageVideoItem photoPageVideoItem = getCurrentItem();
        if (photoPageVideoItem != null) {
            photoPageVideoItem.isJumpToOtherPlayer = true;
            photoPageVideoItem.onUnSelected(false, 0);
        }
    }

    /**
     * Registers at most one return receiver. From API level UPSIDE_DOWN_CAKE, runtime receivers
     * for non-system broadcasts must pass an export flag; this one is exported so the player app
     * can reach it.
     */
    public final void registerPlayerReceiver() {
        DefaultLogger.d(TAG, "registerPlayerReceiver");
        if (mActivity != null && mPlayerReceiver == null) {
            mPlayerReceiver = new PlayerBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.miui.gallery.action.VIDEO_PLAYER_RETURN");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mActivity.registerReceiver(mPlayerReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mActivity.registerReceiver(mPlayerReceiver, filter);
            }
        }
    }

    /**
     * Does nothing when no receiver is held, so onDestroy and onActivityResult can both call it.
     */
    public final void unregisterPlayerReceiver() {
        DefaultLogger.d(TAG, "unregisterPlayerReceiver");
        if (mActivity != null && mPlayerReceiver != null) {
            mActivity.unregisterReceiver(mPlayerReceiver);
            mPlayerReceiver = null;
        }
    }

    /**
     * Handles the player's return broadcast. It restores the seek bar and special views,
     * orientation lock and requested orientation, action bar, zoom and position, then tells the
     * player the gallery is ready.
     */
    public class PlayerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("com.miui.gallery.action.VIDEO_PLAYER_RETURN".equals(intent.getAction())) {
                DefaultLogger.fd(TAG, "ACTION_VIDEO_PLAYER_RETURN");
                if (mVideoPageItem != null) {
                    mVideoPageItem.updateSeekBarVisibility(true);
                    mVideoPageItem.updateSpecialViewVisibility(true);
                }
                // The player's lock state is copied back only for non-edit modes, and only when
                // the screen orientation is not already locked here.
                if (!IntentUtil.isActionVideoEdit(mVideoPlayMode)
                        && mOrientationController != null && !mOrientationController.isScreenOrientationLocked()) {
                    boolean isOrientationWasLocked = intent.getBooleanExtra("com.miui.video.extra.is.lock", false);
                    mOrientationController.setOrientationLocked(isOrientationWasLocked);
                    if (!ActivityCompat.isInFreeFormWindow(mActivity)) {
                        mFragment.refreshTopBarLockEnter();
                    }
                }

                if (mOrientationController != null && mOrientationController.isScreenOrientationLocked()) {
                    int screenOrientation = intent.getIntExtra("com.miui.video.extra.screen_orientation",
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (screenOrientation != mOrientationController.getRequestedOrientation()) {
                        // A differing orientation is restored for mode 3 and adopted for other
                        // non-edit modes; edit modes leave it unchanged.
                        if (mVideoPlayMode == 3) {
                            mOrientationController.tryRestoreOrientation();
                        } else if (!IntentUtil.isActionVideoEdit(mVideoPlayMode)) {
                            mOrientationController.setRequestedOrientation(screenOrientation, "PlayerBroadcastReceiver");
                        }
                    }
                }

                // Defaults to visible; the recommend-face and preview pages keep their own action
                // bar state.
                boolean actionBarVisible = intent.getBooleanExtra("action_bar_visible", true);

                if (!mDataProvider.getFieldData().isFromRecommendFacePage && !mDataProvider.getFieldData().isPreviewMode) {
                    mFragment.setActionBarVisible(actionBarVisible, false);
                }
                // resetVideoState runs here, and setting mPlayerResultHandled below tells
                // onActivityResult not to repeat it.
                resetVideoState(intent);
                prepareFinish(context);
                mPlayerResultHandled = true;
            }
        }
    }

    /**
     * Applies the player's zoom, then moves the pager by relative_index without animation (page 5
     * with -2 goes to page 3), then restores or seeks the video.
     */
    public final void resetVideoState(Intent intent) {
        PhotoPageVideoItem photoPageVideoItem = getCurrentItem();
        if (photoPageVideoItem != null) {
            photoPageVideoItem.setVideoZoomMatrix(getExtraZoomMatrix(intent));
        }

        long seekTime = intent.getLongExtra("seek_time", -1);
        int relativeIndex = intent.getIntExtra("relative_index", 0);
        if (relativeIndex != 0 && mPager != null) {
            mPager.setCurrentItem(mPager.getCurrentItem() + relativeIndex, false);
        }

        // If restoreVideo re-attached the item, the seek is deferred to onPrepared. Otherwise a
        // seek happens only when the pager did not move and seek_time is present.
        if (!restoreVideo(photoPageVideoItem, seekTime)) {
            if (relativeIndex == 0 && seekTime >= 0) {
                seekTo(seekTime, false);
            }
        }
    }

    /**
     * Re-attaches and reselects a page item that lost its manager while away, storing the seek
     * time for onPrepared. Returns false when nothing needed re-attaching.
     */
    public boolean restoreVideo(PhotoPageVideoItem photoPageVideoItem, long seekTime) {
        if (photoPageVideoItem != null) {
            if (photoPageVideoItem.getVideoPlayManager() == null) {
                photoPageVideoItem.addPlayManagerAndListener(this, this);
                photoPageVideoItem.reselectAfterBack();
                photoPageVideoItem.doOnSelected(true, false, false);
                DefaultLogger.d(TAG, " addPlayManagerAndListener  mLastStopTime  ");
                mRecordPlayOtherSeekTime = seekTime;
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only a 9-value array, the layout that Matrix.setValues expects and that
     * prepareParamsNewPlayer sends.
     */
    public final Matrix getExtraZoomMatrix(Intent intent) {
        if (intent == null) return null;
        float[] matrix = intent.getFloatArrayExtra("zoom_matrix");
        if (matrix != null && matrix.length == 9) {
            Matrix zoomMatrix = new Matrix();
            zoomMatrix.setValues(matrix);
            return zoomMatrix;
        }
        return null;
    }

    /**
     * After the player is installed, every video page refreshes, and the current item is tracked
     * again and settled.
     */
    public void onMiuiVideoInstalled() {
        mPagerHelper.invokePageItems(new PhotoPagerHelper.ItemFunction<Void>() {
            @Override
            public Void run(PhotoPageItem item) {
                ((PhotoPageVideoItem) item).onMiuiVideoInstalled();
                return null;
            }

            @Override
            public boolean accept(PhotoPageItem item) {
                return item instanceof PhotoPageVideoItem;
            }
        });

        // updateItem clears the old play state first if the item changed.
        updateItem(mAdapter.getDataItem(mPager.getCurrentItem()));
        settleItem();
    }

    /**
     * The broadcast is restricted to the player package with setPackage.
     */
    public void prepareFinish(final Context context) {
        if (context == null) return;
        DefaultLogger.w(TAG, "prepareFinish VideoPlayer return");
        final Intent intent = new Intent("com.miui.video.ACTION_GALLERY_PREPARED");
        intent.setPackage(VideoPlayerCompat.getMiuiVideoPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Refreshes the top bar, drops the return receiver and shows the seek bar again. State is
     * restored here only if the broadcast has not already done it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DefaultLogger.d(TAG, "onActivityResult");

        mFragment.refreshVideoTopBar();
        unregisterPlayerReceiver();

        if (mVideoPageItem != null) {
            mVideoPageItem.updateSeekBarVisibility(true);
            mVideoPageItem.updateSpecialViewVisibility(true);
        }

        // Without result data nothing else is restored; request code 45 is logged as a possible
        // player crash.
        if (data == null) {
            if (requestCode == 45) {
                DefaultLogger.w(TAG, "video player may be crashed");
            }
            return;
        }

        mDataProvider.getFieldData().isNeedConfirmPassWord = false;
        // The flag is reset on every result, so the next launch starts unhandled.
        if (!mPlayerResultHandled) {
            resetVideoState(data);
        }
        mPlayerResultHandled = false;

        // A returned file path is passed to insertAndNotifyDataSet with
        // the action bar shown.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                String filePath = uri.getPath();
                if (!TextUtils.isEmpty(filePath)) {
                    mFragment.setActionBarVisible(true, true);
                    insertAndNotifyDataSet(filePath, false);
                }
            }
        }
    }

    /**
     * Fills the new player's parameters: titles, location, layout hints, orientations, zoom,
     * brightness, start position and mode. It returns without filling anything when the bundle,
     * activity, adapter or pager is missing.
     */
    public void prepareParamsNewPlayer(BaseDataItem item, Bundle playerParams, int mode) {
        if (playerParams == null || mActivity == null || mAdapter == null || mPager == null) {
            return;
        }
        playerParams.putString("title", item.getViewTitle(mActivity));
        playerParams.putString("subtitle", item.getViewSubTitle(mActivity));
        playerParams.putString("location", item.getLocation());
        playerParams.putBoolean("action_bar_visible", mIsActionBarShowing);
        playerParams.putInt("menu_height", mFragment.getVideoMenuCollapsedHeight());
        playerParams.putBoolean("preview_mode", mDataProvider.getFieldData().isFromRecommendFacePage || mDataProvider.getFieldData().isPreviewMode);
        playerParams.putInt("com.miui.video.extra.from.place", mDataProvider.getFieldData().isFromCamera ? 1 : 0);
        // From the camera, getMIUISdkLevel is sent; otherwise the cutout limit value goes under
        // the same key.
        playerParams.putInt("miui_sdk_level", mDataProvider.getFieldData().isFromCamera ? MiuiSdkCompat.getMIUISdkLevel(mActivity) : ScreenUtils.checkCutoutLimit(mActivity));
        if (mOrientationController != null) {
            playerParams.putInt("small_gallery_screen_orientation", mOrientationController.getEnterRequestedOrientation());
            playerParams.putInt("big_gallery_screen_orientation", mOrientationController.getRequestedOrientation());
        }

        // set video view zoom matrix value to video player
        PhotoPageVideoItem photoPageVideoItem = getCurrentItem();
        if (photoPageVideoItem != null) {
            Matrix matrix = photoPageVideoItem.getVideoZoomMatrix();
            if (matrix != null) {
                float[] matrixValue = new float[9];
                matrix.getValues(matrixValue);
                playerParams.putFloatArray("zoom_matrix", matrixValue);
            }
        }

        // pass the brightness of this activity to video player
        if (mActivity instanceof BrightnessProvider) {
            BrightnessProvider provider = (BrightnessProvider) mActivity;
            playerParams.putFloat("photo-brightness-manual", provider.getManualBrightness());
            playerParams.putFloat("photo-brightness-auto", provider.getAutoBrightness());
        }

        // Start position: for the current item, the live player position if it is positive, else a
        // positive cached seek time; for other items, only the cached seek time.
        if (item.equals(mCurrentItem)) {
            if (getCurrentPosition() > 0) {
                playerParams.putLong("seek_time", getCurrentPosition());
            } else if (photoPageVideoItem != null && photoPageVideoItem.getCacheItem() != null && photoPageVideoItem.getCacheItem().getSeekTime() > 0) {
                playerParams.putLong("seek_time", photoPageVideoItem.getCacheItem().getSeekTime());
            }
        } else if (photoPageVideoItem != null && photoPageVideoItem.getCacheItem() != null && photoPageVideoItem.getCacheItem().getSeekTime() > 0) {
            playerParams.putLong("seek_time", photoPageVideoItem.getCacheItem().getSeekTime());
        }

        playerParams.putInt("mode", mode);
    }

    /**
     * Requests transient focus that accepts delayed gain, building the request once and reusing
     * it. Abandoning does nothing when no request was ever built.
     */
    public void requestAudioFocus(boolean request) {
        if (mActivity == null) {
            return;
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        }

        if (request) {
            if (mFocusRequest == null) {
                Reference<AudioManager.OnAudioFocusChangeListener> weakReference = new WeakReference<>(this);
                mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(weakReference.get())
                        .build();
            }
            mAudioManager.requestAudioFocus(mFocusRequest);
        } else {
            if (mFocusRequest == null) {
                return;
            }
            mAudioManager.abandonAudioFocusRequest(mFocusRequest);
        }
    }

    /**
     * Gain clears the focus-pause mark and starts playback; permanent loss pauses; transient loss
     * marks the pause as focus-driven before pausing. Other changes, such as ducking, are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (checkControllerNotValid("onAudioFocusChange")) {
            return;
        }
        DefaultLogger.w(TAG, "onAudioFocusChange focusChange: " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mController.setPauseStateWhileFocusChange(false);
                startVideo();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mController.pauseVideo();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mController.setPauseStateWhileFocusChange(true);
                mController.pauseVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Pauses when audio output becomes noisy, for example when headphones are unplugged. That is a
     * system broadcast, so no export flag is passed.
     */
    public final void registerMediaSessionReceiver() {
        if (mActivity != null && mLocalMediaStateReceiver == null) {
            mLocalMediaStateReceiver = new LocalMediaStateReceiver();
            mActivity.registerReceiver(mLocalMediaStateReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
    }

    public final void unRegisterMediaSessionReceiver() {
        if (mActivity != null && mLocalMediaStateReceiver != null) {
            mActivity.unregisterReceiver(mLocalMediaStateReceiver);
            mLocalMediaStateReceiver = null;
        }
    }

    public class LocalMediaStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (mController != null) {
                    DefaultLogger.fd(TAG, "ACTION_AUDIO_BECOMING_NOISY pauseVideo");
                    mController.pauseVideo();
                }
            }
        }
    }

    /**
     * Applies online metadata, then loop, speed, play-or-pause and any pending AI seek. It marks
     * the player prepared and finally applies any position saved by restoreVideo.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        DefaultLogger.d(TAG, "onPrepared mIsPauseAfterFirstFrame: " + mIsPauseAfterFirstFrame + ", mAutoPlay: " + mAutoPlay
                + ", mIsCreatePlayerByClick: " + mIsPlayAfterPrepared + ", mAiSeekPosition: " + mAiSeekPosition);
        if (checkControllerNotValid("onPrepared")) {
            return;
        }

        updateSpecialVideoInfo(iMediaPlayer);
        handlePreparedPlayState();
        mIsPrepared = true;

        if (mRecordPlayOtherSeekTime != 0) {
            seekTo(mRecordPlayOtherSeekTime, false);
            mRecordPlayOtherSeekTime = 0;
        }
    }

    /**
     * For online or play-only videos, the duration and size come from the player and feed the seek
     * bar.
     */
    public final void updateSpecialVideoInfo(IMediaPlayer iMediaPlayer) {
        if ((mGalleryState.isOnlySupportPlay() || isOnlineVideo()) && iMediaPlayer != null &&
                mGalleryState.getVideoInfo() != null) {
            DefaultLogger.d(TAG, "onPrepared online duration:" + iMediaPlayer.getDuration());
            GalleryVideoInfo videoInfo = mGalleryState.getVideoInfo();
            videoInfo.setDuration(iMediaPlayer.getDuration());
            videoInfo.setWidth(iMediaPlayer.getVideoWidth());
            videoInfo.setHeight(iMediaPlayer.getVideoHeight());
            mTotalDuration = iMediaPlayer.getDuration();
            if (mVideoPageItem != null && mVideoPageItem.getSeekBar() != null) {
                mVideoPageItem.getSeekBar().setTotalDuration(mTotalDuration);
            }
        }
    }

    /**
     * Plays after prepare if a tap or AI search asked for it, or if the controller wants to play
     * after resume. Loop and speed are reapplied because clearPlayState drops the controller for
     * each item.
     */
    public final void handlePreparedPlayState() {
        boolean playBack = mIsPlayAfterPrepared || mController.isPlayAfterResume();
        mController.setLoopPlayback(mIsLoop);
        mController.switchPlaySpeed(mPlaySpeed);
        mController.playerPrepared(playBack);
        if (mAiSeekPosition > 0) {
            mController.seekTo(mAiSeekPosition);
            mAiSeekPosition = -1;
        }
    }

    /**
     * Pauses first, then shows an error on the page item unless a reload is in progress; returns
     * true in both cases.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (mController != null) {
            mController.pauseVideo();
        }

        String errorMessage;
        if (mIsDuringContentChange) {
            DefaultLogger.e(TAG, "onError what: " + what + ", mIsDuringContentChange: " + true);
            return true;
        } else {
            errorMessage = getErrorMsg(what, extra);
            DefaultLogger.e(TAG, "onError what: " + what + ", errorMessage: " + errorMessage);

            if (mVideoPageItem != null) {
                mVideoPageItem.handleError(errorMessage);
            }
        }
        return true;
    }

    /**
     * Picks a message by error code. The network message is used only for online items with what 1
     * and extra -10105, and anything else gets the generic text. The stack trace is logged to show
     * the caller.
     */
    public final String getErrorMsg(int what, int extra) {
        DefaultLogger.e(TAG, " getErrorMsg: what " + what + " " + Log.getStackTraceString(new Throwable()));
        String errorMessage;
        if (what == -1010) {
            errorMessage = ResourceUtils.getString(R.string.galleryplus_vp_hardware_unsported);
        } else if (what == 100009) {
            errorMessage = ResourceUtils.getString(R.string.galleryplus_copyright_unsported_video);
        } else if (isOnlineVideo() && what == 1 && extra == -10105) {
            errorMessage = ResourceUtils.getString(R.string.online_video_network_error);
        } else {
            errorMessage = ResourceUtils.getString(R.string.galleryplus_vp_videoview_error_text_unknown);
        }
        return errorMessage;
    }


    /**
     * Ignored when the activity is finishing or destroyed.
     */
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        DefaultLogger.d(TAG, "onSeekComplete");
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            if (mController == null) {
                DefaultLogger.d(TAG, "onSeekComplete mController is null");
                return;
            }
            mController.playerSeekComplete();
        } else {
            DefaultLogger.w(TAG, "activity is invalid return!");
        }
    }

    /**
     * Audio focus is abandoned even when there is no controller.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        DefaultLogger.fd(TAG, "onCompletion");
        // abandon the focus, which is gained while video playing
        requestAudioFocus(false);

        if (mController == null) {
            DefaultLogger.d(TAG, "onCompletion mController is null");
            return;
        }
        mController.playerComplete();
        updateViewsAfterStateChanged();
    }

    /**
     * Routes info codes to the buffering, first-frame, frame-loss and disable handlers, and always
     * returns false.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case 701:
                startVideoBuffering();
                break;
            case 702:
                finishVideoBuffering();
                break;
            case 100001:
                onFirstFrameShow();
                break;
            case 100002:
                handLosePicSerious();
                break;
            case 100009:
                handleDisableVideo(iMediaPlayer, what, extra);
                break;
            case 100010:
                handleDisableAudio();
                break;
            case 100008:
                DefaultLogger.w(TAG, "onInfo SCREEN_SHOT_INFO");
                break;
            default:
                break;  // do nothing
        }
        return false;
    }

    /**
     * Sets mHasFirstPic before the controller check. A frame that arrives while the fragment is
     * not resumed pauses playback; otherwise state is refreshed and play-after-resume is cleared.
     * The seek bar is enabled once a duration is known.
     */
    public final void onFirstFrameShow() {
        DefaultLogger.w(TAG, "onInfo MEDIA_INFO_FIRST_PIC_DISPLAY mIsPauseAfterFirstFrame " +
                mIsPauseAfterFirstFrame + " isFragmentResumed = " + isFragmentResumed());
        mHasFirstPic = true;
        if (mController == null) {
            DefaultLogger.fd(TAG, "onFirstFrameShow mController is null");
            return;
        }
        if (!isFragmentResumed()) {
            mController.pauseVideo();
        } else {
            updateViewsAfterStateChanged();
        }
        mController.triggerMuteEvent();
        if (isFragmentResumed()) {
            mController.setPlayAfterResume(false);
        }

        if (mVideoPageItem != null && getDuration() > 0) {
            mVideoPageItem.setSeekBarEnable(true);
            if (mVideoView.isDvProfile5() && !isPlaying() && mVideoPageItem.isShowBlackDvCover()) {
                mVideoPageItem.onPreviewStart();
            }
        }
    }

    /**
     * When frames drop heavily at a speed above 1x on a non-slow video, speed returns to 1 with a
     * toast, and bit value 1 is set in the extra info.
     */
    public final void handLosePicSerious() {
        DefaultLogger.w(TAG, "onInfo MEDIA_INFO_LOSE_PIC_SERIOUS");
        if (mController == null) {
            DefaultLogger.fd(TAG, "handLosePicSerious mController is null");
            return;
        }
        // The play speed is supposed to be restored
        if (mController.getCurPlaySpeed() > 1f && !mGalleryState.isSlowVideo() && mActivity != null) {
            ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.galleryplus_fr_unsupport_restore_speed);
            mController.restorePlaySpeed();
            mController.switchPlaySpeed(1f);
            mGalleryState.setExtraInfo(mGalleryState.getExtraInfo() | 1);
        }
    }

    public final void startVideoBuffering() {
        if (mVideoPageItem != null) {
            mVideoPageItem.updateBufferingProgressBar(true);
        }
    }

    public final void finishVideoBuffering() {
        if (mVideoPageItem != null) {
            mVideoPageItem.updateBufferingProgressBar(false);
        }
    }

    /**
     * Sets bit value 2 in the extra info and reports an error through onError 150 ms later, using
     * the player's postDelayed.
     */
    public final void handleDisableVideo(final IMediaPlayer iMediaPlayer, final int what, final int extra) {
        DefaultLogger.w(TAG, "MEDIA_INFO_DISABLE_VIDEO");
        if (mController == null || mGalleryState == null) {
            DefaultLogger.fd(TAG, "handleDisableVideo mController is null or mGalleryState is null");
            return;
        }
        mGalleryState.setExtraInfo(mGalleryState.getExtraInfo() | 2);
        if (mController.getPlayer() != null) {
            mController.getPlayer().postDelayed(() -> {
                AsyncTaskUtils.runOnIOThread(() -> {
                    new HashMap<>();
                    new ArrayList<>();
                    VGContext.getContract();
                    mGalleryState.getUrl();
                });
                onError(iMediaPlayer, what, extra);
            }, 150);
        }
    }

    /**
     * Sets the same bit value 2, then shows the unsupported-audio toast at most once per binding.
     */
    public final void handleDisableAudio() {
        DefaultLogger.w(TAG, "MEDIA_INFO_DISABLE_AUDIO");
        if (mController == null || mGalleryState == null) {
            DefaultLogger.fd(TAG, "handleDisableAudio mController is null or mGalleryState is null");
            return;
        }
        mGalleryState.setExtraInfo(mGalleryState.getExtraInfo() | 2);
        if (mFragment != null && !mHasNotifyAudioError) {
            mHasNotifyAudioError = true;
            AsyncTaskUtils.runOnIOThread(() -> {
                new HashMap<>();
                new ArrayList<>();
                VGContext.getContract();
                mGalleryState.getUrl();
            });
            AsyncTaskUtils.runOnUIHandler(() -> {
                if (mFragment.getActivity() != null) {
                    ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.galleryplus_copyright_unsported_audio);
                }
            });
        }
    }

    /**
     * Keeps the holder for fixVideoSize and for screenshots.
     */
    @Override
    public void onSurfaceCreated(IRenderView.ISurfaceHolder holder) {
        DefaultLogger.d(TAG, "onSurfaceCreated mIsPrepared: " + mIsPrepared);
        mHolder = holder;
        if (checkControllerNotValid("onSurfaceCreated")) {
            return;
        }
        fixVideoSize();
    }

    @Override
    public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int width, int height) {
        DefaultLogger.d(TAG, "onSurfaceChanged width: " + width + ", height: " + height);
        mHolder = holder;
    }

    /**
     * For isMi8kVideo content, the surface buffer is fixed to the video size, with width and
     * height swapped for rotation 90 or 270. Example: 7680x4320 rotated 90 gives 4320x7680.
     */
    public final void fixVideoSize() {
        if (mGalleryState == null) {
            DefaultLogger.w(TAG, "fixVideoSize mGalleryState is null");
            return;
        }

        DefaultLogger.d(TAG, "fixVideoSize: " + mGalleryState.getVideoWidth() + ", " + mGalleryState.getVideoHeight());
        if (mGalleryState.isMi8kVideo() && mHolder != null) {
            if (mGalleryState.getRotation() == 90 || mGalleryState.getRotation() == 270) {
                mHolder.setFixSize(mGalleryState.getVideoHeight(), mGalleryState.getVideoWidth());
            } else {
                mHolder.setFixSize(mGalleryState.getVideoWidth(), mGalleryState.getVideoHeight());
            }
        }
    }

    /**
     * Without a surface no frame is shown, so mHasFirstPic is cleared and later operations wait
     * for a new first frame.
     */
    @Override
    public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
        mHolder = null;
        mHasFirstPic = false;
        DefaultLogger.d(TAG, "onSurfaceDestroyed  mHasFirstPic is false");
    }

    /**
     * Takes the new state and its duration. When either state is null the play ids are not
     * compared, and loop and speed are kept.
     */
    @Override
    public void onGalleryStateChanged(GalleryState galleryState) {
        // if videoPlayer change to a different video, the play speed shouldn't be recovered.
        boolean isDifferentPlayId = galleryState != null && mGalleryState != null ? !TextUtils.equals(galleryState.getPlayId(), mGalleryState.getPlayId()) : false;

        if (isDifferentPlayId) {
            //当播放id发生变化时，将重置循环播放和倍速播放值
            mIsLoop = false;
            mPlaySpeed = 1.0f;
        }

        mGalleryState = galleryState;
        if (mGalleryState == null) {
            DefaultLogger.w(TAG, "onGalleryStateChanged mGalleryState is null");
            return;
        }

        mTotalDuration = galleryState.getDuration();
        DefaultLogger.i(TAG, "onGalleryStateChanged [%s].", mGalleryState.getVideoInfo());

        if (mFragment.mMenuManager != null) {
            mFragment.mMenuManager.onVideoCreated(mVideoPageItem.isShowSeekbar(), mCurrentItem);
        }
    }

    /**
     * Builds the controller only when GalleryState is already known, so onGalleryStateChanged must
     * come first. It also enables the screenshot entry for non-secret local 8K items.
     */
    @Override
    public void onVideoViewCreated(GalleryVideoView videoView, boolean isFromPlayIcon) {
        if (!mIsPlayAfterPrepared) {
            mIsPlayAfterPrepared = isFromPlayIcon;
        }

        mVideoView = videoView;
        DefaultLogger.w(TAG, "onVideoViewCreated mIsPauseAfterFirstFrame: " + mIsPauseAfterFirstFrame + ", isFromPlayClick: " + isFromPlayIcon);
        if (mVideoView != null && mGalleryState != null) {
            initPlayerController();
            mDataProvider.getFieldData().setIsVideoCreated(true);
            mDataProvider.getFieldData().setScreenShotListener(this);
            mFragment.mMenuManager.refreshTopBarScreenshotEnter(mCurrentItem != null && mCurrentItem.is8KVideo()
                    && !mCurrentItem.isSecret() && !TextUtils.isEmpty(mCurrentItem.getOriginalPath()), this);
        }
    }

    /**
     * Items without a local path show a toast; others open the external player with the given mode
     * and no online data.
     */
    public void clickSpecialVideoEnterView(BaseDataItem dataItem, int videoPlayMode) {
        if (dataItem == null) {
            return;
        }
        if (TextUtils.isEmpty(dataItem.getOriginalPath())) {
            ToastUtils.makeText(mActivity, R.string.edit_file_not_exits_tip);
        } else {
            Uri uri = Uri.fromFile(new File(dataItem.getOriginalPath()));
            jumpToVideoPlayer(dataItem, uri, "", null, null, false, videoPlayMode);
        }
    }

    /**
     * Reads the X scale of the page's zoom matrix. With no page item the array keeps its previous
     * values, which are 0 before any read.
     */
    public final float getScale() {
        PhotoPageVideoItem photoPageVideoItem = getCurrentItem();
        float[] values = this.values;
        if (photoPageVideoItem != null) {
            photoPageVideoItem.getVideoZoomMatrix().getValues(values);
        }
        return values[0];
    }

    /**
     * Pan offset in view pixels: the display rect centre minus the base rect centre, or 0 without
     * a video view; getTranslateY does the same vertically.
     */
    public float getTranslateX() {
        if (mVideoView == null) return 0;
        return mVideoView.getTransformView().getDisplayRect().centerX() -
                mVideoView.getTransformView().getBaseRect().centerX();
    }

    public float getTranslateY() {
        if (mVideoView == null) return 0;
        return mVideoView.getTransformView().getDisplayRect().centerY() -
                mVideoView.getTransformView().getBaseRect().centerY();
    }

    /**
     * Needs a rendered frame, a surface and a page item. It pauses through breakPlay, adds the
     * overlay once, then fades out the shot view over 200 ms before handing the render size, zoom,
     * pan and surface to the overlay.
     */
    public void showScreenShotView() {
        if (checkControllerNotValid("showScreenShotView")) {
            return;
        }
        DefaultLogger.d(TAG, "onScreenshot click");
        if (mVideoView == null || !mHasFirstPic || mHolder == null || getCurrentItem() == null) {
            DefaultLogger.d(TAG, "not has first pic");
            return;
        }
        breakPlay();
        if (mScreenShot8kView == null) {
            mScreenShot8kView = new ScreenShot8kView(mActivity, mCurrentItem);
            mScreenShot8kView.registerCallback(this);
            mFragment.addScreenShotsView(mScreenShot8kView);
        }
        mFragment.updateActionBarBy8kShot(false);
        AnimatorFactory.animateAlphaOut(mVideoView.getShotView(), 200)
                .addListener(new ViewGoneAnimatorListener(null) {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mVideoView.getShotView().setVisibility(View.INVISIBLE);
                        mScreenShot8kView.triggerScreenShotEvent(mVideoView.getRenderWidth(),
                                mVideoView.getRenderHeight(), getScale(),
                                getTranslateX(), getTranslateY(), mHolder.getSurface());
                    }
                });
    }


    /**
     * Maps the visible, zoomed region of the video view to a crop in video pixels and saves it to
     * the screenshot path.
     */
    @Override
    public void sureScreenShot() {
        // A non-empty mSavePath means a save is still running.
        if (mVideoView == null || mGalleryState == null || !TxtUtils.isEmpty(mSavePath)) {
            DefaultLogger.w(TAG, "mVideoView " + (mVideoView == null));
            DefaultLogger.w(TAG, "mGalleryState " + (mGalleryState == null));
            DefaultLogger.w(TAG, "mSavePath " + mSavePath);
            return;
        }
        mSavePath = GalleryPathUtils.get8KScreenShotSavePath(mGalleryState.getUrl());
        int videoWidth = mVideoView.getRenderWidth();
        int videoHeight = mVideoView.getRenderHeight();
        int maxWidth = DeviceUtils.getScreenWidthByRotation(mActivity);
        int maxHeight = DeviceUtils.getScreenHeightByRotation(mActivity);

        // if activity is in freedom window, get vw and vh from videoView size
        boolean isInFreedomWindow = mActivity != null && MiuiUtils.isInFreedomWindow(mActivity.getResources().getConfiguration());
        // Video size as displayed, with width and height swapped for rotation 90 or 270.
        float width = mGalleryState.getRotation() == 90 || mGalleryState.getRotation() == 270 ? (float) mGalleryState.getVideoHeight() : (float) mGalleryState.getVideoWidth();
        float height = mGalleryState.getRotation() == 90 || mGalleryState.getRotation() == 270 ? (float) mGalleryState.getVideoWidth() : (float) mGalleryState.getVideoHeight();
        // The render box is the video view size in a freeform window, and the screen size
        // otherwise.
        int originalRendWidth = isInFreedomWindow ? (mVideoView != null && mVideoView.getWidth() > 0 ? mVideoView.getWidth() : Math.min(maxWidth, maxHeight)) : maxWidth;
        int originalRendHeight = isInFreedomWindow ? (mVideoView != null && mVideoView.getHeight() > 0 ? mVideoView.getHeight() : Math.max(maxWidth, maxHeight)) : maxHeight;
        if (originalRendHeight == 0 || height == 0) {
            DefaultLogger.w(TAG, "displayAspectRatio originRender_Height = " + originalRendHeight);
            return;
        }

        float displayAspectRatio = width / height;
        // Fits the video aspect ratio into the box. Example: in a 1080x2400 box, a 7680x4320 video
        // (ratio about 1.78) is wider, so the height becomes round(1080 / 1.78) = 608.
        if (displayAspectRatio > (float) originalRendWidth / originalRendHeight) {
            if (!VideoPlayHelper.isDivisorValid(displayAspectRatio)) {
                DefaultLogger.w(TAG, "displayAspectRatio isDivisorNotValid");
                return;
            }
            originalRendHeight = Math.round(originalRendWidth / displayAspectRatio);
        } else {
            originalRendWidth = Math.round(originalRendHeight * displayAspectRatio);
        }
        DefaultLogger.fd(TAG, "sureScreenShot: originRenderWidth - originRenderHeight: "
                + originalRendWidth + " - " + originalRendHeight + ", videoWidth - videoHeight: " + videoWidth + " - " + videoHeight
                + ", maxWidth - maxHeight: " + maxWidth + " - " + maxHeight);
        if (!VideoPlayHelper.isDivisorValid(getScale()) || originalRendWidth == 0 || originalRendHeight == 0) {
            return;
        }
        int translateX = 0;
        int translateY = 0;
        // Converts the overflow beyond the screen into a video-pixel offset. Example: scale 2,
        // render width 2160, screen 1080 and no pan give (1080 / 2 - 0) / 2 = 270, times 7680 /
        // 1080, which is about 1920.
        if (videoWidth > maxWidth) {
            translateX = (int) (((videoWidth - maxWidth) / 2 - (int) getTranslateX()) / getScale() * (width / originalRendWidth));
            videoWidth = maxWidth;
        }
        if (videoHeight > maxHeight) {
            translateY = (int) (((videoHeight - maxHeight) / 2 - (int) getTranslateY()) / getScale() * (height / originalRendHeight));
            videoHeight = maxHeight;
        }
        // Visible size in video pixels. Continuing the example, 1080 / 2 × 7680 / 1080 = 3840, the
        // centre half of the frame.
        videoWidth = (int) (videoWidth / getScale() * (width / originalRendWidth));
        videoHeight = (int) (videoHeight / getScale() * (height / originalRendHeight));

        // keep the snapshot region even-aligned
        translateX = (translateX & 1) == 1 ? translateX + 1 : translateX;
        // Odd values round up, so 4321 becomes 4322.
        translateY = (translateY & 1) == 1 ? translateY + 1 : translateY;
        videoWidth = (videoWidth & 1) == 1 ? videoWidth + 1 : videoWidth;
        videoHeight = (videoHeight & 1) == 1 ? videoHeight + 1 : videoHeight;
        DefaultLogger.d(TAG, "start8KSnapShot: result = " + " / " + mVideoView.getCurrentPosition() + " ,VideoView coo: " + translateX + "-" + translateY +
                " ,Videosize: " + videoWidth + "-" + videoHeight);
        // Negative offsets or empty sizes abort without saving.
        if (TxtUtils.isEmpty(mSavePath) || translateX < 0 || translateY < 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // With GL rendering the view snapshots directly. Otherwise the bitmap is compressed to
        // JPEG at quality 100 on the work handler, and success or failure is reported on the main
        // thread.
        if (DeviceFeature.isSupportOpenGlRender()) {
            mVideoView.takeSnapShot(mSavePath, translateX, translateY, videoWidth, videoHeight);
        } else {
            final String savePath = mSavePath;
            mVideoView.getVideoBitmap(mVideoView.getRenderView(), translateX, translateY, videoWidth, videoHeight, (isSuccess, bitmap) -> {
                ThreadManager.getWorkHandler().post(() -> {
                    if (isSuccess) {
                        File file = new File(savePath);
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(Files.newOutputStream(file.toPath()));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            String savedPath = savePath;
                            ThreadManager.runOnMainThread(()-> {
                                mScreenShot8kView.screenSuccess(savedPath);
                            });
                        } catch (Exception e) {
                            DefaultLogger.w(TAG, "screenshot fail caused by saving exception" + e);
                            ThreadManager.runOnMainThread(() -> {
                                mScreenShot8kView.screenFailure();
                            });
                        } finally {
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException ie) {
                                }
                            }
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }

                    } else {
                        ThreadManager.runOnMainThread(()-> {
                            mScreenShot8kView.screenFailure();
                        });
                    }
                    // Clears the path only if it still matches, so a newer shot started after a
                    // timeout keeps its own path.
                    if (TextUtils.equals(mSavePath, savePath)) {
                        mSavePath = null;
                    }
                });
            });
        }
    }

    /**
     * Clearing the path lets a new screenshot start after a stalled one.
     */
    @Override
    public void onScreenShotTimeout() {
        mSavePath = null;

    }

    /**
     * Restores the action bar and resumes what showScreenShotView paused.
     */
    @Override
    public void onShowController() {
        mFragment.updateActionBarBy8kShot(true);
        // resume when destroy screenshot view
        continuePlay();
    }

    @Override
    public void setShowSnapStatus(boolean isSnapping) {
    }
}
