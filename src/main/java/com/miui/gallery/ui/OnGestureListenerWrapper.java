package com.miui.gallery.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands a platform gesture detector's events on to a listener, all but the long press: GestureDetectorWrapper times
 * the long press itself (shorter than the platform's) and tells the listener, so the detector's own one is dropped.
 */
class OnGestureListenerWrapper implements GestureDetector.OnGestureListener {
    private final GestureDetector.OnGestureListener mListener;

    OnGestureListenerWrapper(GestureDetector.OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return mListener.onDown(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        mListener.onShowPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return mListener.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return mListener.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return mListener.onFling(e1, e2, velocityX, velocityY);
    }
}
