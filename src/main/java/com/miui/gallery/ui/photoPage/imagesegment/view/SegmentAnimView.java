/*
 * Overlays a photo with image-segmentation results: it maps segment boxes and contours from
 * segment-bitmap pixels into the displayed image, decides which segments are selected, drives the
 * outline and particle animations through ImageSegmentAnimController, and offers copy, save, send
 * and change-background actions through a SegmentEditor popup. Callers supply the PhotoView, the
 * data item, the segment data and the display matrix. setDisplayMatrix or updateViewByMatrix then
 * rebuild mSegmentMatrix and the selected index list, which the tap test, the editor anchor and
 * the bitmap work all read. Bitmap work runs as Runnables on ThreadManager's work handler and
 * posts UI results back with View.post, and mSegmentImageIndexList doubles as the lock between the
 * two threads. release stops animations, drops queued work and recycles the cached cut-out on the
 * work thread.
 */
package com.miui.gallery.ui.photoPage.imagesegment.view;

import static com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentUtils.SegmentTrackData.OPERATION_CHANGE_BG;
import static com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentUtils.SegmentTrackData.OPERATION_COPY;
import static com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentUtils.SegmentTrackData.OPERATION_SAVE;
import static com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentUtils.SegmentTrackData.OPERATION_SEND;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.miui.gallery.R;
import com.miui.gallery.activity.BaseExternalPhotoPageActivity;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.permission.core.AppOpUtils;
import com.miui.gallery.picker.helper.Picker;
import com.miui.gallery.ui.ProduceCreationDialogWithMediaEditorConfig;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentAnimController;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentButtonStatusListener;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentData;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentUtils;
import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.PointBean;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.creation.CreationModel;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.market.MediaEditorInstaller;
import com.miui.mediaeditor.api.FunctionModel;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;
import com.miui.mediaeditor.api.ReEditorUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.mgl.frame.bezier.Vector2;
import miuix.smartaction.SmartAction;

/**
 * Listens for global layout to record whether the PhotoView has a non-zero size, and answers
 * SmartAction queries with empty or negative results.
 */
public class SegmentAnimView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, SmartAction {
    private static final String TAG = "SegmentAnimView";
    private Context mContext;
    private BaseDataItem mBaseDataItem;
    private ImageSegmentButtonStatusListener mEditorResultListener;
    private PhotoView mPhotoView;
    /**
     * Last accepted display matrix, used as the baseline that checkIfNeedUpdateMatrix compares new
     * matrices against.
     */
    private Matrix mDisplayMatrix;
    /**
     * Maps segment-bitmap pixels to view pixels: a scale of drawRect size over bitmap size, then a
     * translation by the drawRect origin. It is rebuilt in place, so the reference handed to the
     * outline animation stays current.
     */
    private final Matrix mSegmentMatrix = new Matrix();
    private ImageSegmentData mImageSegmentData;
    /**
     * The PhotoView's display rect, refreshed by updateVisibleRect; it stays null until the
     * PhotoView reports one, and most geometry methods return early while it is null.
     */
    private RectF mDrawRect;
    /**
     * Union of every segment contour in segment-bitmap coordinates, used only for hit testing
     * taps.
     */
    private final Path mSegmentPath;
    private SegmentEditor mSegmentEditor;
    /**
     * Starts true so the first onLayout can read the display rect before any global-layout
     * callback has arrived.
     */
    private boolean mIsMeasured = true;
    /**
     * Cached cut-out of the selected segments, built and read on the work thread by
     * getSegmentBitmap and recycled by mReleaseRunable.
     */
    private Bitmap mSegmentSaveBitmap = null;
    /**
     * Set on the UI thread when the selected index list changes and cleared by getSegmentBitmap,
     * so the cut-out is rebuilt only after the selection differs.
     */
    private volatile boolean mNeedRefreshBitmap = true;
    /**
     * Indices into segmentItemList for the segments currently selected; the list object is also
     * the monitor guarding selection changes and cut-out building.
     */
    private final List<Integer> mSegmentImageIndexList;
    /**
     * Segment-bitmap dimensions copied from the segment data; while either is 0,
     * generateSegmentMatrix leaves mSegmentMatrix as it was.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Runs on the work handler: builds or reuses the cut-out, obtains a shareable content path,
     * then on the UI thread unchecks the button, closes the progress dialog, tracks the send and
     * hands the path to doOnSend. The null-context check skips UI work once the view has no
     * context.
     */
    private Runnable mSendRunnable = new Runnable() {
        @Override
        public void run() {
            DefaultLogger.d(TAG, "mSendRunnable begin");
            getSegmentBitmap();
            String sendContentUri = ImageSegmentUtils.getSendPath(getContext(), mSegmentSaveBitmap);
            post(() -> {
                if (getContext() == null) {
                    return;
                }
                if (mEditorResultListener != null) {
                    mEditorResultListener.updateButtonChecked(false);
                }
                dismissEditorProgressDialog();
                DefaultLogger.d(TAG, "mSendRunnable end");
                ImageSegmentUtils.trackSegmentOperationState(OPERATION_SEND, ImageSegmentUtils.SegmentTrackData.OPERATION_UNKNOWN, mBaseDataItem);
                ImageSegmentUtils.doOnSend(getContext(), sendContentUri);
            });
        }
    };
    /**
     * Same flow as send, but writes the cut-out through doOnSave; its boolean result selects both
     * the tracked state and the toast text.
     */
    private Runnable mSaveRunnable = new Runnable() {
        @Override
        public void run() {
            DefaultLogger.d(TAG, "mSaveRunnable begin");
            getSegmentBitmap();
            boolean success = ImageSegmentUtils.doOnSave(getContext(), mSegmentSaveBitmap, mBaseDataItem);
            post(() -> {
                if (getContext() == null) {
                    return;
                }
                if (mEditorResultListener != null) {
                    mEditorResultListener.updateButtonChecked(false);
                }
                dismissEditorProgressDialog();
                DefaultLogger.d(TAG, "mSaveRunnable end");
                ImageSegmentUtils.trackSegmentOperationState(OPERATION_SAVE, success ? ImageSegmentUtils.SegmentTrackData.OPERATION_SUCCESS : ImageSegmentUtils.SegmentTrackData.OPERATION_FAIL, mBaseDataItem);
                ToastUtils.makeText(getContext(), success ? R.string.segment_save_success : R.string.segment_save_fail);
            });
        }
    };
    /**
     * Copies the cut-out to the clipboard with the item title as label; with no data item nothing
     * is copied and the result is reported as a failure.
     */
    private Runnable mCopyRunable = new Runnable() {
        @Override
        public void run() {
            DefaultLogger.d(TAG, "mCopyRunable begin");
            getSegmentBitmap();
            boolean success = false;
            if (mBaseDataItem != null) {
                success = ImageSegmentUtils.donOnCopy(getContext(), mSegmentSaveBitmap, mBaseDataItem.getTitle());
            }
            // The lambda below needs an effectively final copy of the result.
            boolean finalSuccess = success;
            post(() -> {
                if (getContext() == null) {
                    return;
                }
                if (mEditorResultListener != null) {
                    mEditorResultListener.updateButtonChecked(false);
                }
                dismissEditorProgressDialog();
                DefaultLogger.d(TAG, "mCopyRunable end");
                ImageSegmentUtils.trackSegmentOperationState(OPERATION_COPY, finalSuccess ? ImageSegmentUtils.SegmentTrackData.OPERATION_SUCCESS : ImageSegmentUtils.SegmentTrackData.OPERATION_FAIL, mBaseDataItem);
                ToastUtils.makeText(getContext(), finalSuccess ? R.string.segment_copy_success : R.string.segment_copy_fail);
            });
        }
    };

