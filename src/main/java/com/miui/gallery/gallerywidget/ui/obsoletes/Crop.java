/*
 * Lets the user pan and pinch-zoom an image under a crop window inside an editor view, routing
 * both gestures through one EventState machine. onTouchEvent picks the state from where a touch
 * lands and feeds events to a scale detector and a translate detector. Their listeners change the
 * shared image matrix and redraw. When a gesture ends, fixImageBounds fits the image back to
 * mCropArea, and its callback posts a delayed crop-finish message through the event handler that
 * is registered in onStart and released in onStop.
 */
package com.miui.gallery.gallerywidget.ui.obsoletes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import com.miui.gallery.editor.photo.editors.base.TranslateDetector;
import android.view.ScaleGestureDetector;
import com.miui.gallery.widget.imageview.SensitiveScaleGestureDetector;

public class Crop extends EditorView.Plugin {

    public final Runnable mEditFinished = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * In ROTATION, onTouchEvent consumes every event. In ANIMATOR and SKIP it consumes events
     * without passing them to either detector.
     */
    public enum EventState {
        IDLE, SCALE, TRANSLATE, ANIMATOR, ROTATION, SKIP,
    }

    public AnimatorSet mAnimatorSet;
    public ValueAnimator mWindowAnimator;
    /**
     * Crop window in view coordinates. reset and onResetMatrix set it to the image bounds mapped
     * through the image matrix, and mWindowUpdateListener overwrites it on each animation frame.
     */
    public RectF mCropArea = new RectF();
    /**
     * Gates the finish flow: postCropProceed and postCropFinish touch the event handler only while
     * this is true, and performCropFinished clears it.
     */
    public boolean mCropAreaChanged = false;
    public Matrix mGlobalMatrix = new Matrix();
    public PointF mOffset = new PointF();
    public RectF mInvertArea = new RectF();
    public Matrix mInvertMatrix = new Matrix();
    public Matrix mMatrix = new Matrix();
    public Paint mPaint = new Paint();
    /**
     * Id returned when mEditFinished is registered with the event handler; it is used to send,
     * remove and unregister the finish message, and onStop sets it back to 0.
     */
    public int mMsgCropFinish;
    /**
     * False from a postCropProceed call made while the crop area has changed until the next
     * postCropFinish.
     */
    public boolean isCropFinish = true;

    public final ScaleGestureDetector mScaleGestureDetector;
    public final Handler mHandler;
    /**
     * Passed to fixImageBounds at the end of every scale or translate gesture, so the finish
     * message is posted once the image has been fitted back.
     */
    public final EditorView.Plugin.BoundsFixCallback mBoundsFixCallback = new EditorView.Plugin.BoundsFixCallback() {
        @Override
        public void onDone() {
            postCropFinish();
        }
    };

    public boolean isCropEventStateIDLE() {
        return mEventState.equals(EventState.IDLE);
    }

    public String currentEventState() {
        return mEventState.name();
    }

    public RectF getCropAreaRectF(){
        return mCropArea;
    }
    /**
     * Current gesture state: onTouchEvent reads it to route events, and the gesture and animator
     * listeners change it.
     */
    public EventState mEventState = EventState.IDLE;

    public Crop(Context context) {
        mScaleGestureDetector = new SensitiveScaleGestureDetector(context, new ScaleListener());
        mPaint.setStyle(Paint.Style.FILL);
        // The no-argument Handler binds to the constructing thread's Looper; onStop clears all of
        // its callbacks.
        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        mMsgCropFinish = getEventHandler().register(mEditFinished);
        // Resets only on the first start, so a later restart keeps the crop window and touch
        // bounds it had before the stop.
        if (mFirstIn) {
            reset();
            mFirstIn = false;
        }
    }

    public void reset() {
        // Makes the crop window match the image exactly as it is currently displayed, and lets
        // touches start anywhere in the view bounds.
        getImageMatrix().mapRect(mCropArea, getImageBounds());
        getTouchBounds().set(getBounds());
    }

