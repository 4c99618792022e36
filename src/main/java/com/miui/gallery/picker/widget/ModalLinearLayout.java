/*
 * A LinearLayout that can be set to take every touch gesture away from its children, stops its
 * parent from intercepting any touch it dispatches, and fills the whole available height when
 * measured with an AT_MOST bound. Callers turn interception on or off with setInterceptTouch, and
 * onInterceptTouchEvent reads that flag on each event.
 */
package com.miui.gallery.picker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.miui.gallery.util.logger.DefaultLogger;

public class ModalLinearLayout extends LinearLayout {

    public static String TAG = "ModalLinearLayout";

    public Boolean mIntercepted = false;

    public ModalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouch(boolean isInterceptTouch) {
        mIntercepted = isInterceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIntercepted) {
            DefaultLogger.i(TAG, "ModalLinearLayout: " + this + " onInterceptTouchEvent: true");
        }
        return mIntercepted || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This is requested on every dispatched event, so a scrolling parent cannot take over a
        // gesture that began here. It needs a non-null parent while touches arrive.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An AT_MOST height is taken as the exact available height
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getMeasuredWidthAndState(), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

}