    /**
     * Posted to the work handler by release after the pending jobs are removed, so recycling
     * queues behind any job still running on that handler's thread instead of recycling the bitmap
     * under it.
     */
    private Runnable mReleaseRunable = new Runnable() {
        @Override
        public void run() {
            if (mSegmentSaveBitmap != null && !mSegmentSaveBitmap.isRecycled()) {
                mSegmentSaveBitmap.recycle();
                mSegmentSaveBitmap = null;
            }
        }
    };



    /**
     * 屏幕点击的位置
     */
    private float mTouchX, mTouchY;
    /**
     * 是否按钮触发，true是按钮触发，false是点击触发
     */
    private boolean mTriggerByButton;

    /**
     * Owns the outline and particle animations and paints them in onDraw.
     */
    protected final ImageSegmentAnimController mAnimManager;

    /**
     * Runs on the work handler: builds the cut-out, converts the selected contours into
     * display-space polylines, hands them with a bitmap copy to the controller, then starts the
     * outline animation on the UI thread.
     */
    private final Runnable mShowLineAnimatorRunnable = new Runnable() {
        @Override
        public void run() {
            DefaultLogger.d(TAG, "show line animator start");
            getSegmentBitmap();
            // With nothing selected, no cut-out, no item or no base display rect, no point data is
            // set and no animation starts.
            if(!BaseMiscUtil.isValid(mSegmentImageIndexList) || mSegmentSaveBitmap == null || mSegmentSaveBitmap.isRecycled() || mBaseDataItem == null || mPhotoView == null || mPhotoView.getBaseDisplayRect() == null) {
                return ;
            }
            // The item's orientation is used first; only when it gives 0 does the code ask the
            // file for a rotation and flip pair, where a second element of 1 means flipped.
            int rotate = ImageSegmentUtils.getOrientationDegree(mBaseDataItem.getOrientation());
            boolean isFlipped = false;
            if (rotate == 0) {
                int[]  rotateInfo = ImageSegmentUtils.queryRotateDegreeAndIsFlippedByPath(mBaseDataItem);
                if (rotateInfo != null && rotateInfo.length == 2) {
                    rotate = rotateInfo[0];
                    isFlipped = rotateInfo[1] == 1;
                }
            }
            DefaultLogger.d(TAG, "show line animator rotate: " + rotate + ", isFlipped: " + isFlipped);
            Matrix matrix = new Matrix();
            // Flip and rotate about the bitmap centre, then shift so the result starts at the
            // origin. For a 1000x800 bitmap rotated 90 degrees about (500,400), the mapped rect is
            // (100,-100)-(900,900), so translating by (-100,100) yields a 800x1000 frame at (0,0).
            if (rotate != 0 || isFlipped) {
                if (isFlipped) {
                    matrix.postScale(-1, 1, mBitmapWidth / 2f, mBitmapHeight / 2f);
                }
                matrix.postRotate(rotate, mBitmapWidth / 2f, mBitmapHeight / 2f);
                RectF imageRect = new RectF(0, 0, mBitmapWidth, mBitmapHeight);
                RectF result = new RectF();
                matrix.mapRect(result, imageRect);
                matrix.postTranslate(-result.left, -result.top);
            }
            // Scaling by display width over cut-out width fits the points to the base display
            // rect; a 540 px wide rect and a 1080 px cut-out give 0.5 on both axes.
            RectF baseDisplayRect = mPhotoView.getBaseDisplayRect();
            float scale = baseDisplayRect.width() / mSegmentSaveBitmap.getWidth();
            matrix.postScale(scale, scale);
            DefaultLogger.w(TAG, "show line animator rotate: " + rotate + ", scale: " +
                    scale + ", " + mBitmapWidth + ", " + mSegmentSaveBitmap.getWidth() + "\t" + mBitmapHeight + ", " + mSegmentSaveBitmap.getHeight());
            PointBean pointBean = new PointBean();
            PointBean.PointSize size = new PointBean.PointSize();
            size.width = baseDisplayRect.width();
            size.height = baseDisplayRect.height();
            pointBean.size = size;
            List<List<Vector2>> points = new ArrayList<>();
            List<Integer> selectedIndexList;
            // Copies the selection under the lock so calculateSegmentList on the UI thread cannot
            // change it during the loop.
            synchronized (mSegmentImageIndexList) {
                selectedIndexList = new ArrayList<>(mSegmentImageIndexList);
            }
            for (int i = 0; i < selectedIndexList.size(); i++) {
                int index = selectedIndexList.get(i);
                ImageSegmentData.ImageSegmentItem imageSegmentItem = mImageSegmentData.getSegmentLocalData().segmentItemList.get(index);
                // Each contour is flattened into x,y pairs so the whole outline is mapped with one
                // mapPoints call, then repacked as Vector2 points.
                List<Vector2> lineArray = new ArrayList<Vector2>(imageSegmentItem.contours.size() * 2);
                int contoursPoints = imageSegmentItem.contours.size() * 2;
                float[] source = new float[contoursPoints];
                for (int j = 0; j < imageSegmentItem.contours.size(); j++) {
                    ImageSegmentData.Contour contour = imageSegmentItem.contours.get(j);
                    source[j * 2] = contour.x;
                    source[j * 2 + 1] = contour.y;
                }
                matrix.mapPoints(source);
                for (int k = 0; k < contoursPoints; k += 2) {
                    lineArray.add(new Vector2(source[k], source[k + 1]));
                }
                points.add(lineArray);
            }
            pointBean.points = points;
            // The controller gets its own mutable ARGB_8888 copy rather than the cached cut-out
            // that mReleaseRunable may recycle.
            mAnimManager.setPointData(mPhotoView, pointBean, mSegmentSaveBitmap.copy(Bitmap.Config.ARGB_8888, true));
            // The animation start and haptic feedback touch views, so they are posted back to the
            // UI thread.
            post(() -> {
                DefaultLogger.d(TAG, "show line animator end");
                mAnimManager.showOutlineAnim(mSegmentMatrix);
                ImageSegmentUtils.performTriggerHapticFeedback(SegmentAnimView.this);
            });
        }
    };

