/*
 * Coordinates text recognition for one photo page. Any of three triggers (enter button, long press
 * or menu) starts a request through OCRHelper, with a particle animation laid over the image's
 * display rect, and OCRRequestCallback routes the outcome back into updateResult. When text is
 * found, a full-size GuideView is attached over the photo and shown, and a toast matching the
 * error code may appear. The outer listener is chosen by the trigger. While the guide view is
 * visible, touch, drag and matrix changes are forwarded to it. Delayed tasks run on the parent
 * view, and onDestroy releases the helper, result, tasks and views.
 */
package com.miui.gallery.ui.photoPage.ocr;

import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageImageItem;
import com.miui.gallery.ui.photoPage.ocr.view.GuideView;
import com.miui.gallery.ui.photoPage.ocr.view.OCRParticalView;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.ref.WeakReference;

/**
 * Also serves as the drag listener of the guide view it creates in addGuideView.
 */
public class OCRManager implements View.OnDragListener {
    private static final String TAG = "OCRManager";

    /**
     * Drag start point; it is set only on ACTION_DRAG_STARTED, so each later location is compared
     * with the start, not with the previous event.
     */
    public float mLastDragX;
    public float mLastDragY;
    /**
     * A new helper is built on every startRequestOCR; onDestroy releases it and sets it to null.
     */
    public OCRHelper mOCRLocalRequestHelper;

    public PhotoPageImageItem mParentView;
    public PhotoView mPhotoView;
    public GuideView mGuideView;
    public final Context mContext;

    public AnimTask mAnimTask;
    public OCRParticalView mOCRAnimView;
    public OCRResultData mOCRResult;
    public UpdateViewByMatrix mUpdateViewByMatrixTask;

    // 存储结果变量，动画显示依据
    public float mTouchX;
    public float mTouchY;
    /**
     * Touch position as a fraction of the photo's display rect, so the point can be remapped after
     * the rect moves or scales. Example: a rect with left 100 and width 800 and a touch at x 500
     * give 0.5; if the rect becomes left 0, width 1000, the remapped x is 500.
     */
    public float mTouchXPercentage = 0f;
    public float mTouchYPercentage = 0f;
    public BaseDataItem mBaseDataItem;
    public boolean mIsLivePhoto = false;

    // 触发方式: 0 无, 1 进入按钮, 2 长按, 3 菜单提取文字
    public int mTriggerType = 0;
    // 状态: 0 未请求, 1 无结果, 2 请求中, 3 有结果, 4 已取消
    public int mOCRStatus = 0;
    /**
     * Keyed by listener type: key 2 is notified when the trigger is the menu (3) and key 1 for
     * every other trigger.
     */
    public SparseArray<OCRRequestListener> mOuterListener = new SparseArray<>();
    /**
     * Read once when the class loads, from the application context rather than the page context.
     */
    public static final int SCALED_TOUCH_SLOP = ViewConfiguration.get(GalleryApp.sGetAndroidContext()).getScaledTouchSlop();
    /**
     * Throttle flag for updateByMatrix: it is cleared when an update is posted and set again when
     * that update runs.
     */
    public boolean mNeedUpdateViewByMatrix = true;

    public OCRManager(PhotoView photoView, PhotoPageImageItem parentView, BaseDataItem baseDataItem, Context context) {
        mPhotoView = photoView;
        mParentView = parentView;
        mBaseDataItem = baseDataItem;
        mContext = context;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only drags over the guide view whose clip label is "gallery_text_drag_label" are
        // handled; anything else returns false.
        if (v.getId() == R.id.ocr_guide_view) {
            final ClipDescription description = event.getClipDescription();
            if (description == null || description.getLabel() == null || !description.getLabel().toString().equals("gallery_text_drag_label")) {
                return false;
            }
            int action = event.getAction();
            // Returning true for ACTION_DRAG_STARTED is what makes the framework deliver later
            // drag events to this view; every other action returns false.
            if (action == DragEvent.ACTION_DRAG_STARTED) {
                mLastDragX = event.getX();
                mLastDragY = event.getY();
                return true;
            } else if (action == DragEvent.ACTION_DRAG_LOCATION) {
                float x = event.getX();
                float y = event.getY();
                // Any nonzero movement away from the start point refreshes the drag shadow.
                if (Math.max(Math.abs(mLastDragX - x), Math.abs(mLastDragY - y)) > 0) {
                    if (mGuideView != null) {
                        mGuideView.updateDragShadowWhenMove();
                    }
                }
            }
        }
        return false;
    }

