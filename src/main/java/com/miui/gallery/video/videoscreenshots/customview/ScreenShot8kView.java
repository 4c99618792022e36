/*
 * Shows a captured video frame as a preview overlay with cancel, save and share buttons, and runs
 * the save or share flow through a host callback. triggerScreenShotEvent copies the video Surface
 * with PixelCopy, crops and halves the copy, and showBitmap re-inflates the layout, resets state
 * and sizes the preview. Save or share asks the callback for the file, posts a 20-second timeout
 * and opens a progress dialog. The outcome arrives through screenSuccess or screenFailure, and
 * both lead to screenEnd, which clears the flags and removes the timeout. On configuration
 * changes, calculateViewSize recomputes the preview from the stored bitmap size and
 * updateViewLayout4Pad places the buttons in a side column or a bottom row.
 */
package com.miui.gallery.video.videoscreenshots.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.animator.AnimatorFactory;
import com.miui.gallery.video.videoscreenshots.SendUtils;
import com.xiaomi.videocomponent.framework.utils.AppUtils;
import com.xiaomi.videocomponent.framework.utils.AsyncTaskUtils;
import com.xiaomi.videocomponent.framework.utils.BitmapUtils;
import com.xiaomi.videocomponent.framework.utils.BuildV9;
import com.xiaomi.videocomponent.framework.utils.DeviceUtils;
import com.xiaomi.videocomponent.framework.utils.FileUtils;
import com.xiaomi.videocomponent.framework.utils.MiuiUtils;
import com.xiaomi.videocomponent.framework.utils.SDKUtils;
import com.xiaomi.videocomponent.framework.utils.TxtUtils;
import com.xiaomi.videocomponent.galleryvideo.utils.GalleryPathUtils;
import com.xiaomi.videocomponent.galleryvideo.utils.ScreenModeUtils;
import com.xiaomi.videocomponent.galleryvideo.utils.ScreenUtils;

import java.util.Map;

import miuix.appcompat.app.ProgressDialog;

/**
 * Full-screen overlay. It consumes every touch and keeps its save state in the public flag fields
 * below, which the click handlers, the result methods, the back-key listener and the timeout all
 * read and write.
 */
public class ScreenShot8kView extends BaseFeatureView implements View.OnClickListener {

    public static final String TAG = ScreenShot8kView.class.getSimpleName();

    /**
     * The view fields are assigned in initView. showView calls initView each time, so they are
     * reassigned on every show, and layout methods need them to be non-null.
     */
    public View mRootView;
    public View mBottomAllView;
    public ImageView mIvBitmap;
    public View mVCancel;
    public View mVSure;
    public View mVShare;

    /**
     * Created by showSaveDialog. screenEnd and onDetachedFromWindow dismiss it and set it to null.
     */
    public ProgressDialog mSaveDialog;

    /**
     * Two-step back-key state used by mOnKeyListener: the first press while saving only warns, and
     * the second press aborts. resetData sets it back to true.
     */
    public boolean mFirstBack = true;
    /**
     * True from sureEvent or shareEvent until screenEnd. It blocks cancel and save clicks and
     * decides whether screenSuccess keeps or deletes the file it receives.
     */
    public boolean mIsSaving = false;
    /**
     * Set when the user aborts with a second back press. It makes screenEnd keep the overlay
     * visible, and screenEnd clears it again.
     */
    public boolean mIsBreakOff = false;
    /**
     * Set by shareEvent and cleared by sureEvent and resetData. While true, a successful save is
     * also scanned and handed to the send flow, and the overlay stays open.
     */
    public boolean mIsShare = false;
    /**
     * Set by screenFailure so that screenEnd leaves the overlay open. screenEnd resets it at the
     * end.
     */
    public boolean mIsSaveFailure = false;
    /**
     * Path of the last saved file, or null. When it is set, later save or share clicks reuse this
     * file instead of starting a new save.
     */
    public String mSavePath = null;
    public ScreenShotEventCallback mCallback;

    /**
     * Size of the last preview bitmap, stored by calculateViewSize so relayouts can reuse it.
     * While both are 0, no bitmap has been shown and sizing is skipped.
     */
    public int originWidth = 0;
    public int originHeight = 0;

    public BaseDataItem mDataItem;

    /**
     * Null until the first onConfigurationChanged, which then records whether the window was a
     * freedom window.
     */
    public Boolean lastStateIsFreeWindow;

    /**
     * The data item is used only to build tracking parameters in trackScreenShot.
     */
    public ScreenShot8kView(Context context, BaseDataItem dataItem) {
        super(context);
        mDataItem = dataItem;
    }

