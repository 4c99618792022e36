/*
 * Runs subject segmentation for one photo page: it starts a background request through
 * ImageSegmentRequestHelper, tracks its progress in mSegmentStatus, and overlays the result on the
 * PhotoView. Long-click and button entry points branch on that status. Before any request they
 * start one, while it runs they show a particle animation, and once a result is loaded they attach
 * a SegmentAnimView to the parent PhotoPageItem and show outlines and the editor. The request
 * listener routes the result into updateResult, which sets the final status and, for manual
 * triggers, shows hints and forwards the data to the listener stored under view type 1. The
 * overlay follows the PhotoView display matrix, refreshed at most once per 20 ms window, and
 * onDestroy cancels a running request and releases data, views and listeners.
 */
package com.miui.gallery.ui.photoPage.imagesegment;

import android.content.Context;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageItem;
import com.miui.gallery.ui.photoPage.imagesegment.view.SegmentAnimView;
import com.miui.gallery.ui.photoPage.ocr.view.OCRParticalView;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;

public class ImageSegmentManager {
    private static final String TAG = "ImageSegmentManager";

    public PhotoPageItem mParentView;
    public BaseDataItem mBaseDataItem;
    public SegmentAnimView mSegmentAnimView;
    public OCRParticalView mOCRAnimView;
    public PhotoView mPhotoView;
    public UpdateViewByMatrix mUpdateViewByMatrixTask;
    public ImageSegmentData mSegmentData;
    public boolean mIsLivePhoto = false;
    public ImageSegmentRequestHelper mSegmentRequestHelper;
    public boolean mIsTouchUp = false;
    public float mTouchX;
    public float mTouchY;
    public int mTriggerType = TRIGGER_BY_INIT;
    public int mSegmentStatus = SEGMENT_STATUS_UNKOWN;
    /**
     * Listeners keyed by view type; only the VIEW_TYPE_ANIM_VIEW entry is ever read, by the notify
     * methods.
     */
    public SparseArray<ImageSegmentRequestListener> mOuterListener = new SparseArray<>();
    public ImageSegmentButtonStatusListener mEditorResultListener;
    /**
     * Throttle flag for updateByMatrix: cleared when a refresh is posted and set again when
     * UpdateViewByMatrix runs.
     */
    public boolean mNeedUpdateViewByMatrix = true;
    /**
     * One-shot flag consumed by the first long-click pass in showResultFirstTime.
     */
    public boolean showResultFirstTime = true;
    public final Context mContext;
    /**
     * Set by the click entry points; updateResult shows hints and notifies listeners only while it
     * is true.
     */
    public boolean mIsManualTrigger = false;

    private static final int SEGMENT_STATUS_UNKOWN = 0;
    private static final int SEGMENT_STATUS_NO_RESULT = 1;
    private static final int SEGMENT_STATUS_PROCESSING = 2;
    private static final int SEGMENT_STATUS_LOCAL_LOADED = 3;
    /**
     * Marks a request cancelled while running, so updateResult can tell a late result from a live
     * one.
     */
    private static final int SEGMENT_STATUS_CANCEL_REQUEST = 4;

    private static final int TRIGGER_BY_INIT = 0;
    public static final int TRIGGER_BY_BUTTON = 1;
    public static final int TRIGGER_BY_LONG_CLICK = 2;

    private static final int VIEW_TYPE_ANIM_VIEW = 1;
    private static final long TIME_REFRESH_MATRIX_MILLS = 20L;

    public ImageSegmentManager(PhotoView photoView, PhotoPageItem item, BaseDataItem dataItem, Context context) {
        mPhotoView = photoView;
        mParentView = item;
        mBaseDataItem = dataItem;
        mContext = context;
    }

    /**
     * All three checks must pass: device support, an image format the helper accepts, and not a
     * flip tiny screen.
     */
    public boolean isSupportImageSegment() {
        return ImageSegmentHelper.isDeviceSupportImageSegment()
                && ImageSegmentHelper.isImageSupportImageFormat(mBaseDataItem)
                && !BaseBuildUtil.isFlipTinyScreen();
    }