    /**
     * Subscription of the editor-library check; disposed by release and when the loading dialog is
     * dismissed.
     */
    private Disposable mCheckEditorLibraryDisposable;
    /**
     * Loading dialog for the library check, shown only if the check takes longer than the delay in
     * showProgressLoading.
     */
    private ProgressDialog mProcessingDialog;
    /**
     * Non-cancelable dialog shown while a copy, save or send job runs; each job's UI step
     * dismisses it.
     */
    private ProgressDialog mEditorProgressDialog;

    /**
     * Together with mIsActionBarVisible, reserves space above the segments when getEditorShowRect
     * picks the editor anchor.
     */
    private int mActionBarHeight;
    private boolean mIsActionBarVisible;

    /**
     * Wires the editor buttons to the copy, save, send and background actions; the background
     * action hides the overlay before leaving for the media editor.
     */
    public SegmentAnimView(@NonNull Context context) {
        super(context);
        mSegmentPath = new Path();
        mSegmentImageIndexList = new ArrayList<>();
        mContext = context;
        mAnimManager = new ImageSegmentAnimController(this);
        mSegmentEditor = SegmentEditor.build(SegmentAnimView.this, new SegmentEditor.OnEditCallback() {
            @Override
            public void onCopy() {
                copySegmentBitmap();
            }

            @Override
            public void onSave() {
                saveSegmentBitmap();
            }

            @Override
            public void onSend() {
                sendSegmentBitmap();
            }

            @Override
            public void onChangeBackground() {
                temporaryHide();
                changeSegmentBg();
            }
        });
        // FrameLayout skips onDraw by default, and onDraw is where the controller paints the
        // animations.
        setWillNotDraw(false);
    }

    public void setBaseDataItem(BaseDataItem baseDataItem) {
        mBaseDataItem = baseDataItem;
    }

    /**
     * A null listener is ignored, so the previous listener stays in place.
     */
    public void setSegmentEditorResultListener(ImageSegmentButtonStatusListener listener) {
        if(listener == null) {
            return;
        }
        mEditorResultListener = listener;
    }

    public void setPhotoView(PhotoView photoView) {
        this.mPhotoView = photoView;
    }

    /**
     * Recomputes the matrix and selection unconditionally and does not hide the overlay, unlike
     * updateViewByMatrix.
     */
    public void setDisplayMatrix(Matrix displayMatrix) {
        this.mDisplayMatrix = displayMatrix;
        generateSegmentMatrix();
        calculateSegmentList();
    }

    /**
     * Ignores null and near-identical matrices; otherwise recomputes geometry and selection and
     * hides the overlay, since the editor position and outlines no longer match the image.
     */
    public void updateViewByMatrix(Matrix displayMatrix) {
        if(displayMatrix == null) {
            return;
        }
        if(!checkIfNeedUpdateMatrix(displayMatrix)) {
            return;
        }
        this.mDisplayMatrix = displayMatrix;
        generateSegmentMatrix();
        calculateSegmentList();
        temporaryHide();
    }