    public static boolean supportLocalOCR() {
        // 是否支持OCR离线检测
        return OCRHelper.isSupportLocalOCR();
    }

    public void setBaseDataItem(BaseDataItem baseDataItem) {
        mBaseDataItem = baseDataItem;
    }

    public void setIsLivePhoto(boolean isLivePhoto) {
        mIsLivePhoto = isLivePhoto;
    }

    /**
     * Keeps at most one listener per type; a null listener is ignored, and a non-null one replaces
     * any earlier listener for that type.
     */
    public void addRequestListener(int type, OCRRequestListener listener) {
        if (listener == null) {
            return;
        }
        removeRequestListener(type);
        mOuterListener.put(type, listener);
    }

    public static boolean isTriggerOCRActionMove(float dx, float dy) {
        // Uses the larger axis distance. With a slop of 8, dx 5 and dy -8 give 8, which counts as
        // a move.
        return Math.max(Math.abs(dx), Math.abs(dy)) >= SCALED_TOUCH_SLOP;
    }

    public void removeRequestListener(int type) {
        mOuterListener.remove(type);
    }

    public boolean hasResult() {
        return 3 == mOCRStatus;
    }

    public boolean isOCRRunning() {
        return 2 == mOCRStatus;
    }

    public OCRResultData getOCRResult() {
        return mOCRResult;
    }

    /**
     * 长按时发起OCR请求，已有结果时直接展示
     */
    public OCRLongClickResult onLongClick(float x, float y) {
        setTouchXY(x, y);
        // Status 0 starts a request and plays no animation for live photos. Status 1 reports
        // empty. Status 3 shows the guide view and reports non-empty only if the touch hits text.
        // Requesting (2) and cancelled (4) both wait.
        switch (mOCRStatus) {
            case 0:
                DefaultLogger.d(TAG, "onLongClick init mIsLivePhoto:" + mIsLivePhoto);
                mTriggerType = 2;
                startRequestOCR(!mIsLivePhoto);
                return OCRLongClickResult.WAIT_FOR_RESULT;
            case 1:
                return OCRLongClickResult.EMPTY_RESULT;
            case 3:
                // An enter-button session stays marked as such, so the guide view keeps its
                // screen-scene mode.
                if (1 != mTriggerType) {
                    mTriggerType = 2;
                }
                show(false);
                DefaultLogger.d(TAG, "onLongClick has result");
                if (mGuideView != null && mGuideView.checkIfToggleSelected(mTouchX, mTouchY)) {
                    return OCRLongClickResult.NON_EMPTY_RESULT;
                } else {
                    DefaultLogger.d(TAG, "onLongClick no result");
                    if (mGuideView != null) {
                        mGuideView.cancelSelected();
                    }
                    return OCRLongClickResult.EMPTY_RESULT;
                }
            default:
                return OCRLongClickResult.WAIT_FOR_RESULT;
        }
    }

