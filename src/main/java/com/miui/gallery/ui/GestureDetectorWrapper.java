/*
 * Wraps a GestureDetector and replaces its long-press timing with a 150 ms timer of its own. On
 * timeout it feeds the detector a cancel copy of the stored down event so that detector gives up
 * the gesture, then calls the listener's onLongPress with that down event. Later events of the
 * same gesture are withheld from the detector until ACTION_UP or ACTION_CANCEL clears the
 * long-press state. Moving farther than the touch slop before the timeout cancels the pending long
 * press.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GestureDetectorWrapper {
    private GestureDetector.OnGestureListener mListener;
    /**
     * Squared slop, compared with the squared movement distance to avoid a square root.
     */
    private final int TOUCH_SLOP_SQUARE;
    private float mDownX;
    private float mDownY;
    private boolean mAlwaysInTapRegion;
    private boolean mInLongPress;
    private GestureDetector mGestureDetector;
    private static final int LONG_PRESS = 0;
    private MotionEvent mCurrentDownEvent;
    /**
     * The default Handler binds to the constructing thread's Looper, so dispatchLongPress runs on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    dispatchLongPress();
                    break;
                default:
                    break;
            }
        }
    };

    public GestureDetectorWrapper(Context context,
            GestureDetector.OnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new OnGestureListenerWrapper(listener), handler, ignoreMultitouch);
        // Double-tap callbacks are wired in only when the listener also implements
        // OnDoubleTapListener.
        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            mGestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) listener);
        }

        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TOUCH_SLOP_SQUARE = touchSlop * touchSlop;
    }

    public void onTouchEvent(MotionEvent ev) {
        // After a long press has fired, the detector stops getting events, so it cannot report a
        // scroll or tap for that press.
        if (!mInLongPress) {
            mGestureDetector.onTouchEvent(ev);
        }
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                cancelLongPress();
                mDownX = ev.getX();
                mDownY = ev.getY();
                // 150ms for long press
                mHandler.sendEmptyMessageDelayed(LONG_PRESS, 150);
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                // Keeps its own copy of the down event for dispatchLongPress, recycling the
                // previous copy first.
                mCurrentDownEvent = MotionEvent.obtain(ev);
                mAlwaysInTapRegion = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                break;

            case MotionEvent.ACTION_MOVE: {
                    // The slop check runs only until the first time it is exceeded, because
                    // cancelLongPress clears mAlwaysInTapRegion.
                    if (mInLongPress || !mAlwaysInTapRegion) {
                        break;
                    }
                    final int deltaX = (int) (ev.getX() - mDownX);
                    final int deltaY = (int) (ev.getY() - mDownY);
                    // Example: with a touch slop of 8 the square is 64, and a move of 6,6 gives
                    // 36+36=72, which cancels the long press.
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > TOUCH_SLOP_SQUARE) {
                        cancelLongPress();
                    }
                }
                break;
        }
    }

    /**
     * Also called on every ACTION_DOWN, so a stale timer from an earlier gesture never fires.
     */
    private void cancelLongPress() {
        mAlwaysInTapRegion = false;
        mInLongPress = false;
        mHandler.removeMessages(LONG_PRESS);
    }

    /**
     * The detector gets the cancel before onLongPress, so it has already abandoned the gesture
     * when the listener reacts.
     */
    private void dispatchLongPress() {
        MotionEvent ev = MotionEvent.obtain(mCurrentDownEvent);
        ev.setAction(MotionEvent.ACTION_CANCEL);
        mGestureDetector.onTouchEvent(ev);
        ev.recycle();
        mInLongPress = true;
        mListener.onLongPress(mCurrentDownEvent);
    }
}