    public boolean isSupportSegmentByLongClick() {
        return ImageSegmentHelper.isDevicesSupportSegmentByLongClick() && isSupportImageSegment();
    }

    public void setBaseDataItem(BaseDataItem dataItem) {
        mBaseDataItem = dataItem;
    }

    public void setActionBarHeight(boolean isActionBarShow, int actionBarHeight, int statusBarHeight) {
        if (mSegmentAnimView != null) {
            mSegmentAnimView.setActionBarHeight(isActionBarShow, actionBarHeight, statusBarHeight);
        }
    }

    public void setIsLivePhoto(boolean isLivePhoto) {
        mIsLivePhoto = isLivePhoto;
    }

    public void setIsTouchUp(boolean isTouchUp) {
        mIsTouchUp = isTouchUp;
    }

    /**
     * A null listener is ignored; otherwise any listener already stored for the same view type is
     * replaced.
     */
    public void addRequestListener(int viewType, ImageSegmentRequestListener l) {
        if (l == null) {
            return;
        }
        removeRequestListener(viewType);
        mOuterListener.put(viewType, l);
    }

    public void addSegmentEditorResultListener(ImageSegmentButtonStatusListener l) {
        if (l == null) {
            return;
        }
        mEditorResultListener = l;
    }

    public void removeRequestListener(int viewType) {
        mOuterListener.remove(viewType);
    }

    public boolean hasResult() {
        return SEGMENT_STATUS_LOCAL_LOADED == mSegmentStatus;
    }

    public boolean isSegmentRunning() {
        return SEGMENT_STATUS_PROCESSING == mSegmentStatus;
    }

    /**
     * Returns a status code that can differ from mSegmentStatus. From UNKOWN it returns UNKOWN
     * although a request is now processing. From LOCAL_LOADED it returns LOCAL_LOADED only when
     * the touch hits a toggle; otherwise it hides the overlay and returns NO_RESULT while the
     * stored status stays loaded. Other statuses, including CANCEL_REQUEST, return the current
     * status.
     */
    public int onLongClick(float x, float y) {
        setTouchXY(x, y);
        switch (mSegmentStatus) {
            case SEGMENT_STATUS_UNKOWN:
                DefaultLogger.d(TAG, "onLongClick init");
                mTriggerType = TRIGGER_BY_LONG_CLICK;
                mIsManualTrigger = true;
                ImageSegmentUtils.trackSegmentLongClickFunction(mBaseDataItem);
                startRequestSegment();
                return SEGMENT_STATUS_UNKOWN;
            case SEGMENT_STATUS_PROCESSING:
                show();
                showParticleAnim();
                mTriggerType = TRIGGER_BY_LONG_CLICK;
                mIsManualTrigger = true;
                return SEGMENT_STATUS_PROCESSING;
            case SEGMENT_STATUS_LOCAL_LOADED:
                DefaultLogger.d(TAG, "onLongClick has result");
                mTriggerType = TRIGGER_BY_LONG_CLICK;
                // isToggleSelected forces a matrix refresh first, which also makes the loaded
                // overlay visible before the hit test.
                if (isToggleSelected(x, y)) {
                    showResultFirstTime(mSegmentData);
                    return SEGMENT_STATUS_LOCAL_LOADED;
                } else{
                    // hide resets mTriggerType to TRIGGER_BY_INIT, undoing the long-click
                    // assignment just above.
                    hide();
                }
                return SEGMENT_STATUS_NO_RESULT;
            case SEGMENT_STATUS_NO_RESULT:
                mTriggerType = TRIGGER_BY_LONG_CLICK;
                showResultHint();
                break;
            default:
                break;
        }
        return mSegmentStatus;
    }