    //刷新当前展示的所有分割结果
    private void calculateSegmentList() {
        // Reclassifies every segment box against the PhotoView bounds and rewrites the selection;
        // without a display rect or PhotoView the selection is left untouched.
        if(mDrawRect == null) {
            return;
        }
        if(mPhotoView == null) {
            return;
        }
        // Only the scale entries (indices 0 and 4) are read from the matrix; the offset comes from
        // mDrawRect, which generateSegmentMatrix also used for the translation.
        float[] memoryArr = new float[9];
        float curScaleX;
        float curScaleY;
        mSegmentMatrix.getValues(memoryArr);
        curScaleX = memoryArr[0];
        curScaleY = memoryArr[4];

        float left = mDrawRect.left;
        float top = mDrawRect.top;
        int displayWidth = mPhotoView.getWidth();
        int displayHeight = mPhotoView.getHeight();

        DefaultLogger.i(TAG, "calculateSegmentList curScaleX:" + curScaleX + ",curScaleY:" + curScaleY +
                ",left:" + left + ",top:" + top);
        List<Integer> completeSegmentIndexList = new ArrayList<>();
        RectF maxSegmentRect = null;
        int maxSegmentIndex = 0;
        if(mImageSegmentData != null && mImageSegmentData.hasResult()) {
            for (int i = 0; i < mImageSegmentData.getSegmentLocalData().segmentItemList.size(); i++) {
                float[] box = mImageSegmentData.getSegmentLocalData().segmentItemList.get(i).box;
                // Example: with scale 0.5 and a draw rect at (40,100), box [200,100,300,200]
                // becomes x 140, y 150, width 150, height 100 on screen.
                float segmentX = left + box[0] * curScaleX;
                float segmentY = top + box[1] * curScaleY;
                float segmentWidth = box[2] * curScaleX;
                float segmentHeight = box[3] * curScaleY;
                float segmentRight = segmentX + segmentWidth;
                float segmentBottom = segmentY + segmentHeight;
                // A box fully inside the view is complete; one lying wholly beyond any edge is
                // skipped; any other is partly visible and competes, clipped to the view, for the
                // largest visible area.
                if(segmentX >= 0 && segmentY >= 0
                        && segmentRight <= displayWidth && segmentBottom <= displayHeight) {
                    //图片完整分割返回
                    completeSegmentIndexList.add(i);
                } else if((segmentX < 0 && segmentRight < 0) || (segmentY < 0 && segmentBottom < 0)
                    || (segmentX > displayWidth && segmentRight > displayWidth) ||
                    (segmentY > displayHeight && segmentBottom > displayHeight)) {
                    /* 图片分割结果在显示区域不显示 */
                } else {
                    //图片分割不完整(分割结果超出展示区域)
                    RectF segmentRect = new RectF(Math.max(0, segmentX), Math.max(0, segmentY),
                            Math.min(displayWidth, segmentRight), Math.min(displayHeight, segmentBottom));
                    // compareSegmentRectF is true while the current maximum is at least as large,
                    // so a later box replaces it only when strictly larger and ties keep the
                    // earlier index.
                    if(maxSegmentRect == null || !compareSegmentRectF(maxSegmentRect, segmentRect)) {
                        //获取分割区域在展示区域占比最大的
                        maxSegmentIndex = i;
                        maxSegmentRect = segmentRect;
                    }
                }
            }
            //更新当前选中分割结果
            List<Integer> preSelectedIndies;
            // Complete segments win; otherwise only the largest partial one is selected. If none
            // is complete or partial, maxSegmentIndex stays 0, so the first segment is selected.
            synchronized (mSegmentImageIndexList) {
                preSelectedIndies = new ArrayList<>(mSegmentImageIndexList);
                mSegmentImageIndexList.clear();
                if(BaseMiscUtil.isValid(completeSegmentIndexList)) {
                    mSegmentImageIndexList.addAll(completeSegmentIndexList);
                } else {
                    mSegmentImageIndexList.add(maxSegmentIndex);
                }
                // The cut-out is flagged for rebuild only when the new selection differs from the
                // old one, so an unchanged selection reuses the cached bitmap.
                if(!ImageSegmentUtils.compareIndexListEquals(preSelectedIndies, mSegmentImageIndexList)) {
                    mNeedRefreshBitmap = true;
                }
            }
            preSelectedIndies.clear();
            completeSegmentIndexList.clear();
        }
    }

    /**
     * True when original's area is at least sample's; a null original gives false and a null
     * sample gives true.
     */
    private boolean compareSegmentRectF(RectF original, RectF sample) {
        if(original == null) {
            return false;
        }
        if(sample == null) {
            return true;
        }
        return (original.width() * original.height()) >= (sample.width() * sample.height());
    }

    /**
     * Refreshes mDrawRect first, then rebuilds the bitmap-to-view matrix; a missing rect or zero
     * bitmap size keeps the previous matrix. Example: a 1000x800 bitmap shown in a 500x400 rect at
     * (40,100) gives scale 0.5 and translation (40,100).
     */
    private Matrix generateSegmentMatrix() {
        updateVisibleRect();
        if(mDrawRect == null) {
            return mSegmentMatrix;
        }
        if(mBitmapWidth > 0 && mBitmapHeight > 0) {
            mSegmentMatrix.reset();
            mSegmentMatrix.setScale(mDrawRect.width() / mBitmapWidth, mDrawRect.height() / mBitmapHeight);
            mSegmentMatrix.postTranslate(mDrawRect.left, mDrawRect.top);
        }
        return mSegmentMatrix;
    }

    //检查当前matrix相对于m是否有较大变化
    private boolean checkIfNeedUpdateMatrix(Matrix m) {
        // A missing baseline, a null input or the very same Matrix instance counts as changed, so
        // a caller that mutates and resends its own matrix always triggers an update.
        if(mDisplayMatrix == null) {
            return true;
        }
        if(m == null) {
            return true;
        }
        if(m == mDisplayMatrix) {
            return true;
        }
        float[] memoryArr = new float[9];
        mDisplayMatrix.getValues(memoryArr);
        float scaleX = memoryArr[0];
        float scaleY = memoryArr[4];
        float translationX = memoryArr[2];
        float translationY = memoryArr[5];

        float[] inputArr = new float[9];
        m.getValues(inputArr);
        float inputScaleX = inputArr[0];
        float inputScaleY = inputArr[4];
        float inputTranslationX = inputArr[2];
        float inputTranslationY = inputArr[5];

        DefaultLogger.d(TAG, Math.abs(inputScaleX - scaleX) + "," + Math.abs(inputScaleY - scaleY)
                + "," + Math.abs(inputTranslationX - translationX) + "," + Math.abs(inputTranslationY - translationY));
        // Any scale difference above 1e-6 or a shift of more than one pixel on either axis counts
        // as a change.
        return Math.abs(inputScaleX - scaleX) > 0.000001f ||  Math.abs(inputScaleY - scaleY) > 0.000001f
                || Math.abs(inputTranslationX - translationX) > 1.0f ||  Math.abs(inputTranslationY - translationY) > 1.0f;
    }