    /**
     * Picks the portrait layout on a tablet in a freedom window, when the screen is not
     * horizontal, or in multi-window mode, and the landscape layout otherwise. Because && binds
     * tighter than ||, the freedom-window test only counts on tablets. The Context must be an
     * Activity because of the cast.
     */
    @Override
    public void initView() {
        super.initView();
        if (BuildV9.isTablet() && MiuiUtils.isInFreedomWindow(getContext().getResources().getConfiguration()) ||
                !DeviceUtils.getInstance().isHorizontalScreen(getContext()) ||
                AppUtils.isInMultiWindowMode(((Activity) getContext()))) {
            mRootView = LayoutInflater.from(getContext()).inflate(R.layout.galleryplus_view_gallery_screenshot, this);
        } else {
            mRootView = LayoutInflater.from(getContext()).inflate(R.layout.galleryplus_view_gallery_screenshot_land, this);
        }
        mBottomAllView = mRootView.findViewById(R.id.rl_bottom_view);
        mIvBitmap = mRootView.findViewById(R.id.iv_bitmap);
        mVCancel = mRootView.findViewById(R.id.iv_cancel);
        mVShare = mRootView.findViewById(R.id.iv_share);
        mVSure = mRootView.findViewById(R.id.iv_sure);
        // All three buttons route to onClick, which gates them on mIsSaving.
        mVSure.setOnClickListener(this);
        mVCancel.setOnClickListener(this);
        mVShare.setOnClickListener(this);

        AnimatorFactory.setViewPressAnimator(mVSure);
        AnimatorFactory.setViewPressAnimator(mVCancel);
        AnimatorFactory.setViewPressAnimator(mVShare);

        mVSure.setContentDescription(getResources().getString(R.string.operation_save));
        mVCancel.setContentDescription(getResources().getString(R.string.cancel));
        mVShare.setContentDescription(getResources().getString(R.string.operation_share));

        //初始化界面时进行布局处理
        updateViewLayout4Pad(new Configuration(getResources().getConfiguration()));
    }