    /**
     * The flag asks for the guide to be shown (true) or hidden (false). Action 3 is tracked only
     * when hiding, and statuses 2 and 4 are ignored.
     */
    public void onEnterClick(boolean isShowOCRGuide) {
        if (!isShowOCRGuide) {
            OCRUtils.trackOCRAction(3, mBaseDataItem);
        }
        switch (mOCRStatus) {
            case 0:
                // OCR服务启动
                mTriggerType = 1;
                startRequestOCR(true);
                break;
            case 1:
                if (isShowOCRGuide) {
                    ToastUtils.makeText(mContext, R.string.ocr_no_text_recognized);
                }
                break;
            case 3:
                // Hiding resets the trigger to 0, so later notifications and hints behave as if
                // nothing triggered them.
                mTriggerType = isShowOCRGuide ? 1 : 0;
                if (isShowOCRGuide) {
                    show(true);
                } else {
                    // 隐藏
                    hide();
                }
                break;
        }
    }

    public void onOCRMenuClick() {
        switch (mOCRStatus) {
            case 0:
                // OCR服务启动
                mTriggerType = 3;
                startRequestOCR(true);
                break;
            case 1:
                ToastUtils.makeText(mContext, R.string.ocr_no_text_recognized);
                break;
            case 3:
                // Copies the whole recognized text only when a result object with content exists;
                // otherwise nothing happens.
                if (null != mOCRResult && null != mOCRResult.getResult()) {
                    OCRUtils.extractAll(mContext, mBaseDataItem, mOCRResult.getTotalText());
                    return;
                }
                break;
        }
    }

    /**
     * 提供给外界取消OCR请求接口
     */
    public void cancelOCRRequest() {
        // Cancels only while requesting. Status 4 tells updateResult to discard a result that
        // arrives late.
        if (2 == mOCRStatus) {
            DefaultLogger.d(TAG, "cancelOCRRequest real");
            stopOCRAnim();
            mOCRStatus = 4;
            mOCRLocalRequestHelper.cancelRequest();
        }
    }

    /**
     * The request is cancelled before the helper is released. Status goes back to 0, so a later
     * trigger starts a fresh request.
     */
    public void onDestroy() {
        if (mOCRLocalRequestHelper != null) {
            if (2 == mOCRStatus) {
                cancelOCRRequest();
            }
            mOCRLocalRequestHelper.release();
            mOCRLocalRequestHelper = null;
        }
        mOCRStatus = 0;
        if (mOCRResult != null) {
            // 直接释放掉
            mOCRResult.release();
            mOCRResult = null;
        }
        removeRunnable(mUpdateViewByMatrixTask);
        cancelAnimTask();
        removeGuideView();
        removeOCRAnimView();
        mOuterListener.clear();
    }

    /**
     * Clears the trigger, hides the guide view without removing it, and stops any request that is
     * still running.
     */
    public void hide() {
        mTriggerType = 0;
        if (mGuideView != null) {
            mGuideView.temporaryHide();
        }
        cancelOCRRequest();
    }

    /**
     * With immediately, the guide is also shown and its quadrangles follow the current matrix at
     * once. Otherwise at most one update is pending at a time, and it runs 20 ms later.
     */
    public void updateByMatrix(boolean immediately) {
        if (mGuideView == null) {
            return;
        }
        if (mPhotoView == null) {
            return;
        }
        if (immediately) {
            showGuideView();
            mGuideView.updateDynamicQuadrangle(mPhotoView.getDisplayMatrix());
        } else {
            if (!mNeedUpdateViewByMatrix) {
                return;
            }
            mNeedUpdateViewByMatrix = false;
            if (mUpdateViewByMatrixTask == null) {
                mUpdateViewByMatrixTask = new UpdateViewByMatrix();
            }
            postDelayed(mUpdateViewByMatrixTask, 20);
        }
    }

    /**
     * For long presses the animation appears only after 1000 ms; updateResult cancels the task, so
     * fast results never show it.
     */
    public final void startPendingAnimTask() {
        if (mAnimTask == null) {
            mAnimTask = new AnimTask();
        }
        DefaultLogger.d(TAG, "startPendingAnimTask");
        postDelayed(mAnimTask, 1000);
    }

    public final void cancelAnimTask() {
        DefaultLogger.d(TAG, "cancelAnimTask");
        removeRunnable(mAnimTask);
    }