    /**
     * Stores the segment data and bitmap size, builds the hit-test path while it is still empty,
     * and selects every segment when no selection exists yet.
     */
    public void setSegmentResultData(ImageSegmentData segmentData) {
        mImageSegmentData = segmentData;
        if(mImageSegmentData != null) {
            mBitmapWidth = mImageSegmentData.getSegmentBitmapWidth();
            mBitmapHeight = mImageSegmentData.getSegmentBitmapHeight();
            if(mSegmentPath.isEmpty()) {
                if(mImageSegmentData != null && mImageSegmentData.hasResult()) {
                    DefaultLogger.i(TAG, "setSegmentResultData build path begin");
                    mSegmentPath.reset();
                    // Each item's contour becomes its own subpath: moveTo on the first point,
                    // lineTo on the rest.
                    for (ImageSegmentData.ImageSegmentItem i : mImageSegmentData.getSegmentLocalData().segmentItemList) {
                        for (int j = 0; j < i.contours.size(); j++) {
                            ImageSegmentData.Contour contour = i.contours.get(j);
                            if (j == 0) {
                                mSegmentPath.moveTo(contour.x, contour.y);
                            } else {
                                mSegmentPath.lineTo(contour.x, contour.y);
                            }
                        }
                    }
                    DefaultLogger.i(TAG, "setSegmentResultData build path end ");
                }
            }
            // The initial selection is every index, e.g. 0, 1, 2 for three segments.
            if(mSegmentImageIndexList.isEmpty()) {
                if(mImageSegmentData != null && mImageSegmentData.hasResult()) {
                    for (int i = 0; i < mImageSegmentData.getSegmentLocalData().segmentItemList.size(); i++) {
                        mSegmentImageIndexList.add(i);
                    }
                }
            }
        }
    }

    /**
     * Tells whether a view-space tap lands inside any segment contour; without data, path, matrix
     * or draw rect it answers false.
     */
    public boolean checkIfToggleSelected(float x, float y) {
        if(mImageSegmentData == null || !mImageSegmentData.hasResult() || mSegmentPath == null || mSegmentPath.isEmpty()) {
            return false;
        }
        if(mSegmentMatrix == null || mDrawRect == null) {
            return false;
        }
        // Inverts mSegmentMatrix by hand: subtract the draw-rect origin and divide by scale, so
        // with origin (40,100) and scale 0.5 a tap at (140,150) becomes (200,100) in bitmap
        // pixels.
        float[] inputScale = new float[9];
        mSegmentMatrix.getValues(inputScale);
        float scaleX = inputScale[0];
        float scaleY = inputScale[4];
        // A zero scale would divide by zero below, so such a tap is treated as a miss.
        if(scaleX == 0 || scaleY == 0) {
            return false;
        }
        //转换成初始图片的坐标
        float matrixX = (x - mDrawRect.left) / scaleX;
        float matrixY = (y - mDrawRect.top) / scaleY;
        DefaultLogger.i(TAG, "checkIfToggleSelected x:" + x + ",y:" + y + ",matrixTouchX:" + matrixX + ",matrixTouchY:" + matrixY);
        boolean isContain = ImageSegmentUtils.pointInPath(mSegmentPath, matrixX, matrixY);
        DefaultLogger.i(TAG, "checkIfToggleSelected pointInPath :" + isContain);
        return isContain;
    }

    /**
     * Returns false for taps inside a segment, leaving the caller to toggle the editor; outside
     * taps hide the overlay and return true.
     */
    public boolean onTap(float x, float y) {
        if(checkIfToggleSelected(x, y)) {
            //点击区域在分割区域内进行编辑栏展示刷新切换
            return false;
        } else {
            //点击区域在分割区域外进行刷新隐藏
            temporaryHide();
            return true;
        }
    }

    public void particleAnimEnd() {
        mAnimManager.stopParticleAnim();
    }

    /**
     * The outline setup builds a bitmap, so it runs on the work handler instead of the UI thread.
     */
    public void outLineAnimStart() {
        ThreadManager.getWorkHandler().post(mShowLineAnimatorRunnable);
    }

    public void outLineAnimEnd() {
        mAnimManager.stopOutlineAnim();
    }

    /**
     * Shows the editor only when segment data exists, the editor is hidden and an anchor can be
     * computed.
     */
    public void showEditorView() {
        if(mImageSegmentData == null) {
            return;
        }
        if(!mSegmentEditor.isShow()) {
            RectF showPosition = getEditorShowRect();
            if(showPosition != null) {
                DefaultLogger.i(TAG, "showEditorView " + showPosition.toString());
                mSegmentEditor.show(showPosition, mBaseDataItem);
            }
        }
    }

