/*
 * onTouchEvent keeps mFocusX and mFocusY at the touching pointers' mean. It moves that mean to its
 * new place when a pointer lands or lifts, so only moves yield an offset, and the listener's
 * begin, move and end calls follow mInProgress.
 */
package com.miui.gallery.editor.photo.editors.base;

import android.view.MotionEvent;

/**
 * Turns the moves of the touching pointers' focus (their mean position) into a pan: it begins on
 * the first move when the listener accepts it, reports each move's offset, and ends when the
 * last pointer leaves.
 */
public class TranslateDetector {
    public interface OnTranslateListener {
        boolean onTranslateBegin();

        void onTranslate(float dx, float dy);

        void onTranslateEnd();
    }

    private final OnTranslateListener mListener;
    private float mFocusX;
    private float mFocusY;
    private boolean mInProgress;

    public TranslateDetector(OnTranslateListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A lifting pointer is still in this event, so its index is skipped, while -1
                // matches no index. Updating the focus here keeps the mean's jump out of the next
                // offset: a second finger landing 100 px right of the first shifts the focus 50 px
                // without panning.
                updateFocus(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
                break;
            case MotionEvent.ACTION_MOVE: {
                float lastX = mFocusX;
                float lastY = mFocusY;
                updateFocus(event, -1);
                if (!mInProgress) {
                    // Asked again on each move until it agrees; a refused move is not reported.
                    mInProgress = mListener.onTranslateBegin();
                }
                if (mInProgress) {
                    mListener.onTranslate(mFocusX - lastX, mFocusY - lastY);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onTranslateEnd();
                }
                break;
            default:
                break;
        }
        return mInProgress;
    }

    private void updateFocus(MotionEvent event, int skipIndex) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // With no pointer counted the old focus stays, avoiding a division by zero.
        if (count > 0) {
            mFocusX = sumX / count;
            mFocusY = sumY / count;
        }
    }
}