    @Override
    public void onStop() {
        // The pending finish message is dropped before unregistering, so it cannot arrive after
        // the stop.
        getEventHandler().removeMessages(mMsgCropFinish);
        getEventHandler().unregister(mMsgCropFinish);
        mHandler.removeCallbacksAndMessages(null);
        mMsgCropFinish = 0;
        // Each animator is checked for null and for having started, since any of them may never
        // have been created.
        if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
            mAnimatorSet.cancel();
        }
        if (mImageAnimator != null && mImageAnimator.isStarted()) {
            mImageAnimator.cancel();
        }
        if (mWindowAnimator != null && mWindowAnimator.isStarted()) {
            mWindowAnimator.cancel();
        }
    }

    @Override
    public void onSizeChanged(RectF ori, RectF dest) {
        // A size change only refreshes the touch bounds; mCropArea keeps its old value.
        getTouchBounds().set(getBounds());
    }

    @Override
    public void onResetMatrix() {
        super.onResetMatrix();
        // After the base matrix reset, the crop window snaps back to the full displayed image.
        getImageMatrix().mapRect(mCropArea, getImageBounds());
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Scales the image around the center of the crop area.
         *
         * @param detector The detector reporting the event.
         * @return Always true.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mEventState = EventState.SCALE;
            final float scale = detector.getScaleFactor();
            mScaleFactor = scale;
            // mapRadius converts the minimum size from calculateMinPixels into view pixels under
            // the current image matrix.
            mScaleSize = getImageMatrix().mapRadius(calculateMinPixels());
            mMinBounds = Math.min(mCropArea.width(), mCropArea.height());
            // The factor is applied squared about the crop window centre, so a detector step of
            // 1.1 zooms by 1.21 while the crop centre stays fixed on screen.
            getImageMatrix().postScale(scale * scale, scale * scale, getCropAreaRectF().centerX(), getCropAreaRectF().centerY());
            invalidate();
            return true;
        }

        /**
         * Responds to the beginning of a scaling gesture.
         *
         * @param detector The detector reporting the event.
         * @return Always true.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            preTransform();
            return true;
        }

        /**
         * Responds to the end of a scale gesture by fitting the image
         * back to the crop area.
         *
         * @param detector The detector reporting the event.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // This only fits the image back; the state stays SCALE until onTranslateEnd runs or
            // the next down inside the touch bounds sets IDLE.
            fixImageBounds(mCropArea, mBoundsFixCallback);
        }
    }

    public final Animator.AnimatorListener mPerformCropFinish = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Stops a queued finish message from firing while the animation runs.
            getEventHandler().removeMessages(mMsgCropFinish);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only a completed animation clears mCropAreaChanged; a cancelled one just returns the
            // state to IDLE.
            performCropFinished();
            mEventState = EventState.IDLE;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mEventState = EventState.IDLE;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public final ValueAnimator.AnimatorUpdateListener mWindowUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Reads mWindowAnimator rather than the animation passed in, so this listener depends
            // on being attached to that animator, whose values must be RectF.
            mCropArea.set((RectF) mWindowAnimator.getAnimatedValue());
            invalidate();
        }
    };

    public boolean mFirstIn = true;
    public final TranslateDetector mTranslateDetector = new TranslateDetector(new TranslateListener());

    public class TranslateListener implements TranslateDetector.OnTranslateListener {

        /**
         * Called by the detector when a translating gesture starts.
         *
         * @return Whether or not the gesture should be considered started.
         */
        @Override
        public boolean onTranslateBegin() {
            // A pan can begin from IDLE, which moves the state to TRANSLATE. During a pinch it is
            // also accepted, but the state stays SCALE. Any other state, such as ANIMATOR, rejects
            // it.
            if (mEventState.equals(EventState.IDLE)) {
                mEventState = EventState.TRANSLATE;
                preTransform();
                return true;
            }

            if (mEventState.equals(EventState.SCALE)) {
                preTransform();
                return true;
            }
            return false;
        }

        /**
         * Moves the image; the movement is damped while the image no longer
         * covers the crop area along the dominant direction.
         */
        @Override
        public void onTranslate(float translateX, float translateY) {
            final RectF rect = getImageDisplayBounds();
            boolean horizontalCrossed = false;
            boolean verticalCrossed = false;
            // Only the dominant axis is tested, and ties count as horizontal. Example: for a move
            // of (9, 3) with the image's left edge inside the crop window, horizontalCrossed is
            // true and the image moves by (3, 1).
            if (Math.abs(translateX) >= Math.abs(translateY)) {
                horizontalCrossed = rect.left > mCropArea.left || rect.right < mCropArea.right;
            }
            if (Math.abs(translateX) < Math.abs(translateY)) {
                verticalCrossed = rect.top > mCropArea.top || rect.bottom < mCropArea.bottom;
            }
            // Once an image edge is inside the crop window along the dominant axis, both
            // components drop to a third, which makes the drag feel resistant. fixImageBounds
            // pulls the image back when the gesture ends.
            if (horizontalCrossed || verticalCrossed) {
                translateX = translateX / 3.0f;
                translateY = translateY / 3.0f;
            }
            getImageMatrix().postTranslate(translateX, translateY);
            invalidate();
        }

        /**
         * This is a callback that will be invoked when a translate ends.
         */
        @Override
        public void onTranslateEnd() {
            // Fits the image back first, then frees the state for the next gesture.
            fixImageBounds(mCropArea, mBoundsFixCallback);
            mEventState = EventState.IDLE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // While rotating, every event is consumed and neither detector sees it.
        if (mEventState == EventState.ROTATION) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // A down outside the touch bounds moves IDLE to SKIP and is consumed. In SKIP the
            // state stays skipped. In any other state the event is refused.
            if (!getTouchBounds().contains(event.getX(), event.getY())) {
                if (mEventState != EventState.SKIP) {
                    if (mEventState == EventState.IDLE) {
                        mEventState = EventState.SKIP;
                    } else {
                        return false;
                    }
                }
            } else {
                // A down inside the touch bounds starts over from IDLE, dropping whatever state
                // the last gesture left.
                mEventState = EventState.IDLE;
            }
        } else if (mEventState == EventState.SKIP && getTouchBounds().contains(event.getX(), event.getY())) {
            mEventState = EventState.IDLE;
            event.setAction(MotionEvent.ACTION_DOWN);
        }

        switch (mEventState) {
            case TRANSLATE:
                // During a pan the scale detector gets only multi-touch events, so a second finger
                // can add a pinch.
                if (event.getPointerCount() >= 2) {
                    mScaleGestureDetector.onTouchEvent(event);
                }
                mTranslateDetector.onTouchEvent(event);
                break;
            case IDLE:
            case SCALE:
                mScaleGestureDetector.onTouchEvent(event);
                mTranslateDetector.onTouchEvent(event);
                break;
            case ANIMATOR:
            case SKIP:
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void config(Canvas canvas) {
        super.config(canvas);
        // Concatenated after the base configuration, so mGlobalMatrix is applied on top of it for
        // everything drawn afterwards.
        canvas.concat(mGlobalMatrix);
    }

    public final void performCropFinished() {
        mCropAreaChanged = false;
    }

    public final void postCropProceed() {
        // Only a changed crop window counts as work in progress; withdrawing the pending finish
        // message keeps it from firing mid-gesture.
        if (mCropAreaChanged) {
            isCropFinish = false;
            getEventHandler().removeMessages(mMsgCropFinish);
        }
    }

    public final void postCropFinish() {
        // Marks the crop finished at once, but when the crop window changed, the finish message is
        // delayed by 500 ms. A new gesture within that time withdraws it through postCropProceed.
        isCropFinish = true;
        if (mCropAreaChanged) {
            getEventHandler().sendEmptyMessageDelayed(mMsgCropFinish, 500);
        }
    }

    public boolean isCropFinish(){
        return isCropFinish;
    }

    public final float calculateMinPixels() {
        // Takes a tenth of the longer image side, with a floor of 32 pixels: a 4000x3000 image
        // gives 400, and a 200x100 image gives 32.
        return Math.max(32, Math.max(getImageBounds().height(), getImageBounds().width()) / 10f);
    }

    public final void preTransform() {
        // The finish message is withdrawn first, then any running image animation is stopped, so
        // the gesture starts from the matrix as it stands.
        postCropProceed();
        if (mImageAnimator != null && mImageAnimator.isStarted()) {
            mImageAnimator.cancel();
        }
    }
}