    /**
     * Returns a zero-size rect used as the editor's anchor point: derived from the selected
     * segments for button triggers, or the tap location for tap triggers.
     */
    private RectF getEditorShowRect() {
        if(mTriggerByButton) {
            //触发方式为按钮触发(按钮触发)
            if(mImageSegmentData == null || !BaseMiscUtil.isValid(mSegmentImageIndexList) || !mImageSegmentData.hasResult()) {
                return null;
            }
            float[] inputScale = new float[9];
            mSegmentMatrix.getValues(inputScale);
            float scaleX = inputScale[0];
            float scaleY = inputScale[4];
            // With neither rect nor PhotoView there is no anchor; with only the PhotoView, the
            // view centre is used.
            if(mDrawRect == null && mPhotoView == null) {
                return null;
            }
            if(mDrawRect == null) {
                return new RectF(mPhotoView.getWidth() / 2, mPhotoView.getHeight() / 2,
                        mPhotoView.getWidth() / 2, mPhotoView.getHeight() / 2);
            }
            float left = mDrawRect.left;
            float top = mDrawRect.top;
            int displayWidth = mPhotoView.getWidth();
            int displayHeight = mPhotoView.getHeight();

            float segmentTop = 0, segmentBottom = 0, segmentLeft = 0, segmentRight = 0;
            // Builds the union of the selected boxes in view coordinates, using the same box
            // mapping as calculateSegmentList.
            for (int i = 0; i < mSegmentImageIndexList.size(); i++) {
                int index = mSegmentImageIndexList.get(i);
                float[] box = mImageSegmentData.getSegmentLocalData().segmentItemList.get(index).box;
                float newLeft = left + box[0] * scaleX;
                float newTop = top + box[1] * scaleY;
                float newRight = newLeft + box[2] * scaleX;
                float newBottom = newTop + box[3] * scaleY;
                // Each bound starts at 0 and a value of 0 is taken as not yet set, so the first
                // box seeds it and later boxes widen it.
                segmentTop = segmentTop != 0 ? Math.min(newTop, segmentTop) : newTop;
                segmentBottom = segmentBottom == 0 ? newBottom : Math.max(segmentBottom, newBottom);
                segmentLeft = segmentLeft == 0 ? newLeft : Math.min(newLeft, segmentLeft);
                segmentRight = segmentRight != 0 ? Math.max(segmentRight, newRight) : newRight;
            }
            // The union is clipped to the view so the anchor never falls outside it.
            segmentTop = Math.max(0, segmentTop);
            segmentBottom = Math.min(segmentBottom, displayHeight);
            segmentLeft = Math.max(0, segmentLeft);
            segmentRight = Math.min(segmentRight, displayWidth);
            final int margin = getResources().getDimensionPixelSize(R.dimen.segment_editor_margin);
            final int editorHeight = getResources().getDimensionPixelSize(R.dimen.segment_editor_height);
            int layoutMargin = mIsActionBarVisible ? mActionBarHeight : 0;
            // Example: margin 16, editor height 120 and a visible 150 px action bar give a
            // threshold of 286; a top of 300 anchors at the top centre, while a top of 200 with
            // bottom 600 anchors at 400 + 136 = 536.
            if(segmentTop > (margin + editorHeight + layoutMargin)) {
                return new RectF(displayWidth / 2, segmentTop, displayWidth / 2, segmentTop);
            } else {
                return new RectF(displayWidth / 2, editorHeight + margin + (segmentTop + segmentBottom) / 2f,
                        displayWidth / 2, editorHeight + margin + (segmentTop + segmentBottom) / 2f);
            }
        } else {
            //非按钮触发，取触发时的坐标进行展示（单击触发）
            return new RectF(mTouchX, mTouchY, mTouchX, mTouchY);
        }
    }

    public void hideEditorView() {
        if(mSegmentEditor.isShow()) {
            mSegmentEditor.hide();
        }
    }

    /**
     * Records whether the PhotoView has a usable size, which onLayout checks before reading its
     * display rect.
     */
    @Override
    public void onGlobalLayout() {
        if (mPhotoView != null && mPhotoView.getHeight() > 0 && mPhotoView.getWidth() > 0) {
            mIsMeasured = true;
        } else {
            mIsMeasured = false;
        }
    }

    /**
     * After layout, refreshes the draw rect and hands the PhotoView's current display rect to the
     * controller as the animation background area.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mIsMeasured && mPhotoView != null) {
            updateVisibleRect();
            RectF rectF = mPhotoView.getDisplayRect();
            if (rectF != null) {
                mAnimManager.setBackgroundRectF(rectF);
            }
        }
    }

    /**
     * The controller paints the animations over whatever the FrameLayout draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mAnimManager.draw(canvas);
    }

    /**
     * Without a PhotoView the previous rect is kept.
     */
    private void updateVisibleRect() {
        if (mPhotoView != null) {
            mDrawRect = mPhotoView.getDisplayRect();
        }
        if (mDrawRect != null) {
            DefaultLogger.w(TAG, "updateVisibleRect image rect = " + mDrawRect.toString());
        }
    }

    /**
     * Hides the editor, stops both animations, removes the view from layout and unchecks the
     * trigger button; actions and off-segment taps all route through here.
     */
    public void temporaryHide() {
        hideEditorView();
        particleAnimEnd();
        outLineAnimEnd();
        setVisibility(View.GONE);
        if(mEditorResultListener != null) {
            mEditorResultListener.updateButtonChecked(false);
        }
    }

    /**
     * Tears down UI, queued work, dialogs, the library check, the selection and the controller;
     * the cut-out is recycled on the work thread via mReleaseRunable.
     */
    public void release() {
        hideEditorView();
        particleAnimEnd();
        outLineAnimEnd();
        ThreadManager.getWorkHandler().removeCallbacks(mSaveRunnable);
        ThreadManager.getWorkHandler().removeCallbacks(mCopyRunable);
        ThreadManager.getWorkHandler().removeCallbacks(mSendRunnable);
        ThreadManager.getWorkHandler().removeCallbacks(mShowLineAnimatorRunnable);
        ThreadManager.getWorkHandler().post(mReleaseRunable);
        dismissEditorProgressDialog();
        disposeCheckEditorLibrary();
        dismissProgressLoading();
        if(mSegmentPath != null) {
            mSegmentPath.close();
        }
        mSegmentImageIndexList.clear();
        mAnimManager.release();
    }

    /**
     * Chooses the editor anchor mode: true anchors on the selected segments, false on the stored
     * tap location.
     */
    public void setTriggerByButton(boolean triggerByButton) {
        mTriggerByButton = triggerByButton;
    }