    /**
     * 此方法主要截取得到完整的图，并且根据缩放和偏移进行裁剪
     */
    public void triggerScreenShotEvent(int videoWidth, int videoHeight, float scale, float tx, float ty, Surface surface) {
        // Sizes the capture buffer from the visible video area, lets PixelCopy fill it
        // asynchronously, then crops it and halves it for the preview.
        DefaultLogger.d(TAG, "triggerScreenShotEvent() called with: videoWidth = [" + videoWidth + "], videoHeight = [" + videoHeight + "], scale = [" + scale + "], tx = [" + tx + "], ty = [" + ty + "], surface = [" + surface + "]");
        // The int cast truncates before doubling, so both sides are even. Example: videoWidth
        // 1920, videoHeight 1080, scale 1.5 gives 1280*2 = 2560 by 720*2 = 1440.
        int bitmapWidth = (int) (videoWidth / scale) * 2;
        int bitmapHeight = (int) (videoHeight / scale) * 2;
        // A null bitmap, for example when the allocation is refused, ends the method and no
        // preview is shown.
        Bitmap bitmap = BitmapUtils.INSTANCE.safeCreateBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            DefaultLogger.e(TAG,"triggerScreenShotEvent error bitmap is null");
            return;
        }
        DefaultLogger.d(TAG, "triggerScreenShotEvent: bitmapWidth: " + bitmapWidth + " bitmapHeight: " + bitmapHeight);
        // Only runs when the SDK check passes and a surface exists. Otherwise nothing is shown and
        // no callback fires.
        if (SDKUtils.equalAPI_24_NOUGAT() && surface != null) {
            // PixelCopy scales the surface content into the bitmap's size. The listener is posted
            // on the view's handler, so showBitmap runs on the UI thread.
            PixelCopy.request(surface, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    DefaultLogger.d(TAG, "triggerScreenShotEvent: " + copyResult);
                    // A failed copy is dropped silently: no preview and no error callback.
                    if (copyResult != PixelCopy.SUCCESS) {
                        return;
                    }
                    // The doubled capture is cropped by scale and offsets, then halved. Example: a
                    // 2560x1440 crop becomes a 1280x720 preview, and a null crop goes to
                    // showBitmap as null, which ignores it.
                    Bitmap videoBitmap = BitmapUtils.INSTANCE.clipBitmap(getContext(), bitmap, videoWidth, videoHeight, scale, tx, ty);
                    Bitmap viewBitmap = videoBitmap != null ? BitmapUtils.INSTANCE
                            .safeCreateScaledBitmap(videoBitmap, videoBitmap.getWidth() / 2, videoBitmap.getHeight() / 2, true) : videoBitmap;
                    showBitmap(viewBitmap);
                }
            }, getHandler());
        }
    }

    /**
     * 截图成功
     */
    public void screenSuccess(String filePath) {
        // Receives the saved file from the host. If no save is active, because the user aborted,
        // the timeout fired or no save was requested, the file is deleted instead of kept.
        DefaultLogger.d(TAG, "screenSuccess: " + mIsSaving);
        if (!mIsSaving && !TxtUtils.isEmpty(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        // The file is registered twice: once right away through notifyGallerySaveSuccess, and
        // again from the scan-completed listener.
        if (mIsSaving && !TxtUtils.isEmpty(filePath)) {
            GalleryPathUtils.updateMediaStore(filePath, mScanCompletedNotifyGalleryListener);
            notifyGallerySaveSuccess(filePath);
            if (mIsShare) {
                // Sharing needs a content Uri, so a second scan with the JPEG MIME type runs. Its
                // listener opens the send dialog once the Uri is known.
                GalleryPathUtils.updateMediaStore(filePath, "image/jpeg", mScanCompletedListener);
            }
            // The toast shows the file's folder. Example: "/a/b/c.jpg" becomes "/a/b".
            ToastUtils.makeText(GalleryApp.sGetAndroidContext(), getResources().getString(R.string.galleryplus_screenshot_8k_save_toast, filePath.substring(0, filePath.lastIndexOf("/"))));
            // Storing the path makes a later save or share click reuse this file, until resetData
            // clears it for the next frame.
            mSavePath = filePath;
            screenEnd();
        }
    }

    /**
     * 截图失败
     */
    public void screenFailure() {
        // Ignored unless a save is active, so a late failure after an abort or timeout changes
        // nothing.
        if (!mIsSaving) {
            return;
        }
        // Marking the failure keeps the overlay open in screenEnd so the user can try again.
        mIsSaveFailure = true;
        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.photo_page_save_uri_image_fail);
        screenEnd();
    }

    /**
     * 截图结束
     */
    public void screenEnd() {
        // Finishes one save. Because it returns when mIsSaving is already false, repeated calls
        // from success, failure, timeout or abort run its body only once.
        if (!mIsSaving) {
            return;
        }
        if (mCallback != null) {
            mCallback.screenShotEnd();
        }
        // Only a plain save that succeeded closes the overlay. After a share, an abort or a
        // failure the preview stays.
        if (!mIsShare && !mIsBreakOff && !mIsSaveFailure) {
            hideView();
        }
        if (mSaveDialog != null) {
            mSaveDialog.dismiss();
            mSaveDialog = null;
        }
        // mIsShare and mSavePath are left as they are, so the share flow and later clicks still
        // see the saved file.
        mIsSaving = false;
        mIsBreakOff = false;
        mIsSaveFailure = false;
        // Removes the pending 20-second timeout so it cannot report a failure after a save has
        // finished.
        AsyncTaskUtils.removeCallbacks(mScreenShotRunnable);
    }

    /**
     * Only one callback is held. A new registration replaces the previous one.
     */
    public void registerCallback(ScreenShotEventCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Cancel and save are ignored while saving. Share is not gated here.
        if (mVCancel == v && !mIsSaving) {
            //取消事件
            cancelEvent();
        } else if (mVSure == v && !mIsSaving) {
            //确定事件
            sureEvent();
        } else if (mVShare == v) {
            //分享事件
            shareEvent();
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void customWindowStyle(Activity activity) {
        super.customWindowStyle(activity);
    }

    /**
     * Re-inflates the layout on every show. It then reports the shown state to the callback and
     * animates the bar alpha in and the image scale from 1.25 to 1 over 400 ms.
     */
    @Override
    public void showView() {
        //inflateView
        initView();
        super.showView();
        if (mCallback != null) {
            mCallback.setShowSnapStatus(true);
        }
        mRootView.setVisibility(VISIBLE);
        AnimatorFactory.animateAlphaIn(mBottomAllView, 400);
        AnimatorFactory.animateScaleFromTo(mIvBitmap, 1.25f, 1, 400);
        // With accessibility on, focus moves to the save button after the 400 ms entry animation.
        if (MiuiUtils.isAccessibilityEnable(getContext())) {
            postDelayed(() -> {
                mVSure.setFocusable(true);
                mVSure.setFocusableInTouchMode(true);
                mVSure.requestFocus(FOCUS_DOWN);
            }, 400);
        }
    }

    /**
     * Fades the bar out over 200 ms and scales the image to 1.25 over 300 ms. The root becomes
     * GONE only when the scale animation ends, but onShowController is called at once.
     */
    @Override
    public void hideView() {
        super.hideView();
        if (mCallback != null) {
            mCallback.setShowSnapStatus(false);
        }
        AnimatorFactory.animateAlphaOut(mBottomAllView, 200);
        AnimatorFactory.animateScale(mIvBitmap, 1.25f, 300).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mRootView.setVisibility(GONE);
            }
        });
        if (mCallback != null) {
            mCallback.onShowController();
        }
    }

    /**
     * Plain save. If the frame was already saved, it only repeats the folder toast and closes the
     * overlay without writing again.
     */
    public final void sureEvent() {
        //点击确定后恢复
        mIsShare = false;
        if (!TxtUtils.isEmpty(mSavePath)) {
            ToastUtils.makeText(GalleryApp.sGetAndroidContext(), getResources().getString(R.string.galleryplus_screenshot_8k_save_toast, mSavePath.substring(0, mSavePath.lastIndexOf("/"))));
            hideView();
            return;
        }

        // The host writes the file and answers through screenSuccess or screenFailure.
        if (mCallback != null && !mIsSaving) {
            mCallback.sureScreenShot();
        }
        // 20 * 1000 ms is a 20-second limit. If no result arrives by then, mScreenShotRunnable
        // reports a failure.
        AsyncTaskUtils.runOnUIHandler(mScreenShotRunnable, 20 * 1000);
        showSaveDialog();
        // mIsSaving is set after sureScreenShot returns, so the host must deliver its result
        // later. A screenSuccess call made inside sureScreenShot would still see false and delete
        // the file.
        mIsSaving = true;
        trackScreenShot("save");
    }

    public final void cancelEvent() {
        hideView();
        trackScreenShot("close");
    }

    /**
     * Share goes through a save first. When a saved path exists, it only rescans the file with the
     * JPEG type, and the scan listener opens the send dialog, with no progress dialog and no
     * tracking.
     */
    public final void shareEvent() {
        //点击分享先进行保存，在showSaveDialog的情况下屏蔽share
        mIsShare = true;
        DefaultLogger.d(TAG, "shareEvent: " + mSavePath);
        // On this reuse path, mIsSaving and the timeout are not touched.
        if (!TxtUtils.isEmpty(mSavePath)) {
            GalleryPathUtils.updateMediaStore(mSavePath, "image/jpeg", mScanCompletedListener);
            return;
        }
        if (mCallback != null && !mIsSaving) {
            mCallback.sureScreenShot();
        }
        AsyncTaskUtils.runOnUIHandler(mScreenShotRunnable, 20 * 1000);
        showSaveDialog();
        mIsSaving = true;
        trackScreenShot("share");
    }

    /**
     * Host contract. The view expects each sureScreenShot to end in screenSuccess or
     * screenFailure, otherwise the 20-second timeout ends it.
     */
    public interface ScreenShotEventCallback {
        /**
         * Called from sureEvent and shareEvent when no save is active, to start writing the frame.
         */
        void sureScreenShot();

        /**
         * Called first in screenEnd, once per finished, failed, timed-out or aborted save.
         */
        void screenShotEnd();

        /**
         * true from showView, false from hideView.
         */
        void setShowSnapStatus(boolean show);

        /**
         * Called from hideView at the start of the hide animation.
         */
        void onShowController();

        /**
         * Called after the timeout has already run screenFailure.
         */
        void onScreenShotTimeout();
    }

    /**
     * Tracking event built from the photo-page parameters of mDataItem with a fixed event id.
     * element_name is "save", "close" or "share".
     */
    public final void trackScreenShot(String type) {
        final Map<String, Object> stats = TrackReportUtil.getPhotoPageParams(mDataItem, "403.11.14.1.46053");
        stats.put("element_name", type);
        TrackController.trackStats(stats);
    }

    /**
     * 此方法展示截图，并计算预览尺寸
     */
    public final void showBitmap(Bitmap bitmap) {
        // showView must come first because it inflates mIvBitmap. resetData then clears the
        // previous frame's saved path so the new frame is not treated as already saved.
        if (bitmap == null) return;
        showView();
        resetData();
        calculateViewSize(bitmap.getWidth(), bitmap.getHeight());
        mIvBitmap.setImageBitmap(bitmap);
    }

    /**
     * Stores the bitmap size, fixes one preview side from dimens or fixed pixel values, and
     * derives the other side from the aspect ratio. The result is written into the image's layout
     * params.
     */
    public final void calculateViewSize(int videoWidth, int videoHeight) {
        originWidth = videoWidth;
        originHeight = videoHeight;
        // With no bitmap yet (both 0), the params stay as they are and the division below is
        // avoided.
        if (videoWidth != 0 && videoHeight != 0) {
            int width;
            int height;
            // Only strictly wider bitmaps take this branch. A square one is sized by height below.
            if (originWidth > originHeight) {
                width = getResources().getDimensionPixelSize(R.dimen.galleryplus_dp_200);
                // Candidate width when no device-specific branch applies: the wider dimen on a
                // horizontal screen. It is used only outside multi-window.
                int bitmapWidth = getResources().getDimensionPixelSize(DeviceUtils.getInstance().isHorizontalScreen(getContext()) ? R.dimen.galleryplus_dp_477 : R.dimen.galleryplus_dp_311_33);
                boolean isrotated = DeviceUtils.getInstance().getScreenRotation(getContext()) == 90 || DeviceUtils.getInstance().getScreenRotation(getContext()) == 270;
                boolean isInMultiWindowMode = AppUtils.isInMultiWindowMode((Activity) getContext());
                // On fold devices that are not flip types, the width is a fixed pixel value chosen
                // by rotation, multi-window mode and a large screen layout. It is applied unless
                // the device is a non-tablet in multi-window mode.
                if (BuildV9.isFoldDevice() && !BuildV9.isFlipType()) {
                    int iScreenSizeLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    bitmapWidth = isrotated ? (isInMultiWindowMode ? 1000 : 1675) : ((!isInMultiWindowMode && iScreenSizeLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) ? 1609 : 711);
                    if (BuildV9.isTablet() || !isInMultiWindowMode) {
                        width = bitmapWidth;
                    }
                } else if (BuildV9.isTablet()) {
                    // Tablets start from the dp_448_16 width, use dp_257_14 in the half and
                    // one-third modes, and use dp_733 when rotated outside multi-window.
                    width = getResources().getDimensionPixelSize(R.dimen.galleryplus_dp_448_16);
                    if (isInMultiWindowMode || !isrotated) {
                        if (ScreenModeUtils.isPortHalf(getContext()) || (isrotated && ScreenModeUtils.isOneThird(getContext())) || ScreenModeUtils.isLandAndHalf(getContext())) {
                            width = getResources().getDimensionPixelSize(R.dimen.galleryplus_dp_257_14);
                        }
                    } else {
                        width = getResources().getDimensionPixelSize(R.dimen.galleryplus_dp_733);
                    }
                } else if (!isInMultiWindowMode) {
                    width = bitmapWidth;
                }
                // Multiplying before dividing keeps precision in integer math. Example: 1280x720
                // at width 1000 gives 720*1000/1280 = 562.
                height = originHeight * width / originWidth;
            } else {
                // The mirror case. Height is fixed here, and the larger dimen is chosen when the
                // screen is not horizontal.
                int bitmapHeight = getResources().getDimensionPixelSize(!DeviceUtils.getInstance().isHorizontalScreen(getContext()) ? R.dimen.galleryplus_dp_477 : R.dimen.galleryplus_dp_311_33);
                height = getResources().getDimensionPixelSize(R.dimen.galleryplus_dp_200);
                boolean isrotated = DeviceUtils.getInstance().getScreenRotation(getContext()) == 90 || DeviceUtils.getInstance().getScreenRotation(getContext()) == 270;
                boolean isInMultiWindowMode = AppUtils.isInMultiWindowMode((Activity) getContext());
                // Fold devices that are not flip types again use fixed pixel heights by rotation,
                // multi-window mode and screen layout, under the same tablet or non-multi-window
                // condition.
                if (BuildV9.isFoldDevice() && !BuildV9.isFlipType()) {
                    int iScreenSizeLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    bitmapHeight = isrotated ? (isInMultiWindowMode ? 1187 : 1609) : ((!isInMultiWindowMode && iScreenSizeLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) ? 1675 : 1200);
                    if (BuildV9.isTablet() || !isInMultiWindowMode) {
                        height = bitmapHeight;
                    }
                } else if (BuildV9.isTablet()) {
                    // Tablets use the dp_448_16 height in multi-window or when rotated, and dp_733
                    // otherwise.
                    if (isInMultiWindowMode || isrotated) {
                        height = getResources().getDimensionPixelSize(R.dimen.galleryplus_dp_448_16);
                    } else {
                        height = getResources().getDimensionPixelSize(R.dimen.galleryplus_dp_733);
                    }
                } else if (!isInMultiWindowMode) {
                    height = bitmapHeight;
                }
                // Example: 720x1280 at height 1200 gives width 720*1200/1280 = 675.
                width = originWidth * height / originHeight;
            }
            // The cast requires the image's parent in both layouts to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvBitmap.getLayoutParams();
            params.width = width;
            params.height = height;
            mIvBitmap.setLayoutParams(params);
        }
    }

    /**
     * Resets per-frame state for a new preview. mIsBreakOff and mIsSaveFailure are left for
     * screenEnd to clear.
     */
    public final void resetData() {
        mSavePath = null;
        mIsShare = false;
        mIsSaving = false;
        mFirstBack = true;
    }

    /**
     * Posted on the UI handler by sureEvent and shareEvent, and removed by screenEnd.
     * screenFailure only acts while saving, but onScreenShotTimeout is still called.
     */
    public Runnable mScreenShotRunnable = () -> {
        DefaultLogger.d(TAG, "screenshot timeout: ");
        screenFailure();
        if (mCallback != null) {
            mCallback.onScreenShotTimeout();
        }
    };

    /**
     * A new dialog is created on each save and replaces the field's previous reference.
     */
    public final void showSaveDialog() {
        mSaveDialog = new ProgressDialog(getContext());
        mSaveDialog.setMessage(getResources().getString(R.string.galleryplus_screenshot_8k_saving));
        mSaveDialog.show();
    }

    /**
     * Consumes every back-key press, both down and up. While saving, the first down only warns,
     * and the second reports a failure, sets mIsBreakOff and ends the save, so a result that
     * arrives later is deleted in screenSuccess.
     */
    public DialogInterface.OnKeyListener mOnKeyListener = (dialog, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mIsSaving) {
                if (mFirstBack) {
                    mFirstBack = false;
                    ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.operate_processing_file_error);
                } else {
                    mFirstBack = true;
                    ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.photo_page_save_uri_image_fail);
                    mIsBreakOff = true;
                    screenEnd();
                    mSaveDialog.dismiss();
                }
            }
            return true;
        }
        return false;
    };

    /**
     * Fires when a scan started for sharing completes. A null Uri means the scan gave no entry,
     * and nothing is shared.
     */
    public MediaScannerConnection.OnScanCompletedListener mScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            DefaultLogger.d(TAG, "mScanCompletedListener: " + uri);
            if (uri == null) {
                return;
            }
            // The context is checked before opening the send dialog with the share title.
            if (getContext() != null) {
                SendUtils.getInstance().openSendPictureFile(getContext(), getContext().getResources().getString(R.string.galleryplus_screenshot_8k_share), uri);
            }
        }
    };

    /**
     * Sends the gallery notification again with the path the scan reports, once the scan
     * completes.
     */
    public MediaScannerConnection.OnScanCompletedListener mScanCompletedNotifyGalleryListener = (path, uri) -> {
        DefaultLogger.d(TAG, "mScanCompletedNotifyGalleryListener: " + uri);
        if (getContext() != null) {
            notifyGallerySaveSuccess(path);
        }
    };

    /**
     * Returning true consumes every touch, so while the overlay is attached touches do not pass to
     * the views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * 发送广播，通知图库扫描并插入该图片
     */
    public final void notifyGallerySaveSuccess(String filePath) {
        // Explicit broadcast to the gallery package, marked as user-generated media and carrying
        // the file path. An empty or null path sends nothing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        DefaultLogger.d(TAG, "notifyGallerySaveSuccess: " + filePath);
        Intent intent = new Intent("com.miui.gallery.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setPackage("com.miui.gallery");
        intent.putExtra("user_generated_media", true);
        intent.putExtra("extra_file_path", filePath);
        intent.putExtra("referer", "com.miui.video");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Freedom-window state is read from the new configuration before super, then compared with
        // the previous state.
        boolean isInFreedomWindow = MiuiUtils.isInFreedomWindow(newConfig);
        super.onConfigurationChanged(newConfig);
        // 仅在小窗模式保持不变时不响应，用一个成员变量记录之前的状态
        if (lastStateIsFreeWindow == null || !lastStateIsFreeWindow || !isInFreedomWindow) {
            // Skips the relayout only when the window was and still is a freedom window. A first
            // change (null), entering a freedom window, and leaving one all relayout.
            updateViewLayout4Pad(newConfig);
        }
        lastStateIsFreeWindow = isInFreedomWindow;
        if (BaseBuildUtil.isFlipTinyScreen()) {
            hideView();
        }
    }

    /**
     * 适配不同设备状态下的视图显示
     */
    public final void updateViewLayout4Pad(Configuration newConfig) {
        // Recomputes the preview size from the stored bitmap size, then chooses the button layout
        // from window mode, split screen, rotation and screen mode. On the first call from
        // initView the size is still 0, so only the button layout changes.
        boolean isInFreedomWindow = MiuiUtils.isInFreedomWindow(newConfig);
        boolean isInSplitScreen = AppUtils.isInMultiWindowMode((Activity) getContext());
        boolean isRotated = DeviceUtils.getInstance().getScreenRotation(getContext()) == 90 || DeviceUtils.getInstance().getScreenRotation(getContext()) == 270;
        int iScreenMode = ScreenUtils.getScreenMode(getContext(), isInSplitScreen);
        //尽可能在一个地方初始化，多处地方进行调用，每次调用参数使用成员变量
        calculateViewSize(originWidth, originHeight);
        // In a freedom window the method returns after this block. A device that is not a fold
        // only gets a bottom margin on the bar's existing params. A fold's internal screen gets
        // the port layout when not rotated and the land layout when rotated.
        if (isInFreedomWindow && mBottomAllView != null) {
            if (!BuildV9.isFoldDevice()) {
                ((RelativeLayout.LayoutParams) mBottomAllView.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.galleryplus_dp_45);
            } else if (BuildV9.isFoldInternalScreen() && !isRotated) {
                layoutController4Pad_port(isInSplitScreen, isRotated);
            } else if (BuildV9.isFoldInternalScreen() && isRotated) {
                layoutController4Pad_land(iScreenMode);
            }
            return;
        }
        // Phones and flip devices in split screen: rotated uses port, screen mode 13 uses land,
        // and other modes use port with the bar re-anchored to the bitmap frame's bottom.
        if ((!BuildV9.isTablet() && (!BuildV9.isFoldDevice() || BuildV9.isFlipType())) && isInSplitScreen) {
            if (isRotated) {
                layoutController4Pad_port(isInSplitScreen, isRotated);
            } else {
                if (iScreenMode == 13) {
                    layoutController4Pad_land(iScreenMode);
                } else {
                    layoutController4Pad_port(isInSplitScreen, isRotated);
                    // This replaces the params set by layoutController4Pad_port, so the dp_35_33
                    // margin wins in this case.
                    RelativeLayout.LayoutParams bottomAllLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomAllLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.fl_bitmap);
                    bottomAllLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_35_33);
                    if (mBottomAllView != null) {
                        mBottomAllView.setLayoutParams(bottomAllLayoutParams);
                    }
                }
            }
        } else if (!BuildV9.isTablet() && !BuildV9.isFoldDevice() && !isInSplitScreen) {
            // Full-screen phones: land when rotated, port otherwise.
            if (isRotated) {
                layoutController4Pad_land(iScreenMode);
            } else {
                layoutController4Pad_port(isInSplitScreen, isRotated);
            }
        } else if (BuildV9.isTablet() || BuildV9.isFoldDevice()) {
            // Tablets and folds use land when rotated outside split screen, and otherwise use land
            // only for screen mode 13. The screen mode is queried again with the same arguments.
            if (isRotated && !isInSplitScreen) {
                layoutController4Pad_land(iScreenMode);
            } else {
                if (ScreenUtils.getScreenMode(getContext(), isInSplitScreen) == 13) {
                    layoutController4Pad_land(iScreenMode);
                } else {
                    layoutController4Pad_port(isInSplitScreen, isRotated);
                }
            }
        }
    }

    /**
     * 控件的布局调整为横屏样式，按钮区域纵向排列在截图的右侧
     */
    public final void layoutController4Pad_land(int iScreenMode) {
        // Side-column layout. Unlike the port layout it has no null checks, so the views must
        // already be inflated.
        FrameLayout.LayoutParams bitmapLayoutParams = (FrameLayout.LayoutParams) mIvBitmap.getLayoutParams();
        // The bottom margin from a previous port layout is removed, and the end margin leaves room
        // for the button column.
        bitmapLayoutParams.bottomMargin = 0;
        if (BuildV9.isFlipType() && iScreenMode == 13) {
            bitmapLayoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_38_3));
        } else {
            bitmapLayoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_46_7));
        }
        mIvBitmap.setLayoutParams(bitmapLayoutParams);

        //bottomAllLayoutParams布局参数的手动调整变化
        int sideBtnParentWidth = getResources().getDimensionPixelOffset(R.dimen.galleryplus_8k_snapshot_small_btn_width_height);
        int sideBtnWidth = getResources().getDimensionPixelOffset(R.dimen.galleryplus_8k_snapshot_side_btn_width_height);
        int middleBtnWidth = getResources().getDimensionPixelOffset(R.dimen.galleryplus_8k_snapshot_middle_btn_width_height);
        // The bar is as wide as the middle button, fills the height and sits at the end of the
        // bitmap frame.
        RelativeLayout.LayoutParams bottomAllLayoutParams = new RelativeLayout.LayoutParams(middleBtnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomAllLayoutParams.addRule(RelativeLayout.ALIGN_END, R.id.fl_bitmap);
        bottomAllLayoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.galleryplus_8k_btn_parent_snapshot_margin_bottom));
        // Margin overrides: tablet folds use dp_46_7. Screen mode 13 uses dp_30 unless the device
        // is a pad or a resizable device on its fold external screen.
        if (BuildV9.isTablet() && BuildV9.isFoldDevice()) {
            bottomAllLayoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_46_7));
        } else if (iScreenMode == 13 && !(BaseBuildUtil.isResizableDevice() && BaseBuildUtil.isFoldExternalScreen()) && !BaseBuildUtil.isPad()) {
            bottomAllLayoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_30));
        }
        if (mBottomAllView != null) {
            mBottomAllView.setLayoutParams(bottomAllLayoutParams);
        }

        //mVCancel mVSure mVShare布局参数的手动调整变化
        RelativeLayout.LayoutParams cancelLayoutParams;
        RelativeLayout.LayoutParams sureLayoutParams;
        RelativeLayout.LayoutParams shareLayoutParams;
        // Under that same mode 13 condition every button shrinks one step: cancel and share take
        // the small size and save takes the side size.
        if (iScreenMode == 13 && !(BaseBuildUtil.isResizableDevice() && BaseBuildUtil.isFoldExternalScreen()) && !BaseBuildUtil.isPad()) {
            cancelLayoutParams = new RelativeLayout.LayoutParams(sideBtnParentWidth, sideBtnParentWidth);
            sureLayoutParams = new RelativeLayout.LayoutParams(sideBtnWidth, sideBtnWidth);
            shareLayoutParams = new RelativeLayout.LayoutParams(sideBtnParentWidth, sideBtnParentWidth);
        } else {
            cancelLayoutParams = new RelativeLayout.LayoutParams(sideBtnWidth, sideBtnWidth);
            sureLayoutParams = new RelativeLayout.LayoutParams(middleBtnWidth, middleBtnWidth);
            shareLayoutParams = new RelativeLayout.LayoutParams(sideBtnWidth, sideBtnWidth);
        }
        // Column order is cancel at the bottom, save centered and share at the top, with dp_46_7
        // end gaps.
        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cancelLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_46_7);
        mVCancel.setLayoutParams(cancelLayoutParams);

        sureLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVSure.setLayoutParams(sureLayoutParams);

        shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shareLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        shareLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_46_7);
        mVShare.setLayoutParams(shareLayoutParams);
    }

    /**
     * 控件的布局调整为竖屏样式，按钮区域横向排列在截图的底部
     */
    public final void layoutController4Pad_port(boolean isInSplitScreen, boolean isRotated) {
        // Bottom-row layout. It returns early when the image, the bar, cancel or share is not yet
        // inflated.
        if (mIvBitmap == null || mBottomAllView == null || mVCancel == null
                || mVShare == null || mVShare == null) {
            return;
        }
        //激活根节点的竖屏显示样式，并根据不同状态，进行位置的信息控制
        //参数 bottomMargin
        int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_68_16);
        // Image bottom margin: dp_71_84 in split screen when rotated, dp_23_67 in split screen
        // otherwise, and dp_68_16 outside split screen.
        if (isInSplitScreen && isRotated) {
            bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_71_84);
        } else if (isInSplitScreen && !isRotated) {
            bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_23_67);
        }

        // The end margin from a side-column layout is reset to 0.
        FrameLayout.LayoutParams bitmapLayoutParams = (FrameLayout.LayoutParams) mIvBitmap.getLayoutParams();
        bitmapLayoutParams.bottomMargin = bottomMargin;
        bitmapLayoutParams.setMarginEnd(0);
        mIvBitmap.setLayoutParams(bitmapLayoutParams);

        //参数 bottomMargin
        RelativeLayout.LayoutParams bottomAllLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar spans the full width under the bitmap frame. Its margin is dp_35_33 on tablets
        // in screen mode 13 and in split screen on other devices, and dp_80 on other tablets.
        bottomAllLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.fl_bitmap);
        bottomAllLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_8k_btn_parent_snapshot_margin_bottom);
        if (BuildV9.isTablet()) {
            if (ScreenUtils.getScreenMode(getContext(), isInSplitScreen) == 13) {
                bottomAllLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_35_33);
            } else {
                bottomAllLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_80);
            }
        } else if (isInSplitScreen) {
            bottomAllLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_35_33);
        }
        if (mBottomAllView != null) {
            mBottomAllView.setLayoutParams(bottomAllLayoutParams);
        }

        //参数 sideMarginHorizontal
        int sideMarginHorizontal = getResources().getDimensionPixelOffset(R.dimen.galleryplus_8k_snapshot_side_btn_margin_horizontal);
        // Only tablets change the side margin: land-half on non-folds, two-thirds in landscape, or
        // portrait half. Otherwise the default dimen is used.
        if (BuildV9.isTablet()) {
            if (ScreenModeUtils.isLandAndHalf(getContext()) && !BuildV9.isFoldDevice()) {
                sideMarginHorizontal = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_133_47);
            } else if (ScreenModeUtils.isLandScape(getContext()) && ScreenModeUtils.isTwoThird(getContext())) {
                sideMarginHorizontal = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_135_92);
            } else if (ScreenModeUtils.isPortHalf(getContext())) {
                sideMarginHorizontal = getResources().getDimensionPixelOffset(R.dimen.galleryplus_dp_26_12);
            }
        }
        int sideBtnWidth = getResources().getDimensionPixelOffset(R.dimen.galleryplus_8k_snapshot_side_btn_width_height);
        int middleBtnWidth = getResources().getDimensionPixelOffset(R.dimen.galleryplus_8k_snapshot_middle_btn_width_height);
        // Row order is cancel at the start, save centered and share at the end. The side buttons
        // are inset by the same margin on both sides.
        RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(sideBtnWidth, sideBtnWidth);
        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        cancelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelLayoutParams.setMarginStart(sideMarginHorizontal);
        mVCancel.setLayoutParams(cancelLayoutParams);

        RelativeLayout.LayoutParams sureLayoutParams = new RelativeLayout.LayoutParams(middleBtnWidth, middleBtnWidth);
        sureLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVSure.setLayoutParams(sureLayoutParams);

        RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(sideBtnWidth, sideBtnWidth);
        shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        shareLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        shareLayoutParams.setMarginEnd(sideMarginHorizontal);
        mVShare.setLayoutParams(shareLayoutParams);
    }

    /**
     * Dismisses the dialog and drops its reference; a later screenEnd then skips dismissing it.
     */
    @Override
    public void onDetachedFromWindow() {
        // Any pending timeout runnable stays posted.
        super.onDetachedFromWindow();
        if (mSaveDialog != null) {
            mSaveDialog.dismiss();
            mSaveDialog = null;
        }
    }
}