    /**
     * The fractions are recomputed only when the photo view and its display rect exist; otherwise
     * the previous fractions are kept.
     */
    public final void setTouchXY(float x, float y) {
        mTouchX = x;
        mTouchY = y;
        if (null == mPhotoView) {
            return;
        }
        RectF imageRectF = mPhotoView.getDisplayRect();
        if (imageRectF == null) {
            return;
        }
        mTouchXPercentage = (x - imageRectF.left) / imageRectF.width();
        mTouchYPercentage = (y - imageRectF.top) / imageRectF.height();
    }

    /**
     * Runs only while a request is in progress and the animation view exists. It resizes the
     * animation view to the new display rect, remaps the touch point from the stored fractions,
     * and restarts the animation with false passed in.
     */
    public void changeOCRAnimationConfiguration() {
        if (null == mPhotoView) {
            return;
        }
        if (null == mOCRAnimView) {
            return;
        }
        if (mOCRStatus != 2) {
            return;
        }
        RectF imageRectF = mPhotoView.getDisplayRect();
        DefaultLogger.d(TAG, "changeOCRAnimationConfiguration imageRectF = " + imageRectF);
        if (imageRectF == null) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams((int) imageRectF.width(), (int) imageRectF.height());
        // 依据photoView的左侧距离
        if (mPhotoView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            marginLayoutParams.setMargins((int) imageRectF.left, (int) imageRectF.top, 0, 0);
        } else {
            marginLayoutParams.setMargins(0, (int) imageRectF.top, (int) imageRectF.left, 0);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
        mOCRAnimView.setLayoutParams(layoutParams);

        setTouchXY(imageRectF.left + imageRectF.width() * mTouchXPercentage, imageRectF.top + imageRectF.height() * mTouchYPercentage);
        if (mTriggerType == 2) {
            mOCRAnimView.animStart(mTouchX - imageRectF.left, mTouchY - imageRectF.top, false);
        } else {
            mOCRAnimView.animFullScreenStart(false);
        }
    }

    /**
     * Creates the animation view lazily and detaches it from any parent before re-adding it sized
     * to the display rect. If the rect is null, the view is left detached.
     */
    public final void startOCRAnimation() {
        if (null == mPhotoView) {
            return;
        }
        if (null == mOCRAnimView) {
            mOCRAnimView = new OCRParticalView(mContext);
        }
        removeOCRAnimView();
        final RectF imageRectF = mPhotoView.getDisplayRect();
        if (imageRectF == null) {
            return;
        }
        DefaultLogger.d(TAG, "showOCRAnimation imageRectF = " + imageRectF);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams((int) imageRectF.width(), (int) imageRectF.height());
        // 依据photoView的左侧距离
        if (mPhotoView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            marginLayoutParams.setMargins((int) imageRectF.left, (int) imageRectF.top, 0, 0);
        } else {
            marginLayoutParams.setMargins(0, (int) imageRectF.top, (int) imageRectF.left, 0);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
        mParentView.addView(mOCRAnimView, layoutParams);
        mOCRAnimView.bringToFront();
        // Starting inside post lets the view be laid out first. A long press animates from the
        // touch point, offset into the view's own coordinates.
        mOCRAnimView.post(() -> {
            if (mTriggerType == 2) {
                mOCRAnimView.animStart(mTouchX - imageRectF.left, mTouchY - imageRectF.top, true);
            } else {
                mOCRAnimView.animFullScreenStart(true);
            }
        });
    }

    /**
     * Skipped when the last request found no text. The guide view is built once and registered as
     * a layout listener and a drag listener; if it was detached, it is attached again at full
     * size.
     */
    public final void addGuideView(OCRResultData result) {
        if (1 == mOCRStatus) {
            return;
        }
        DefaultLogger.i(TAG, "initGuideView");
        if (null == mGuideView) {
            mGuideView = new GuideView.Builder()
                    .newInstance(mContext)
                    .setBaseDataItem(mBaseDataItem)
                    .setOCRResult(result)
                    .setImageView(mPhotoView)
                    .setDisplayMatrix(mPhotoView.getDisplayMatrix())
                    .build();
            mGuideView.setOnDragListener(this);
            mPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(mGuideView);
        }
        if (mGuideView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mParentView.addView(mGuideView, layoutParams);
            mGuideView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Tracks the time since the result's start time. For a long press on a non-live photo, hit
     * testing waits for a post so the guide view is laid out, and tracking happens only if the
     * touch lands on text. For a live photo, the guide stays GONE and showResultHint returns
     * early.
     */
    public final void showResultFirstTime(OCRResultData result) {
        OCRUtils.FuncTrackData data = new OCRUtils.FuncTrackData();
        data.setCostTime(SystemClock.elapsedRealtime() - result.getStartTime());
        data.setEnterType(mTriggerType);
        data.setImgFormat(mBaseDataItem.getMimeType());
        data.setImgSize(mBaseDataItem.getSize());
        data.setWordCount(result.getWordCount());
        if (2 == mTriggerType) {
            if (mIsLivePhoto) {
                mGuideView.updateQuadrangle();
                mGuideView.setVisibility(View.GONE);
                showResultHint(result);
                notifyListenerRequestEnd(result);
            } else {
                mGuideView.post(() -> {
                    if (null == mGuideView) {
                        return;
                    }
                    if (mGuideView.checkIfToggleSelected(mTouchX, mTouchY)) {
                        OCRUtils.trackOCRFunction(data, mBaseDataItem);
                    }
                    showResultHint(result);
                    notifyListenerRequestEnd(result);
                });
            }
        } else {
            OCRUtils.trackOCRFunction(data, mBaseDataItem);
            show(false);
            showResultHint(result);
            notifyListenerRequestEnd(result);
        }
    }

    /**
     * Does nothing unless a result is present; it re-adds the guide view if needed and makes it
     * visible.
     */
    public final void showGuideView() {
        if (mOCRStatus != 3) {
            return;
        }
        addGuideView(mOCRResult);
        show(false);
    }

    public boolean isSelectedData() {
        if(mGuideView == null) {
            return false;
        }
        return mGuideView.getSelectData() != null;
    }

    /**
     * Unregisters, clears selection and detaches, then drops the reference so the next
     * addGuideView builds a new view.
     */
    public final void removeGuideView() {
        DefaultLogger.d(TAG, "removeGuideView");
        if (null == mGuideView) {
            return;
        }

        if (mPhotoView != null) {
            mPhotoView.getViewTreeObserver().removeOnGlobalLayoutListener(mGuideView);
        }
        mGuideView.setTriggerByScreenScene(false);
        hideSelectView();
        if (mGuideView.getParent() == mParentView) {
            mParentView.removeView(mGuideView);
        }
        mGuideView = null;
    }

    public final void stopOCRAnim() {
        if (mOCRAnimView == null) {
            return;
        }
        mOCRAnimView.animEnd();
        removeOCRAnimView();
    }

    /**
     * The view object is kept after detaching, so startOCRAnimation can reuse it.
     */
    public final void removeOCRAnimView() {
        if (mOCRAnimView == null) {
            return;
        }
        mOCRAnimView.clearMessages();
        ViewGroup parent = (ViewGroup) mOCRAnimView.getParent();
        if (parent != null) {
            parent.removeView(mOCRAnimView);
        }
    }

    /**
     * The touch point is recorded even when the guide view is hidden, so a later long press uses
     * it.
     */
    public boolean onActionDownInHotspot(float x, float y) {
        setTouchXY(x, y);
        if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
            return mGuideView.onActionDownInHotspot(x, y);
        }
        return false;
    }

    public void onActionMove(float x, float y) {
        setTouchXY(x, y);
        if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
            mGuideView.onActionMove(x, y);
        }
    }

    public void onActionMoveEnd() {
        if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
            mGuideView.onActionMoveEnd();
            // A move is tracked as action 1 only when the guide view was visible to receive it.
            OCRUtils.trackOCRAction(1, mBaseDataItem);
        }
    }

    /**
     * Ignored while a request is running or when there is no data item. Status 2 is set later by
     * the callback's onRequestStart, not here.
     */
    public final void startRequestOCR(boolean needShowAnim) {
        if (mOCRStatus != 2 && mBaseDataItem != null) {
            if (needShowAnim) {
                if (mTriggerType == 2) {
                    // 长按时延时显示动画
                    startPendingAnimTask();
                } else {
                    startOCRAnimation();
                }
            }
            // A bitmap is taken from the photo view only when local OCR is unsupported; local mode
            // passes null.
            Bitmap bitmap = !supportLocalOCR() ? OCRUtils.getBitmap(mContext, mPhotoView) : null;
            mOCRLocalRequestHelper = new OCRHelper.Builder().newInstance().setBitmap(bitmap).setBaseDataItem(mBaseDataItem)
                    .setListener(new OCRRequestCallback(this)).build();
            mOCRLocalRequestHelper.startRequest();
        }
    }

    /**
     * In local mode, a null result resets the status to 0. Text found after a cancel sets status 3
     * but shows nothing, so a later trigger can display it. Text found otherwise shows the guide
     * view. No text sets status 1, or 0 after a cancel so a retry is possible. Example: status 4
     * with an empty result becomes 0.
     */
    public final void updateResult(OCRResultData result) {
        DefaultLogger.d(TAG, "updateResult status = " + mOCRStatus);
        cancelAnimTask();
        stopOCRAnim();
        if (supportLocalOCR()) {
            mOCRResult = result;
            if (null == result) {
                mOCRStatus = 0;
            } else {
                boolean hasResult = result.hasResult();
                if (hasResult) {
                    if (mOCRStatus == 4) {
                        // 请求已经取消，不展示结果
                        mOCRStatus = 3;
                        return;
                    } else {
                        mOCRStatus = 3;
                    }
                } else {
                    mOCRStatus = 4 != mOCRStatus ? 1 : 0;
                }
            }
            DefaultLogger.d(TAG, "updateResult status = " + mOCRStatus + ", result = " + result);
            if (mOCRStatus == 3) {
                DefaultLogger.d(TAG, "updateResult local");
                addGuideView(result);
                showResultFirstTime(result);
                return;
            }
        } else {
            DefaultLogger.d(TAG, "updateResult online result = " + result);
            //在线模式，展示一个Toast即可。
            mOCRStatus = 0;
        }
        // 展示Toast提示
        showResultHint(result);
        notifyListenerRequestEnd(result);
    }

    /**
     * 外部请求结果通知接口
     */
    public final void notifyListenerRequestStart() {
        // Menu triggers (3) go to the listener of type 2; all other triggers go to type 1.
        OCRRequestListener listener = mOuterListener.get((3 == mTriggerType) ? 2 : 1);
        if (null == listener) {
            return;
        }
        listener.onRequestStart();
    }

    public final void notifyListenerRequestEnd(OCRResultData result) {
        OCRRequestListener listener = mOuterListener.get((3 == mTriggerType) ? 2 : 1);
        if (null == listener) {
            return;
        }
        listener.onRequestEnd(result);
    }

    public final void show(boolean invalidate) {
        if (null == mGuideView) {
            return;
        }
        // Screen-scene mode is on only for enter-button sessions.
        mGuideView.setTriggerByScreenScene(1 == mTriggerType);
        if (mGuideView.getVisibility() != View.VISIBLE) {
            mGuideView.setVisibility(View.VISIBLE);
        }
        if (invalidate) {
            mGuideView.invalidate();
        }
    }

    public void hideSelectView() {
        if (mGuideView != null) {
            mGuideView.hideSelectView();
        }
    }

    public boolean isTriggleByLongClick() {
        return mTriggerType == 2;
    }

    public boolean consumeEvent(float x, float y) {
        DefaultLogger.i(TAG, "consumeEvent");
        if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
            return mGuideView.onTap(x, y);
        }
        return false;
    }