    /**
     * Tap location in view coordinates, used as the editor anchor when not triggered by a button.
     */
    public void setTriggerTouchLoc(float x, float y) {
        this.mTouchX = x;
        this.mTouchY = y;
    }

    //设置动画展示最底部的ActionBar高度
    public void setActionBarHeight(boolean isShow, int actionBarHeight, int layoutMargin) {
        // The stored height counts toward the editor anchor threshold only while isShow is true.
        DefaultLogger.i(TAG, "setActionBarHeight " + isShow + "," + actionBarHeight + "," + layoutMargin);
        mIsActionBarVisible = isShow;
        mActionBarHeight = actionBarHeight;
    }

    @Override
    public boolean selectAllText() {
        return false;
    }

    @Override
    public String getContextData() {
        return null;
    }

    @Override
    public String getSelectData() {
        return null;
    }

    @Override
    public boolean selectCurrentWord() {
        return false;
    }

    @Override
    public void clearState() {

    }

    @Override
    public void update() {

    }

    /**
     * Returns false for "query", "select", "translate" and "phrase", and true for any other
     * string, null included.
     */
    @Override
    public boolean isSupportFeature(String s) {
        if(TextUtils.equals("query", s)) {
            return false;
        }
        if(TextUtils.equals("select", s)) {
            return false;
        }
        if(TextUtils.equals("translate", s)) {
            return false;
        }
        if(TextUtils.equals("phrase", s)) {
            return false;
        }
        return true;
    }

    @Override
    public View getView() {
        return SegmentAnimView.this;
    }

    @Override
    public boolean isPasswordInputType() {
        return false;
    }

    @Override
    public Object getObjectForClassify() {
        return null;
    }

    @Override
    public void insertContentToView(String s) {

    }

    @Override
    public void isSmartAction() {

    }

    /**
     * Order matters: hide the overlay, track the request, show the blocking dialog, then queue the
     * send job whose UI step dismisses that dialog.
     */
    private void sendSegmentBitmap() {
        DefaultLogger.d(TAG, "sendSegmentBitmap");
        ThreadManager.getWorkHandler().removeCallbacks(null);
        temporaryHide();
        ImageSegmentUtils.trackSegmentOperation(OPERATION_SEND, mBaseDataItem);
        showEditorProgressDialog(R.string.segment_send_processing);
        ThreadManager.getWorkHandler().post(mSendRunnable);
    }

    private void saveSegmentBitmap() {
        DefaultLogger.d(TAG, "saveSegmentBitmap");
        ThreadManager.getWorkHandler().removeCallbacks(null);
        temporaryHide();
        ImageSegmentUtils.trackSegmentOperation(OPERATION_SAVE, mBaseDataItem);
        showEditorProgressDialog(R.string.segment_save_processing);
        ThreadManager.getWorkHandler().post(mSaveRunnable);
    }

