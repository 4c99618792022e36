package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the zoomable photo view as the AI photo page uses it: an image view that tells its exit listener when
 * the user taps it to leave (called members only; the zoom gestures are not part of it).
 */
public class PhotoView extends AppCompatImageView {
    /** Told when the user leaves the photo. */
    public interface OnExitListener {
        void onExit();
    }

    private OnExitListener mOnExitListener;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExitListener(OnExitListener listener) {
        mOnExitListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mOnExitListener != null) {
            performClick();
            mOnExitListener.onExit();
            return true;
        }
        return super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
