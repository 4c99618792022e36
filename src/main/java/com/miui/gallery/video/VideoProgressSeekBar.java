/*
 * Video playback control bar that combines play and mute buttons, position and duration labels and
 * a HyperProgressSeekBar whose progress is measured in milliseconds of the video. After inflation
 * the seek bar starts disabled at progress 0 with a transparent fill. setTotalDuration sets the
 * bar's maximum and the duration label, and updatePlayingState starts a main-thread Runnable that
 * polls the host's OnSeekBarChangeListener every 500 ms and moves the bar. While the user drags,
 * polling leaves the bar alone, the buttons give way to a time label and the listener hears of
 * each progress and scroll-state change. With precise seeking on, the bar's height levels scale
 * drag distance down to a half or a quarter, and rear-display devices use a separate set of time
 * labels and resized buttons throughout.
 */
package com.miui.gallery.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.cleaner.FontUtil;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.FormatUtil;
import com.miui.gallery.util.GalleryTimeUtils;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.videocomponent.framework.task.WeakHandler;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;
import miuix.core.util.RomUtils;
import miuix.miuixbasewidget.widget.HyperProgressSeekBar;
import miuix.theme.token.BlendModeToken;
import miuix.theme.token.ColorBlendToken;
import miuix.theme.token.MaterialToken;
import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

/**
 * Must be inflated from a layout that supplies every view looked up in onFinishInflate. Methods
 * such as setTotalDuration and reset dereference those views without null checks, so calling them
 * before inflation throws.
 */
public class VideoProgressSeekBar extends FrameLayout {
    private static final String TAG = "VideoProgressSeekBar";

    public ImageButton mMuteBtn;
    public ImageButton mPlayBtn;
    public OnSeekBarChangeListener mOnSeekBarChangeListener;
    public TextView mTvPosition;
    public TextView mTvDuration;
    public TextView mTvMiddle;
    public TextView mTvRearPosition;
    public TextView mTvRearDuration;
    public LinearLayout mTimeContainer;
    public HyperProgressSeekBar mSeekbar;
    /**
     * False between onStartTrackingTouch and onStopTrackingTouch. The polling Runnable skips
     * progress updates while it is false, so the player position does not overwrite a drag in
     * progress.
     */
    public boolean mScrollIdle = true;
    public boolean mPlaying = false;
    /**
     * When set, the polling Runnable pins progress to the bar's maximum instead of asking the
     * listener for a position.
     */
    public boolean mPlayCompleted = false;
    /**
     * Runs the progress Runnable on the main looper, the thread that owns these views.
     */
    public WeakHandler mHandler;
    /**
     * True while the range listener is at the middle or high level. It lets onHeightChanged fire
     * only on the transition into or out of precise seeking, not on every level change, and it is
     * cleared when the touch ends.
     */
    public boolean mIsDuringPrecise = false;
    /**
     * Drag distance scale last chosen by the range listener: 1, 0.5 or 0.25. onStopTrackingTouch
     * resets only the seek bar's own scale, not this field.
     */
    public float mCurrentLevel = 1;
    public FrameLayout mPlayContainer;
    public FrameLayout mMuteContainer;
    public RelativeLayout mRearTimeContainer;
    public RelativeLayout mBtnParent;

    /**
     * Video length in milliseconds, also used as the seek bar maximum. It is compared against one
     * hour to choose between hour and minute time formats.
     */
    public long mTotalDuration;

