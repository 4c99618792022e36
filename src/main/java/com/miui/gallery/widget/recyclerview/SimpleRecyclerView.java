/*
 * A RecyclerView that scales horizontal fling speed, can keep spring overscroll permanently off,
 * and can let an item still get a tap made while the list is settling. onInterceptTouchEvent reads
 * the scroll state before calling super, and mTryingDispatchEvent carries the settling-down
 * decision from ACTION_DOWN to ACTION_UP.
 */
package com.miui.gallery.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import miuix.recyclerview.widget.RecyclerView;

public class SimpleRecyclerView extends RecyclerView {
    public boolean mTryingDispatchEvent;
    public float mFlingScale = 0.6f;
    public boolean mAlwaysDisableSpring;
    public boolean mEnableItemClickWhileSettling;

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemAnimator(null);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only the horizontal velocity is scaled: at the default 0.6, velocityX 1000 becomes 600
        // and velocityY passes unchanged.
        return super.fling((int)(velocityX * mFlingScale), velocityY);
    }

    public void setFlingVelocityScale(float scale) {
        mFlingScale = scale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean realResult = false;
        // Read before super runs, so the ACTION_DOWN check sees the state the touch interrupted
        // rather than any state super sets.
        final int oldScrollState = getScrollState();
        final boolean result = super.onInterceptTouchEvent(event);
        if (!mEnableItemClickWhileSettling) {
            realResult = result;
        } else {
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // realResult stays false, so the child receives this ACTION_DOWN even though super
                // wanted to intercept.
                if (oldScrollState == SCROLL_STATE_SETTLING) {
                    mTryingDispatchEvent = true;
                } else {
                    mTryingDispatchEvent = false;
                    realResult = result;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Any move means a drag, so the flag is cleared and super's result is used from
                // here on, keeping scrolling intact.
                mTryingDispatchEvent = false;
                realResult = result;
            } else if (action == MotionEvent.ACTION_UP) {
                // An UP after a settling ACTION_DOWN with no move in between is not intercepted,
                // completing the child's tap.
                if (!mTryingDispatchEvent) {
                    realResult = result;
                }
            } else {
                realResult = result;
            }
        }
        DefaultLogger.d("SimpleRecyclerViewMiuix", "for event %s, super result: %s, real result: %s",
                BaseMiscUtil.getActionStr(event), result, realResult);
        return realResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mAlwaysDisableSpring) {
            // Spring is turned back on at each touch unless it was disabled permanently.
            setSpringEnabled(true);
        }
        return super.onTouchEvent(e);
    }

    public boolean isAlwaysDisableSpring() {
        return mAlwaysDisableSpring;
    }

    public boolean isEnableItemClickWhileSettling() {
        return mEnableItemClickWhileSettling;
    }

    public void setAlwaysDisableSpring(boolean alwaysDisableSpring) {
        this.mAlwaysDisableSpring = alwaysDisableSpring;
        setSpringEnabled(!alwaysDisableSpring);
    }

    /**
     * 列表惯性滑动(settling)时按下, 不拦截ACTION_DOWN; 若其后没有ACTION_MOVE, 也不拦截ACTION_UP, 使item的点击事件仍可触发.
     *
     * @param enable true 时在onInterceptTouchEvent 中按上述规则修正拦截结果
     */
    public void setEnableItemClickWhileSettling(boolean enable) {
        mEnableItemClickWhileSettling = enable;
    }
}