    /**
     * Copying needs the clipboard-write app op; without it the overlay is hidden and a dialog
     * offers the permission settings instead of copying.
     */
    private void copySegmentBitmap() {
        DefaultLogger.d(TAG, "copySegmentBitmap");
        ThreadManager.getWorkHandler().removeCallbacks(null);
        Context context = getContext();
        if (!AppOpUtils.isWriteClipBoard(context)) {
            temporaryHide();
            // Both dialog buttons report a click event, tagged "cancel" or "sure".
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.grant_permission_title))
                    .setMessage(context.getString(R.string.grant_permission_write_clipboard))
                    .setNegativeButton(R.string.cancel, (dialog, which) ->
                            TrackController.trackClick("403.43.1.1.14910", AutoTracking.getRef(), "cancel"))
                    .setPositiveButton(R.string.grant_permission_go_and_set_2, (dialog, which) -> {
                        TrackController.trackClick("403.43.1.1.14910", AutoTracking.getRef(), "sure");
                        IntentUtil.enterGalleryPermissionSetting(context);
                    }).show();
            return;
        }

        temporaryHide();
        ImageSegmentUtils.trackSegmentOperation(OPERATION_COPY, mBaseDataItem);
        showEditorProgressDialog(R.string.segment_copy_processing);
        ThreadManager.getWorkHandler().post(mCopyRunable);
    }

    /**
     * Under the selection lock so the list cannot change while the cut-out is built; a cached
     * bitmap is reused unless none exists or the selection changed.
     */
    private void getSegmentBitmap() {
        synchronized (mSegmentImageIndexList) {
            if (mSegmentSaveBitmap == null || mNeedRefreshBitmap) {
                mSegmentSaveBitmap = ImageSegmentUtils.getBitmapFromSegmentItem(getContext(), mBaseDataItem, mImageSegmentData, mSegmentImageIndexList);
                mNeedRefreshBitmap = false;
            }
        }
    }

    /**
     * Leaves the overlay for the media editor's background-replacement function; it needs a
     * FragmentActivity context and a data item.
     */
    private void changeSegmentBg() {
        Context context = getContext();
        if (context == null || mBaseDataItem == null) {
            return;
        }
        if(mEditorResultListener != null) {
            mEditorResultListener.updateButtonChecked(false);
        }
        ImageSegmentUtils.trackSegmentOperation(OPERATION_CHANGE_BG, mBaseDataItem);
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            // If the media editor is missing and not installed by this call, nothing further
            // happens.
            if (!MediaEditorInstaller.getInstance().installIfNotExist(activity, null, false)) {
                return;
            }
            // The function model is looked up under the key "magicMatting" and wrapped in a
            // CreationModel for the creation flow.
            FunctionModel functionModel = MediaEditorApiHelper.getFunctionModelMap().get("magicMatting");
            CreationModel creationModel = new CreationModel(functionModel.getFunctionName(), 0, functionModel.getFunctionIcon(), functionModel, true);
            // Overwrite support depends on whether the activity is an external photo page and
            // whether the item's original file exists.
            boolean isSupportOverWrite = ReEditorUtils.INSTANCE.checkSupportOverwrite(activity instanceof BaseExternalPhotoPageActivity,
                    null,
                    mBaseDataItem != null && mBaseDataItem.checkOriginalFileExist());
            functionModel.setSupportOverWrite(isSupportOverWrite);
            checkLibrary(activity, creationModel, functionModel);
        }
    }

    /**
     * Checks whether the editor's library is available on the misc pool and acts on the result on
     * the main thread; the return value is true in every case.
     */
    private boolean checkLibrary(final FragmentActivity activity, final CreationModel creationModel, final FunctionModel functionModel) {
        mCheckEditorLibraryDisposable = Observable.<Boolean>create(emitter -> {
            emitter.onNext(MediaEditorApiHelper.isMagicMattingAvailable());
        }).subscribeOn(Schedulers.from(ThreadManager.getMiscPool().asExecutorService()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    dismissProgressLoading();
                    creationModel.isFunctionAvailableInMediaEditor = aBoolean;
                    // Available: the creation is launched only if the device supports the function
                    // and the creation condition holds for this item. Not available: the editor is
                    // asked to load the library.
                    if (aBoolean) {
                        if(functionModel != null && functionModel.isDeviceSupport()) {
                            Picker.ImageType imageType = Picker.ImageType.THUMBNAIL;
                            ArrayList<CheckableAdapter.CheckedItem> checkedImages = ImageSegmentUtils.getCheckedItemsFromBaseDataItem(mBaseDataItem);
                            if (ProduceCreationDialogWithMediaEditorConfig.checkCreationCondition(activity, creationModel, checkedImages)) {
                                ImageSegmentUtils.trackSegmentOperationState(OPERATION_CHANGE_BG, ImageSegmentUtils.SegmentTrackData.OPERATION_UNKNOWN, mBaseDataItem);
                                IntentUtil.doCreationWithMediaEditorConfig(activity, creationModel, checkedImages, imageType, "");
                            }
                        }
                    } else {
                        MediaEditorIntentUtils.loadLibraryInMediaEditor(activity, functionModel.getFunctionTag());
                    }
                }, error -> {
                    dismissProgressLoading();
                }, () -> {
                }, disposable -> {
                    showProgressLoading();
                });
        return true;
    }

    /**
     * Idempotent: a null or already disposed subscription is left alone.
     */
    private void disposeCheckEditorLibrary() {
        if (mCheckEditorLibraryDisposable != null && !mCheckEditorLibraryDisposable.isDisposed()) {
            mCheckEditorLibraryDisposable.dispose();
        }
    }

    /**
     * Created lazily on the main thread; dismissing this dialog also cancels the library check it
     * stands for.
     */
    Runnable mShowLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProcessingDialog == null && getContext() != null) {
                mProcessingDialog = new ProgressDialog(getContext());
                mProcessingDialog.setMessage(getContext().getResources().getString(R.string.loading));
                mProcessingDialog.setOnDismissListener(dialog -> disposeCheckEditorLibrary());
            }
            if (mProcessingDialog != null && !mProcessingDialog.isShowing()) {
                DefaultLogger.d(TAG, "showLoadingDialog");
                mProcessingDialog.show();
            }
        }
    };


    /**
     * The dialog appears only if the check lasts over 1000 ms; a repeat call restarts the delay.
     */
    private void showProgressLoading() {
        ThreadManager.getMainHandler().removeCallbacks(mShowLoadingRunnable);
        ThreadManager.getMainHandler().postDelayed(mShowLoadingRunnable, 1000);
    }

    /**
     * Cancels a pending show as well as closing a visible dialog, so a fast result never flashes
     * the dialog.
     */
    private void dismissProgressLoading() {
        ThreadManager.getMainHandler().removeCallbacks(mShowLoadingRunnable);
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            DefaultLogger.d(TAG, "hideLoadingDialog");
            mProcessingDialog.dismiss();
        }
    }

    /**
     * Reuses one dialog across actions, dismissing a visible one before swapping its message so
     * each action shows fresh text.
     */
    private void showEditorProgressDialog(int resId) {
        if (mEditorProgressDialog == null) {
            mEditorProgressDialog = new ProgressDialog(getContext());
            mEditorProgressDialog.setCancelable(false);
        }
        if (mEditorProgressDialog != null && mEditorProgressDialog.isShowing()) {
            mEditorProgressDialog.dismiss();
        }
        mEditorProgressDialog.setMessage(getResources().getString(resId));
        mEditorProgressDialog.show();
    }

    private void dismissEditorProgressDialog() {
        if(mEditorProgressDialog != null && mEditorProgressDialog.isShowing()){
            mEditorProgressDialog.dismiss();
        }
    }

    /**
     * Forwards configuration changes to the controller.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mAnimManager != null) {
            mAnimManager.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Fluent creation helper; newInstance has to be called first, since every setter forwards to
     * the instance it creates.
     */
    public static class Builder {
        private SegmentAnimView mSegmentAnimView;

        public Builder newInstance(Context context) {
            mSegmentAnimView = new SegmentAnimView(context);
            // Gives the view a fixed id from the app's resources.
            mSegmentAnimView.setId(R.id.segment_anim_view);
            return this;
        }

        public Builder setPhotoView(PhotoView photoView) {
            mSegmentAnimView.setPhotoView(photoView);
            return this;
        }

        public Builder setBaseDataItem(BaseDataItem baseDataItem) {
            mSegmentAnimView.setBaseDataItem(baseDataItem);
            return this;
        }

        public Builder setSegmentEditorResultListener(ImageSegmentButtonStatusListener listener) {
            mSegmentAnimView.setSegmentEditorResultListener(listener);
            return this;
        }

        public SegmentAnimView build() {
            return mSegmentAnimView;
        }
    }
}
