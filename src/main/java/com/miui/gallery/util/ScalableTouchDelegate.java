package com.miui.gallery.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Sends the touches on a parent view that fall near a small child (a check mark) to that child: the child's
 * bounds in the parent, grown about their centre by the scale, take the touch. The bounds are measured at each
 * touch, so the child may move with layout. Written from its callers.
 */
public class ScalableTouchDelegate extends TouchDelegate {
    private final float mScale;
    private final View mParent;
    private final View mDelegateView;
    private final Rect mBounds = new Rect();
    private boolean mDelegateTargeted;

    public ScalableTouchDelegate(float scale, View parent, View delegateView) {
        super(new Rect(), delegateView);
        mScale = scale;
        mParent = parent;
        mDelegateView = delegateView;
    }

    private Rect scaledBounds() {
        mBounds.set(0, 0, mDelegateView.getWidth(), mDelegateView.getHeight());
        if (mParent instanceof android.view.ViewGroup && mDelegateView.getParent() != null) {
            ((android.view.ViewGroup) mParent).offsetDescendantRectToMyCoords(mDelegateView, mBounds);
        }
        int growX = (int) (mBounds.width() * (mScale - 1f) / 2f);
        int growY = (int) (mBounds.height() * (mScale - 1f) / 2f);
        mBounds.inset(-growX, -growY);
        return mBounds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean sendToDelegate;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDelegateTargeted = mDelegateView.getVisibility() == View.VISIBLE && scaledBounds().contains(x, y);
                sendToDelegate = mDelegateTargeted;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = mDelegateTargeted;
                mDelegateTargeted = false;
                break;
            default:
                sendToDelegate = mDelegateTargeted;
                break;
        }
        if (!sendToDelegate) {
            return false;
        }
        boolean inside = scaledBounds().contains(x, y);
        float oldX = event.getX();
        float oldY = event.getY();
        // Inside the grown bounds the touch lands on the child's centre; outside it lands off the child, so a
        // release there does not click.
        if (inside) {
            event.setLocation(mDelegateView.getWidth() / 2f, mDelegateView.getHeight() / 2f);
        } else {
            event.setLocation(-mDelegateView.getWidth(), -mDelegateView.getHeight());
        }
        boolean handled = mDelegateView.dispatchTouchEvent(event);
        event.setLocation(oldX, oldY);
        return handled;
    }
}