    /**
     * Without a parent view the runnable is dropped rather than posted.
     */
    public final void postDelayed(Runnable runnable, long time) {
        if (mParentView == null) {
            return;
        }
        mParentView.postDelayed(runnable, time);
    }

    public final void removeRunnable(Runnable runnable) {
        if (runnable != null && mParentView != null) {
            mParentView.removeCallbacks(runnable);
        }
    }

    public final void showResultHint(OCRResultData result) {
        // A long press on a live photo never toasts, whatever the outcome.
        if (isLivePhotoLongClick()) {
            DefaultLogger.d(TAG, "is lovePhoto long click, return.");
            return;
        }

        if (result == null) {
            DefaultLogger.d(TAG, "showResultHint mOCRResult is null, return");
            ToastUtils.makeText(mContext, R.string.ocr_no_text_recognized);
            return;
        }
        DefaultLogger.d(TAG, "showResultHint errorCode = " + result.getErrorCode());
        // Each handled error code maps to one string; for code 5 a long press shows no toast, and
        // codes not listed here show nothing.
        switch (result.getErrorCode()) {
            case 5:
                if (mTriggerType != 2) {
                    ToastUtils.makeText(mContext, R.string.ocr_no_text_recognized);
                }
                break;
            case 7:
                ToastUtils.makeText(mContext, R.string.ocr_abnormal_pic_format);
                break;
            case 1:
                ToastUtils.makeText(mContext, R.string.ocr_abnormal_pic_too_large);
                break;
            case 3:
                ToastUtils.makeText(mContext, R.string.ocr_abnormal_pic_too_long);
                break;
            case 2:
            case 4:
                ToastUtils.makeText(mContext, R.string.ocr_abnormal);
                break;
        }
    }