    public VideoProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHandler = new WeakHandler(Looper.getMainLooper());
    }

    /**
     * The listener is both notified of seek events and asked by the polling Runnable for the
     * player position. Null is allowed; while it is null and playback is not complete, the
     * Runnable stops without rescheduling.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mPlayBtn = findViewById(R.id.play_btn);
        mMuteBtn = findViewById(R.id.mute_btn);
        mTvPosition = findViewById(R.id.tv_position);
        mTvDuration = findViewById(R.id.tv_duration);
        mTvMiddle = findViewById(R.id.tv_middle);
        mTvRearPosition = findViewById(R.id.tv_rear_position);
        mTvRearDuration = findViewById(R.id.tv_rear_duration);
        mTimeContainer = findViewById(R.id.time_container);
        mPlayContainer = findViewById(R.id.play_container);
        mMuteContainer = findViewById(R.id.mute_container);
        mRearTimeContainer = findViewById(R.id.rear_time_container);
        mSeekbar = findViewById(R.id.seek_bar);
        mBtnParent = findViewById(R.id.control_top);
        // Starts disabled at progress 0 with a transparent fill, so nothing is drawn as played and
        // touches are ignored until the bar is enabled. onProgressChanged restores the fill color
        // once progress goes above 0.
        mSeekbar.setMin(-1);
        mSeekbar.setProgress(0);
        mSeekbar.setEnabled(false);
        mSeekbar.setForegroundPrimaryColor(Color.TRANSPARENT);
        // These calls must run after the views above are bound, since each dereferences them. The
        // flip and rear-display adjustments return early on other devices.
        updateFlipTinyTextSize();
        updateRearDisplayLayoutParams();
        addSeekProgressChangedListener();
        addSeekTalkback();
        // Sets the mute icon from the stored setting as soon as the view is inflated.
        updateMuteState();
    }

    /**
     * Simple mode, a disabled material feature or HyperOS below version 2 keep the plain drawable
     * background at full opacity. Otherwise a blur material is applied and the drawable's alpha is
     * set to 0, so only the material shows. The fallback branch touches the background only when
     * one already exists, and a null MaterialConfig leaves the container unchanged.
     */
    public void setTimeContainerHyperMaterial(boolean isSimpleMode) {
        if (isSimpleMode || !HyperMaterialUtils.isFeatureEnable(getContext()) || RomUtils.getHyperOsVersion() < 2) {
            if (mTimeContainer.getBackground() != null) {
                mTimeContainer.getBackground().setAlpha(255);
                mTimeContainer.setBackgroundResource(R.drawable.photo_page_video_duration_bar_bg);
            }
        } else {
            // Two colors paired by index with two blend modes, overlay for the first and
            // source-over for the second; the colors are passed as literal ARGB values.
            ColorBlendToken colorBlendToken = new ColorBlendToken.Builder().setConfig(
                            new int[]{0x855f5f5f, 0x9cdddddd},
                            new int[]{BlendModeToken.OVERLAY.value, BlendModeToken.SRC_OVER.value}
                    )
                    .build();
            // Builds the material from the blend above plus a mask blur of 40; the other builder
            // arguments are passed through as given.
            MaterialToken materialToken = new MaterialToken
                    .Builder(30, "mask-pured-extra-thick", "light")
                    .setColorBlend(colorBlendToken)
                    .setMaskBlur(40)
                    .build();
            MaterialConfig materialConfig = MaterialConfig.create(materialToken);
            if (materialConfig == null) {
                DefaultLogger.w(TAG, "setHyperMaterial materialConfig is null");
                return;
            }
            // Container blur is applied before the element material, and then the background alpha
            // is zeroed so the old drawable does not cover the effect.
            HyperMaterialUtils.applyContainer(mTimeContainer, materialConfig.getBlurConfig());
            HyperMaterialUtils.applyElement(mTimeContainer, materialConfig);
            if (mTimeContainer.getBackground() != null) {
                mTimeContainer.getBackground().setAlpha(0);
            }
        }
    }

    /**
     * Only on the flip device's tiny screen: converts 10sp to pixels once and applies it with
     * COMPLEX_UNIT_PX, so the size is not scaled a second time. The duration label is also kept to
     * one ellipsized line.
     */
    public final void updateFlipTinyTextSize() {
        if (!BaseBuildUtil.isFlipTinyScreen()) {
            return;
        }
        int textSize = FontUtil.sp2px(10);
        mTvPosition.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTvDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTvMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTvDuration.setEllipsize(TextUtils.TruncateAt.END);
        mTvDuration.setSingleLine(true);
    }

    /**
     * On rear-display devices, resizes the button row, the play and mute containers and their
     * icons from dimension resources. The button size doubles as the row height and as the seek
     * bar's top margin, so the bar sits directly under the buttons. The casts require mBtnParent
     * and mSeekbar to have FrameLayout layout params and both containers RelativeLayout params;
     * any other parent throws ClassCastException.
     */
    public final void updateRearDisplayLayoutParams() {
        if (!BaseBuildUtil.isRearDisplay(getContext())) {
            return;
        }
        int width = ResourceUtils.getDimentionPixelsSize(R.dimen.video_control_button_rear_size);
        LayoutParams btnParentParams = (LayoutParams) mBtnParent.getLayoutParams();
        btnParentParams.height = width;
        mBtnParent.setLayoutParams(btnParentParams);
        int margin = ResourceUtils.getDimentionPixelsSize(R.dimen.video_play_btn_rear_margin);
        RelativeLayout.LayoutParams playLayout = (RelativeLayout.LayoutParams) mPlayContainer.getLayoutParams();
        playLayout.width = width;
        playLayout.height = width;
        playLayout.setMarginStart(margin);
        playLayout.setMarginEnd(margin);
        mPlayContainer.setLayoutParams(playLayout);
        RelativeLayout.LayoutParams muteLayout = (RelativeLayout.LayoutParams) mMuteContainer.getLayoutParams();
        muteLayout.width = width;
        muteLayout.height = width;
        muteLayout.setMarginStart(margin);
        muteLayout.setMarginEnd(margin);
        mMuteContainer.setLayoutParams(muteLayout);
        int iconSize = ResourceUtils.getDimentionPixelsSize(R.dimen.video_control_rear_icon_size);
        ViewGroup.LayoutParams playIconLayout = mPlayBtn.getLayoutParams();
        playIconLayout.width = iconSize;
        playIconLayout.height = iconSize;
        mPlayBtn.setLayoutParams(playIconLayout);
        ViewGroup.LayoutParams muteIconLayout = mMuteBtn.getLayoutParams();
        muteIconLayout.width = iconSize;
        muteIconLayout.height = iconSize;
        mMuteBtn.setLayoutParams(muteIconLayout);
        LayoutParams layoutParams = (LayoutParams) mSeekbar.getLayoutParams();
        layoutParams.topMargin = width;
        // The margin variable is reused here for the seek bar's own horizontal inset.
        margin = ResourceUtils.getDimentionPixelsSize(R.dimen.video_seek_rear_margin);
        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        mSeekbar.setLayoutParams(layoutParams);
    }

    /**
     * The bar holds a single seek listener, so setting another one on it directly would drop all
     * of these callbacks.
     */
    public final void addSeekProgressChangedListener() {
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                                                                                                                            // Only user drags rewrite the position label, since
                                                                                                                                                            // programmatic updates from the polling Runnable
                                                                                                                                                            // arrive with fromUser false. The hour format
                                                                                                                                                            // depends on the total duration: for 4,000,000 ms,
                                                                                                                                                            // 4,000,000 / 3,600,000 = 1, so hours are shown even
                                                                                                                                                            // at progress 90,000, while a 90,000 ms video gives
                                                                                                                                                            // 0 and no hour field. Every change, from the user
                                                                                                                                                            // or not, is forwarded to the listener.
                                                                                                                                                            @Override
                                                                                                                                                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                                                                                                                                if (fromUser) {
                                                                                                                                                                    String position = FormatUtil.formatVideoPosition(mTotalDuration / DateUtils.HOUR_IN_MILLIS > 0, progress);
                                                                                                                                                                    if (BaseBuildUtil.isRearDisplay(getContext())) {
                                                                                                                                                                        mTvRearPosition.setText(position);
                                                                                                                                                                    } else {
                                                                                                                                                                        mTvPosition.setText(position);
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                                // The fill stays transparent at 0 and becomes
                                                                                                                                                                // visible with the first positive progress; only
                                                                                                                                                                // reset makes it transparent again.
                                                                                                                                                                if (progress > 0) {
                                                                                                                                                                    mSeekbar.setForegroundPrimaryColor(ResourceUtils.getColor(R.color.video_progress_bar_foreground_color));
                                                                                                                                                                }
                                                                                                                                                                if (mOnSeekBarChangeListener != null) {
                                                                                                                                                                    mOnSeekBarChangeListener.onProgressChanged(progress);
                                                                                                                                                                }
                                                                                                                                                            }

                                                                                                                                                            // Marks a drag as active so polling stops moving the
                                                                                                                                                            // bar. It swaps the play and mute buttons for the
                                                                                                                                                            // time label on the main or rear display, and
                                                                                                                                                            // announces the current position for TalkBack.
                                                                                                                                                            @Override
                                                                                                                                                            public void onStartTrackingTouch(SeekBar seekBar) {
                                                                                                                                                                mScrollIdle = false;
                                                                                                                                                                if (mOnSeekBarChangeListener != null) {
                                                                                                                                                                    mOnSeekBarChangeListener.onScrollStateChanged(true);
                                                                                                                                                                }
                                                                                                                                                                mPlayContainer.setVisibility(View.GONE);
                                                                                                                                                                mMuteContainer.setVisibility(View.GONE);
                                                                                                                                                                if (BaseBuildUtil.isRearDisplay(getContext())) {
                                                                                                                                                                    mRearTimeContainer.setVisibility(View.VISIBLE);
                                                                                                                                                                } else {
                                                                                                                                                                    mTimeContainer.setVisibility(View.VISIBLE);
                                                                                                                                                                }
                                                                                                                                                                mSeekbar.announceForAccessibility(getSeekTalkbackContent(false));
                                                                                                                                                            }

                                                                                                                                                            // Ends the drag: it clears precise mode, restores
                                                                                                                                                            // full drag distance, tells the listener scrolling
                                                                                                                                                            // stopped, swaps the buttons back and announces the
                                                                                                                                                            // final position. If playback is still running,
                                                                                                                                                            // polling moves the bar again at its next 500 ms
                                                                                                                                                            // tick, because the Runnable keeps rescheduling
                                                                                                                                                            // during drags.
                                                                                                                                                            @Override
                                                                                                                                                            public void onStopTrackingTouch(SeekBar seekBar) {
                                                                                                                                                                mScrollIdle = true;
                                                                                                                                                                mIsDuringPrecise = false;
                                                                                                                                                                mSeekbar.setDistanceScale(1f);
                                                                                                                                                                DefaultLogger.fd(TAG, "onStopTrackingTouch");
                                                                                                                                                                if (mOnSeekBarChangeListener != null) {
                                                                                                                                                                    mOnSeekBarChangeListener.onScrollStateChanged(false);
                                                                                                                                                                }
                                                                                                                                                                mPlayContainer.setVisibility(View.VISIBLE);
                                                                                                                                                                mMuteContainer.setVisibility(View.VISIBLE);
                                                                                                                                                                if (BaseBuildUtil.isRearDisplay(getContext())) {
                                                                                                                                                                    mRearTimeContainer.setVisibility(View.GONE);
                                                                                                                                                                } else {
                                                                                                                                                                    mTimeContainer.setVisibility(View.GONE);
                                                                                                                                                                }
                                                                                                                                                                mSeekbar.announceForAccessibility(getSeekTalkbackContent(true));
                                                                                                                                                            }
                                                                                                                                                        }
        );
    }

    /**
     * Installed only through updatePreciseAbility. Each level callback gives haptic feedback,
     * records the level in mCurrentLevel and scales drag distance, so the same finger movement
     * covers 1, 1/2 or 1/4 of the usual progress.
     */
    public final void addSeekRangeChangedListener() {
        mSeekbar.setOnRangeChangedListener(new HyperProgressSeekBar.OnRangeChangedListener() {
            // Leaving precise mode: onHeightChanged(false) fires only if a middle or high level
            // had been reached, so repeated normal-level callbacks do not notify twice.
            @Override
            public void onNormalHeightReached() {
                performHapticFeedback();
                DefaultLogger.w(TAG, "onNormalHeightReached mIsDuringPrecise： " + mIsDuringPrecise);
                mCurrentLevel = 1;
                mSeekbar.setDistanceScale(1f);
                if (mIsDuringPrecise && mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onHeightChanged(false);
                }
                mIsDuringPrecise = false;
            }

            // Entering precise mode notifies with true only on the first transition. Moving
            // between middle and high keeps mIsDuringPrecise true and so does not notify again.
            @Override
            public void onMiddleHeightReached() {
                performHapticFeedback();
                DefaultLogger.w(TAG, "onMiddleHeightReached mIsDuringPrecise： " + mIsDuringPrecise);
                mCurrentLevel = 0.5f;
                mSeekbar.setDistanceScale(0.5f);
                if (!mIsDuringPrecise && mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onHeightChanged(true);
                }
                mIsDuringPrecise = true;
            }

            // Follows the same transition rule as the middle level, with the finest quarter scale.
            @Override
            public void onHighHeightReached() {
                performHapticFeedback();
                DefaultLogger.w(TAG, "onHighHeightReached mIsDuringPrecise： " + mIsDuringPrecise);
                mCurrentLevel = 0.25f;
                mSeekbar.setDistanceScale(0.25f);
                if (!mIsDuringPrecise && mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onHeightChanged(true);
                }
                mIsDuringPrecise = true;
            }

            // Tries the HapticCompat mesh effect first, and falls back to the view's own
            // performHapticFeedback with constant 21 only when that call reports failure.
            public final void performHapticFeedback() {
                boolean result = HapticCompat.performHapticFeedback(mSeekbar, HapticFeedbackConstants.MIUI_MESH_NORMAL);
                if (!result) {
                    mSeekbar.performHapticFeedback(21);
                }
                DefaultLogger.w(TAG, "performHapticFeedback: " + result);
            }
        });
    }

    /**
     * Exposes the current seek position as the bar's content description each time accessibility
     * builds its node, using the in-progress wording.
     */
    public final void addSeekTalkback() {
        mSeekbar.setAccessibilityDelegate(new AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(getSeekTalkbackContent(false));
            }
        });
    }

    /**
     * Splits the seek bar progress, a millisecond value, into hour, minute, second and millisecond
     * parts through GalleryTimeUtils. Each part is formatted with a plural resource that gets the
     * count both as quantity and as format argument. isFinish selects the finished-seek sentence
     * over the current-position sentence; both take the four parts in that order.
     */
    public final CharSequence getSeekTalkbackContent(boolean isFinish) {
        long seekValue = mSeekbar.getProgress();
        String hour = ResourceUtils.getQuantityString(R.plurals.video_hours_talkback, GalleryTimeUtils.videoDurationToHour(seekValue), GalleryTimeUtils.videoDurationToHour(seekValue));
        String minute = ResourceUtils.getQuantityString(R.plurals.video_minutes_talkback, GalleryTimeUtils.videoDurationToMin(seekValue), GalleryTimeUtils.videoDurationToMin(seekValue));
        String sec = ResourceUtils.getQuantityString(R.plurals.video_seconds_talkback, GalleryTimeUtils.videoDurationToSec(seekValue), GalleryTimeUtils.videoDurationToSec(seekValue));
        String mils = ResourceUtils.getQuantityString(R.plurals.video_millseconds_talkback, GalleryTimeUtils.videoDurationToMill(seekValue), GalleryTimeUtils.videoDurationToMill(seekValue));
        if (isFinish) {
            return ResourceUtils.getString(R.string.video_seek_finish_talkback, hour, minute, sec, mils);
        } else {
            return ResourceUtils.getString(R.string.video_seek_position_talkback, hour, minute, sec, mils);
        }
    }

    public void updatePreciseAbility(boolean isSupportPrecise) {
        DefaultLogger.fd(TAG, "updatePreciseAbility mIsSupportPrecise: " + isSupportPrecise);
        // The distances are set before the listener is attached. Turning precise seeking off only
        // removes the listener and leaves the distances and mCurrentLevel as they were.
        if (isSupportPrecise) {
            // 缩放百分比区间长度设置，也可以使用默认值不设置
            mSeekbar.setFirstDistance(30);
            mSeekbar.setSecondDistance(120);
            // 开启进度条缩放精度能力同时添加监听器
            addSeekRangeChangedListener();
        } else {
            // 关闭进度条缩放精度能力同时移除监听器
            mSeekbar.setOnRangeChangedListener(null);
        }
    }

    /**
     * Stops polling and marks playback as not running, but does not refresh the play button icon;
     * updatePlayingState does that.
     */
    public void onPause() {
        mPlaying = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateProgressRunner);
        }
    }


    /**
     * Any pending poll is removed first, so at most one copy of mUpdateProgressRunner is queued.
     * Polling restarts only when the seek bar exists and is enabled and playback is running or
     * complete. For updatePlayingState(false, true) the Runnable runs once, moves the bar to its
     * maximum and does not reschedule, because mPlaying is false.
     */
    public void updatePlayingState(boolean isPlaying, boolean isPlayComplete) {
        DefaultLogger.fd(TAG, "updatePlayingState: " + isPlaying + ", isPlayCompleted: " + isPlayComplete);
        mPlaying = isPlaying;
        mPlayCompleted = isPlayComplete;
        updatePlayBtn();
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateProgressRunner);
            if (mSeekbar == null || !mSeekbar.isEnabled()) {
                DefaultLogger.fd(TAG, "updatePlayingState return checkSeekBar: " + (mSeekbar == null));
                return;
            }
            if (mPlaying || mPlayCompleted) {
                mHandler.post(mUpdateProgressRunner);
            }
        }
    }

    /**
     * Polling step posted on mHandler; it exits without rescheduling if the bar is disabled. While
     * playing or complete and not being dragged, it takes the maximum when complete or the
     * listener's current position otherwise. It calls setProgress only when the value changed,
     * which avoids redundant onProgressChanged callbacks. It reschedules itself every 500 ms only
     * while mPlaying is true, so pausing ends the loop at the next tick even without
     * removeCallbacks.
     */
    public final Runnable mUpdateProgressRunner = new Runnable() {
        @Override
        public void run() {
            if (mHandler == null || !mSeekbar.isEnabled()) {
                return;
            }

            if ((mPlaying || mPlayCompleted) && mScrollIdle) {
                int position = 0;
                if (mPlayCompleted) {
                    position = mSeekbar.getMax();
                } else {
                    // With no listener there is no position source. Returning here also skips the
                    // reschedule below, which ends polling until updatePlayingState posts again.
                    if (mOnSeekBarChangeListener == null) {
                        DefaultLogger.w(TAG, "mUpdateProgressRunner mOnSeekBarChangeListener: null");
                        return;
                    }
                    position = mOnSeekBarChangeListener.getCurrentPosition();
                }
                if (mSeekbar.getProgress() != position) {
                    mSeekbar.setProgress(position);
                }
            }

            if (mPlaying) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Shows the pause icon while playing and the play icon otherwise; the content description
     * names the action the button performs. Has no effect before inflation binds the button.
     */
    public final void updatePlayBtn() {
        if (mPlayBtn == null) {
            return;
        }
        mPlayBtn.setImageResource(mPlaying ? R.drawable.img_pause_light : R.drawable.img_play_light);
        mPlayBtn.setContentDescription(ResourceUtils.getString(mPlaying ? R.string.galleryplus_talkback_btn_pause : R.string.galleryplus_talkback_btn_play));
    }

    /**
     * Reads the shared mute setting from VideoConfigManager instead of keeping local state, so it
     * must be called again after that setting changes. When muted, the icon shows voice closed and
     * the description offers unmute.
     */
    public void updateMuteState() {
        if (mMuteBtn == null) {
            return;
        }
        boolean isMute = VideoConfigManager.getInstance().isMute();
        mMuteBtn.setImageResource(isMute ? R.drawable.img_voice_close_light : R.drawable.img_voice_open_light);
        mMuteBtn.setContentDescription(ResourceUtils.getString(isMute ? R.string.galleryplus_talkback_btn_unmute : R.string.galleryplus_talkback_btn_mute));
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isPlayCompleted() {
        return mPlayCompleted;
    }

    /**
     * Returns 0 before the bar is bound, and otherwise the current progress in milliseconds.
     */
    public int getSeekValue() {
        return mSeekbar == null ? 0 : mSeekbar.getProgress();
    }

    public float getCurrentLevel() {
        return mCurrentLevel;
    }

    public ImageButton getPlayBtn() {
        return mPlayBtn;
    }

    public ImageButton getMuteBtn() {
        return mMuteBtn;
    }

    public HyperProgressSeekBar getSeekBar() {
        return mSeekbar;
    }

    /**
     * A duration of 0 or less disables the bar and leaves the maximum and label untouched. A
     * duration equal to the current maximum returns early, so the label is only rewritten when the
     * maximum changes. The long is narrowed to int for setMax, and this method does not enable the
     * seek bar itself.
     */
    public void setTotalDuration(long totalDuration) {
        DefaultLogger.fd(TAG, "setTotalDuration:" + totalDuration);
        mTotalDuration = totalDuration;
        if (mTotalDuration <= 0) {
            DefaultLogger.w(TAG, "disable seekbar, reason: video duration is " + mTotalDuration);
            mSeekbar.setEnabled(false);
            return;
        }
        if (mSeekbar.getMax() == mTotalDuration) {
            return;
        }
        mSeekbar.setMax((int) mTotalDuration);
        long totalDurationMillis = mTotalDuration;
        boolean isHour = totalDurationMillis / DateUtils.HOUR_IN_MILLIS > 0;
        String duration = FormatUtil.formatVideoDuration(isHour, mTotalDuration);
        // The label goes to the rear view on rear-display devices and uses the hour format once
        // the duration reaches 3,600,000 ms.
        if (BaseBuildUtil.isRearDisplay(getContext())) {
            mTvRearDuration.setText(duration);
        } else {
            mTvDuration.setText(duration);
        }
    }

    /**
     * Only cancels pending polling. mPlaying is untouched, so a later updatePlayingState call is
     * needed to resume.
     */
    public void stopScroll() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateProgressRunner);
        }
    }

    /**
     * Returns the bar to its idle look: progress 0, transparent fill, position label at zero and
     * the mute button enabled. The seek bar maximum and the duration label are kept.
     * updatePlayingState(false, false) then cancels polling and shows the play icon, and
     * updateMuteState refreshes the mute icon.
     */
    public void reset() {
        mTotalDuration = 0;
        mPlaying = false;
        mPlayCompleted = false;
        mSeekbar.setProgress(0);
        mMuteBtn.setEnabled(true);
        mSeekbar.setForegroundPrimaryColor(Color.TRANSPARENT);
        String position = FormatUtil.formatVideoPosition(0L);
        if (BaseBuildUtil.isRearDisplay(getContext())) {
            mTvRearPosition.setText(position);
        } else {
            mTvPosition.setText(position);
        }
        updatePlayingState(false, false);
        updateMuteState();
    }

    /**
     * Clears the listener first so no callback or position query reaches the host during teardown,
     * then cancels polling and resets the views.
     */
    public void release() {
        setOnSeekBarChangeListener(null);
        stopScroll();
        reset();
    }

}
