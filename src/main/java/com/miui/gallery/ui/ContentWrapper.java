/*
 * FrameLayout that, when ApplicationHelper allows it, takes over a touch gesture once that gesture
 * is judged horizontal and forwards its scroll and fling to an OnGestureListener. The direction is
 * decided on the first scroll of each gesture and reset on ACTION_DOWN in dispatchTouchEvent.
 * ACTION_UP is reported through onActionUp only when no horizontal fling happened.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class ContentWrapper extends FrameLayout {

    public interface OnGestureListener{
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
        public boolean onActionUp();
    }
    /**
     * Set in init from ApplicationHelper. When false, interception is off and child views get
     * every event.
     */
    public boolean mIsHandleTouchEvent = false;
    private OnGestureListener mListener;
    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = true;
            // The first scroll fixes the direction for the whole gesture, and a tie counts as
            // horizontal. For example, distanceX 5 and distanceY 5 give horizontal.
            if (mIsHorizontalScroll == null) {
                mIsHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
            }
            if (mIsHorizontalScroll == Boolean.TRUE) {
                if (mListener != null) {
                    mListener.onScroll(e1, e2, distanceX, distanceY);
                }
            } else {
                result = false;
            }
            return result;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = true;
            if (mIsHorizontalScroll == Boolean.TRUE) {
                // Marking the fling makes onTouchEvent skip onActionUp at the end of this gesture.
                mIsFling = true;
                if (mListener != null) {
                    mListener.onFling(e1, e2, velocityX, velocityY);
                }
            } else {
                result = false;
            }
            return result;
        }
    };

    public ContentWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ContentWrapper(Context context) {
        this(context, null);
    }

    public ContentWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Null means undecided for the current gesture. After the first scroll it holds true or false
     * until the next ACTION_DOWN.
     */
    private Boolean mIsHorizontalScroll = null;
    private boolean mIsFling = false;
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = true;
        // The detector is fed from here so it sees ACTION_DOWN and the early moves. Returning true
        // only after a horizontal decision lets child views keep vertical gestures, and the
        // disallow request stops ancestors from taking the gesture.
        if (mIsHandleTouchEvent && mListener != null) {
            mGestureDetector.onTouchEvent(ev);
            if (mIsHorizontalScroll == Boolean.TRUE) {
                requestDisallowInterceptTouchEvent(true);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Clearing these state fields on each new gesture lets the direction be decided fresh.
            mIsHorizontalScroll = null;
            mIsFling = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);

        if(event.getAction() == MotionEvent.ACTION_UP &&
                mIsFling == false && mListener != null) {
            // Returns true so this view keeps receiving the rest of a gesture that it has started
            // handling.
            this.mListener.onActionUp();            
        }       
        return true;
    }
    
    private void init() {
        // No drawing of its own is needed, so onDraw is skipped for this container.
        setWillNotDraw(true);
        mIsHandleTouchEvent = ApplicationHelper.needInterceptTouchEvent();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);        
    }   
    
    public void setListener(OnGestureListener listener) {
        this.mListener = listener;
    }
}