    public boolean isLivePhotoLongClick() {
        return mTriggerType == 2 && mIsLivePhoto;
    }

    /**
     * Holds the manager weakly, so a pending helper callback does not keep it alive; once it has
     * been collected, both callbacks do nothing.
     */
    public static class OCRRequestCallback implements OCRRequestListener {

        public final WeakReference<OCRManager> mReference;

        public OCRRequestCallback(OCRManager manager) {
            mReference = new WeakReference<>(manager);
        }

        @Override
        public void onRequestStart() {
            if (mReference.get() != null) {
                // Only from this point can cancelOCRRequest take effect and the outer listener
                // hear of the start.
                mReference.get().mOCRStatus = 2;
                mReference.get().notifyListenerRequestStart();
            }
        }

        @Override
        public void onRequestEnd(OCRResultData result) {
            if (mReference.get() != null) {
                mReference.get().updateResult(result);
            }
        }
    }

    public final class UpdateViewByMatrix implements Runnable {

        @Override
        public void run() {
            // Re-arming the flag first means the next updateByMatrix(false) call can post again.
            mNeedUpdateViewByMatrix = true;
            if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
                mGuideView.updateDynamicQuadrangle(mPhotoView.getDisplayMatrix());
            }
        }
    }

    public final class AnimTask implements Runnable {

        @Override
        public void run() {
            startOCRAnimation();
        }
    }

    /**
     * Returned by onLongClick to tell the caller whether to handle text selection now, treat the
     * press as having no text, or wait.
     */
    public enum OCRLongClickResult{
        NON_EMPTY_RESULT,       // 拥有正常的OCR结果
        EMPTY_RESULT,           // 拥有空的OCR结果或是本地无法确定是否有OCR结果
        WAIT_FOR_RESULT         // 等待OCR结果
    }
}