    /**
     * isTrigger true enters segmentation and false leaves it; the effect depends on the current
     * status.
     */
    public void onEnterClick(boolean isTrigger) {
        DefaultLogger.i(TAG, "onEnterClick isTriggerOrCancel:" + isTrigger + ",mSegmentStatus:" + mSegmentStatus);
        switch (mSegmentStatus) {
            case SEGMENT_STATUS_UNKOWN:
                DefaultLogger.d(TAG, "onEnterClick init");
                mTriggerType = TRIGGER_BY_BUTTON;
                mIsManualTrigger = true;
                ImageSegmentUtils.trackSegmentClickFunction(mBaseDataItem);
                startRequestSegment();
                break;
            case SEGMENT_STATUS_PROCESSING:
                if (isTrigger) {
                    mTriggerType = TRIGGER_BY_BUTTON;
                    show();
                    showParticleAnim();
                    mIsManualTrigger = true;
                } else {
                    mTriggerType = TRIGGER_BY_BUTTON;
                    stopParticleAnim();
                    mIsManualTrigger = false;
                }
                break;
            case SEGMENT_STATUS_LOCAL_LOADED:
                // Leaving with a loaded result resets the trigger type so later long clicks start
                // from the init state.
                mTriggerType = isTrigger ? TRIGGER_BY_BUTTON : TRIGGER_BY_INIT;
                stopParticleAnim();
                if (isTrigger) {
                    showAnimView();
                    showOutlineAnim();
                    setTriggerTypeStatus();
                    showEditorView();
                } else {
                    stopOutlineAnim();
                    hideEditorView();
                    hide();
                }
                // The button listener is told the checked state only in the loaded case, after
                // views are shown or hidden.
                if(mEditorResultListener != null) {
                    mEditorResultListener.updateButtonChecked(isTrigger);
                }
                break;
            case SEGMENT_STATUS_NO_RESULT:
                mTriggerType = TRIGGER_BY_BUTTON;
                if (isTrigger) {
                    showResultHint();
                    // Forwards the stored no-result data again so the anim-view listener sees a
                    // finished request.
                    notifyListenerRequestEnd(mSegmentData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hit test on the segment overlay in view coordinates; false when no overlay exists. The
     * forced matrix update keeps the test in step with the current zoom and pan.
     */
    public boolean isToggleSelected(float x, float y) {
        if (mSegmentAnimView != null) {
            updateByMatrix(true);
            return mSegmentAnimView.checkIfToggleSelected(x, y);
        } else {
            return false;
        }
    }

    /**
     * Acts only while processing. The status is set to CANCEL_REQUEST before the helper is
     * cancelled, so a result arriving afterwards is handled by the cancelled branches of
     * updateResult.
     */
    public void cancelImageSegmentRequest() {
        if (SEGMENT_STATUS_PROCESSING == mSegmentStatus) {
            DefaultLogger.d(TAG, "cancelImageSegmentRequest real");
            stopParticleAnim();
            stopOutlineAnim();
            mSegmentStatus = SEGMENT_STATUS_CANCEL_REQUEST;
            mSegmentRequestHelper.cancelRequest();
        }
    }

    /**
     * Cancels before releasing the helper, and resets the status to UNKOWN so a later trigger
     * starts a fresh request. The particle view is only detached, not dropped, and is reused by
     * the next showParticleAnim.
     */
    public void onDestroy() {
        if (mSegmentRequestHelper != null) {
            if (SEGMENT_STATUS_PROCESSING == mSegmentStatus) {
                cancelImageSegmentRequest();
            }
            mSegmentRequestHelper.releaseRequest();
            mSegmentRequestHelper = null;
        }
        mSegmentStatus = SEGMENT_STATUS_UNKOWN;
        if (mSegmentData != null) {
            mSegmentData.release();
            mSegmentData = null;
        }
        if (mSegmentAnimView != null) {
            mSegmentAnimView.setSegmentResultData(null);
            mSegmentAnimView.release();
        }
        removeAnimView();
        removeOCRAnimView();
        mOuterListener.clear();
        mEditorResultListener = null;
    }

    public final void setTouchXY(float x, float y) {
        mTouchX = x;
        mTouchY = y;
    }

    /**
     * Resets the overlay to fill the parent, then hides it, which also resets the trigger type.
     */
    public void changeAnimationConfiguration() {
        if (mPhotoView == null) {
            return;
        }
        if (mSegmentAnimView == null) {
            return;
        }
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mSegmentAnimView.setLayoutParams(rlp);
        hide();
    }

    /**
     * With force the overlay is shown (when a result is loaded) and given the matrix at once.
     * Without force, calls are coalesced: calls at 0, 5 and 15 ms post one task at about 20 ms,
     * because the flag stays false until that task runs.
     */
    public void updateByMatrix(boolean force) {
        if (mSegmentAnimView == null) {
            return;
        }
        if (mPhotoView == null) {
            return;
        }

        if (force) {
            showAnimView();
            mSegmentAnimView.updateViewByMatrix(mPhotoView.getDisplayMatrix());
        } else {
            if (!mNeedUpdateViewByMatrix) {
                return;
            }
            mNeedUpdateViewByMatrix = false;
            if (mUpdateViewByMatrixTask == null) {
                mUpdateViewByMatrixTask = new UpdateViewByMatrix();
            }
            postDelayed(mUpdateViewByMatrixTask, TIME_REFRESH_MATRIX_MILLS);
        }
    }

    /**
     * The runnable is dropped without running when there is no parent view.
     */
    public final void postDelayed(Runnable r, long delayTime) {
        if (mParentView == null) {
            return;
        }
        mParentView.postDelayed(r, delayTime);
    }

    public final class UpdateViewByMatrix implements Runnable {

        @Override
        public void run() {
            // The flag is reset first, so the next non-forced call can schedule again even when
            // the overlay is gone or hidden.
            mNeedUpdateViewByMatrix = true;
            if (mSegmentAnimView != null && mSegmentAnimView.getVisibility() == View.VISIBLE) {
                mSegmentAnimView.updateViewByMatrix(mPhotoView.getDisplayMatrix());
            }
        }
    }

    /**
     * Ignores a call while a request is processing or when there is no data item; each accepted
     * call builds a new helper with its own listener.
     */
    public final void startRequestSegment() {
        if (mSegmentStatus == SEGMENT_STATUS_PROCESSING || mBaseDataItem == null) {
            return;
        }
        showParticleAnim();
        mSegmentStatus = SEGMENT_STATUS_PROCESSING;
        mSegmentRequestHelper = new ImageSegmentRequestHelper();
        mSegmentRequestHelper.setBaseDataItem(mBaseDataItem);
        mSegmentRequestHelper.setListener(new ImageSegmentRequestListener() {
            @Override
            public void onRequestStart() {
                // The helper's start callback confirms the processing status and passes the event
                // on to the anim-view listener.
                mSegmentStatus = SEGMENT_STATUS_PROCESSING;
                notifyListenerRequestStart();
            }

            @Override
            public void onRequestEnd(ImageSegmentData segmentResult) {
                DefaultLogger.d(TAG, "onRequestEnd");
                // All results, including null and cancelled ones, go through updateResult.
                updateResult(segmentResult);
            }
        });
        mSegmentRequestHelper.startRequest();
    }

    public final void notifyListenerRequestStart() {
        ImageSegmentRequestListener listener = mOuterListener.get(VIEW_TYPE_ANIM_VIEW);
        if (listener == null) {
            return;
        }
        listener.onRequestStart();
    }

    public final void notifyListenerRequestEnd(ImageSegmentData segmentResultData) {
        ImageSegmentRequestListener listener = mOuterListener.get(VIEW_TYPE_ANIM_VIEW);
        if (listener == null) {
            return;
        }
        listener.onRequestEnd(segmentResultData);
    }

    /**
     * Does nothing unless a result is loaded; then it attaches the overlay with the stored data
     * and makes it visible.
     */
    public final void showAnimView() {
        if (mSegmentStatus != SEGMENT_STATUS_LOCAL_LOADED) {
            return;
        }
        addAnimView(mSegmentData);
        show();
    }

    /**
     * Builds the overlay once and registers it as a global layout listener on the PhotoView. Later
     * calls only refresh data and matrix, and the view is added at child index 1 with match-parent
     * size when detached.
     */
    public final void addAnimView(ImageSegmentData segmentResultData) {
        if (SEGMENT_STATUS_NO_RESULT == mSegmentStatus) {
            return;
        }

        DefaultLogger.i(TAG, "addAnimView");

        if (mSegmentAnimView == null) {
            mSegmentAnimView = new SegmentAnimView.Builder()
                    .newInstance(mContext)
                    .setPhotoView(mPhotoView)
                    .setBaseDataItem(mBaseDataItem)
                    .setSegmentEditorResultListener(mEditorResultListener)
                    .build();
            mPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(mSegmentAnimView);
        }

        mSegmentAnimView.setSegmentResultData(segmentResultData);
        mSegmentAnimView.setDisplayMatrix(mPhotoView.getDisplayMatrix());

        if (mSegmentAnimView.getParent() == null) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mParentView.addView(mSegmentAnimView, 1, rlp);
        }
    }

    /**
     * Unregisters the layout listener, clears the button flag, detaches only from mParentView,
     * then nulls the field so the next addAnimView builds a new overlay.
     */
    public final void removeAnimView() {
        DefaultLogger.d(TAG, "removeAnimView");
        if (mSegmentAnimView == null) {
            return;
        }
        if (mPhotoView != null) {
            mPhotoView.getViewTreeObserver().removeOnGlobalLayoutListener(mSegmentAnimView);
        }
        mSegmentAnimView.setTriggerByButton(false);
        if (mSegmentAnimView.getParent() == this.mParentView) {
            this.mParentView.removeView(mSegmentAnimView);
        }
        mSegmentAnimView = null;
    }

    public void show() {
        if (mPhotoView == null) {
            return;
        }
        if (mSegmentAnimView == null) {
            return;
        }
        if (mSegmentAnimView.getVisibility() != View.VISIBLE) {
            mSegmentAnimView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides through temporaryHide and always resets the trigger type, even when there is no
     * overlay.
     */
    public void hide() {
        this.mTriggerType = TRIGGER_BY_INIT;
        if (mSegmentAnimView != null) {
            mSegmentAnimView.temporaryHide();
        }
    }

    /**
     * Reuses one OCRParticalView, detaching it first so it is never added while it still has a
     * parent. When the PhotoView has no display rect the view stays detached and no animation
     * starts.
     */
    public final void showParticleAnim() {
        if (mPhotoView == null) {
            return;
        }
        if (mOCRAnimView == null) {
            mOCRAnimView = new OCRParticalView(mContext);
        }
        removeOCRAnimView();

        RectF displayRect = mPhotoView.getDisplayRect();
        if (displayRect == null) {
            return;
        }

        DefaultLogger.d(TAG, "showOCRAnimation imageRectF = " + displayRect);

        // Sized and placed to the image's display rect: a rect from (100,200) to (700,1000) gives
        // 600x800 with left margin 100 and top margin 200. In RTL layouts the left value becomes
        // the end margin.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams((int)displayRect.width(), (int)displayRect.height());
        if (mPhotoView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            layoutParams.setMargins((int)displayRect.left, (int)displayRect.top, 0, 0);
        } else {
            layoutParams.setMargins(0, (int)displayRect.top, (int)displayRect.left, 0);
        }
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(layoutParams);
        mParentView.addView(mOCRAnimView, rlp);
        mOCRAnimView.bringToFront();
        // Started on the view's queue so the animation runs after the view has been attached and
        // laid out.
        mOCRAnimView.post(() -> mOCRAnimView.animFullScreenStart(true));
    }

    /**
     * Ends the animation before detaching the view; safe to call when no particle view was ever
     * made.
     */
    public void stopParticleAnim() {
        if (mOCRAnimView == null) {
            return;
        }
        mOCRAnimView.animEnd();
        removeOCRAnimView();
    }

    public final void removeOCRAnimView() {
        if (mOCRAnimView == null) {
            return;
        }
        // Pending messages are cleared before detaching so queued animation steps do not run on a
        // removed view.
        mOCRAnimView.clearMessages();
        ViewGroup vg = (ViewGroup) mOCRAnimView.getParent();
        if (vg != null) {
            vg.removeView(mOCRAnimView);
        }
    }

    public final void showOutlineAnim() {
        if (mPhotoView == null) {
            return;
        }
        if (mSegmentAnimView == null) {
            return;
        }
        mSegmentAnimView.outLineAnimStart();
    }

    public final void stopOutlineAnim() {
        if (mPhotoView == null) {
            return;
        }
        if (mSegmentAnimView == null) {
            return;
        }
        mSegmentAnimView.outLineAnimEnd();
    }

    /**
     * True when the PhotoView or overlay is missing or the overlay is not visible; callers skip
     * overlay work in that case.
     */
    public final boolean isSegmentViewInvalid() {
        if (mPhotoView == null) {
            return true;
        }
        if (mSegmentAnimView == null) {
            DefaultLogger.d(TAG, "mSegmentAnimView is null return");
            return true;
        }
        if (mSegmentAnimView.getVisibility() != View.VISIBLE) {
            DefaultLogger.d(TAG, "mSegmentAnimView is not visible return");
            return true;
        }
        return false;
    }

    /**
     * Passes whether the trigger was the button and the last touch point to the overlay.
     */
    public final void setTriggerTypeStatus() {
        if (isSegmentViewInvalid()) {
            return;
        }
        mSegmentAnimView.setTriggerByButton(TRIGGER_BY_BUTTON == mTriggerType);
        mSegmentAnimView.setTriggerTouchLoc(mTouchX, mTouchY);
    }

    /**
     * The delay is nonzero only for a long click on a live photo with the touch still down; any
     * other case runs on the next message. touchUp is captured now, so the posted task shows the
     * editor after a long click only when the touch was already lifted at call time, or when the
     * trigger type has changed by the time it runs.
     */
    public void showEditorView() {
        long duartionMills = 0;
        if (TRIGGER_BY_LONG_CLICK == mTriggerType && mIsLivePhoto) {
            // live photo long click waits for its animation before showing the editor
            duartionMills = 780L;
        }
        final boolean touchUp = mIsTouchUp;
        if(duartionMills > 0
                && touchUp) {
            duartionMills = 0;
        }
        DefaultLogger.d(TAG, "showEditorView touchUp = " + touchUp);
        mSegmentAnimView.postDelayed(() -> {
            DefaultLogger.d(TAG, "showEditorView");
            if (isSegmentViewInvalid()){
                return;
            }
            if (TRIGGER_BY_LONG_CLICK == mTriggerType && !touchUp) {
                DefaultLogger.d(TAG, "not showEditorView until touch up");
                return;
            }
            mSegmentAnimView.showEditorView();
        }, duartionMills);
    }

    public final void hideEditorView() {
        if (mPhotoView == null) {
            return;
        }
        if (mSegmentAnimView == null) {
            return;
        }
        mSegmentAnimView.hideEditorView();
    }

    /**
     * Taps go to the overlay only while it is visible; the return value says whether the overlay
     * consumed the tap.
     */
    public boolean consumeEvent(float x, float y) {
        DefaultLogger.i(TAG, "consumeEvent");
        if (mSegmentAnimView != null && mSegmentAnimView.getVisibility() == View.VISIBLE) {
            return mSegmentAnimView.onTap(x, y);
        }
        return false;
    }

    /**
     * For a long click the work is posted: the first pass clears the one-shot flag and stops if
     * the touch was already up, while later passes need the stored touch point on a toggle. For
     * the button it shows the overlay, outline and editor at once. Other trigger types do nothing,
     * and the method always returns true.
     */
    public final boolean showResultFirstTime(final ImageSegmentData resultData) {
        DefaultLogger.d(TAG, "showResultFirstTime");
        if (TRIGGER_BY_LONG_CLICK == mTriggerType) {
            final boolean touchUp = mIsTouchUp;
            mSegmentAnimView.post(() -> {
                DefaultLogger.d(TAG, "showResultFirstTime TRIGGER_BY_LONG_CLICK");
                if (mSegmentAnimView == null) {
                    return;
                }
                if (showResultFirstTime) {
                    showResultFirstTime = false;
                    if (touchUp) {
                        return;
                    }
                } else if (!mSegmentAnimView.checkIfToggleSelected(mTouchX, mTouchY)) {
                    return;
                }
                showAnimView();
                stopParticleAnim();
                showOutlineAnim();
                setTriggerTypeStatus();
                ImageSegmentUtils.trackSegmentSuccess(ImageSegmentUtils.SegmentTrackData.ENTER_LONG_CLICK, mBaseDataItem);
            });
        }  else if (TRIGGER_BY_BUTTON == mTriggerType) {
            DefaultLogger.d(TAG, "showResultFirstTime TRIGGER_BY_BUTTON");
            show();
            showOutlineAnim();
            setTriggerTypeStatus();
            showEditorView();
            ImageSegmentUtils.trackSegmentSuccess(ImageSegmentUtils.SegmentTrackData.ENTER_ICON_CLICK, mBaseDataItem);
        }
        return true;
    }

    /**
     * Status rules: null data gives UNKOWN. Data with a result gives LOCAL_LOADED; if the request
     * had been cancelled it returns there without showing or notifying. Data without a result
     * gives NO_RESULT, or UNKOWN after a cancel so the next trigger requests again.
     */
    public final void updateResult(ImageSegmentData segmentResult) {
        DefaultLogger.d(TAG, "updateResult status = " + mSegmentStatus);
        stopParticleAnim();

        mSegmentData = segmentResult;

        if (mSegmentData == null) {
            mSegmentStatus = SEGMENT_STATUS_UNKOWN;
        } else if (mSegmentData.hasResult()) {
            if (mSegmentStatus == SEGMENT_STATUS_CANCEL_REQUEST) {
                mSegmentStatus = SEGMENT_STATUS_LOCAL_LOADED;
                return;
            } else {
                mSegmentStatus = SEGMENT_STATUS_LOCAL_LOADED;
            }
        } else if (SEGMENT_STATUS_CANCEL_REQUEST != mSegmentStatus) {
            mSegmentStatus = SEGMENT_STATUS_NO_RESULT;
        } else {
            mSegmentStatus = SEGMENT_STATUS_UNKOWN;
        }

        // Loaded results are always attached to the overlay; they are shown at once only for a
        // manual trigger.
        if (mSegmentStatus == SEGMENT_STATUS_LOCAL_LOADED) {
            DefaultLogger.d(TAG, "updateResult local");
            addAnimView(mSegmentData);
            if (mIsManualTrigger) {
                showResultFirstTime(mSegmentData);
            }
        }
        // Runs for every manual outcome, so a null or empty result still reaches the hint and the
        // listener.
        if (mIsManualTrigger) {
            showResultHint(mSegmentData);
            notifyListenerRequestEnd(mSegmentData);
        }
    }

    public void showResultHint() {
        showResultHint(mSegmentData);
    }

    /**
     * Toasts are skipped for long clicks on live photos. A null result toasts only for the button
     * trigger. Error code 7 and 6 toast for any trigger, code 4 only for the button, and other
     * codes stay silent.
     */
    public final void showResultHint(ImageSegmentData segmentResult) {
        if (isLivePhotoLongClick()) {
            DefaultLogger.d(TAG, "is lovePhoto long click, return.");
            return;
        }
        if (segmentResult == null) {
            if (mTriggerType == TRIGGER_BY_BUTTON) {
                ToastUtils.makeText(mContext, R.string.segment_no_result);
            }
            DefaultLogger.d(TAG, "showResultHint segmentResult is null, return");
            return;
        }
        DefaultLogger.d(TAG, "showResultHint errorCode = %d", segmentResult.getErrorCode());
        switch (segmentResult.getErrorCode()) {
            case 7:
                ToastUtils.makeText(mContext, R.string.ocr_abnormal);
                break;
            case 4:
                if (mTriggerType == TRIGGER_BY_BUTTON) {
                    ToastUtils.makeText(mContext, R.string.segment_no_result);
                }
                break;
            case 6:
                ToastUtils.makeText(mContext, R.string.ocr_abnormal_pic_format);
                break;
            default:
                break;
        }
    }

    /**
     * True only when the current trigger is a long click and the item is a live photo.
     */
    public boolean isLivePhotoLongClick() {
        return mTriggerType == TRIGGER_BY_LONG_CLICK && mIsLivePhoto;
    }
}
