/*
 * Moves a fast scroller bar's top margin while the parent's current margin is below a trigger
 * height. setScrollerShowData must run first, because it sets the trigger, start margin and margin
 * change that the update uses. updateScrollBarOffset then reads the callback's margin and applies
 * the result. While mRefreshNow is set, direct updates are skipped; mRefreshTask runs the update
 * itself and then clears the flag.
 */
package com.miui.gallery.widget.recyclerview;

import com.miui.gallery.util.logger.DefaultLogger;

public class FastScrollerBarOffsetHelper {

    public final FastScrollerBar mFastScrollerBar;
    public final IScrollerBarOffsetCallback mScrollerBarOffsetCallback;

    public int mTriggerHeight;
    //快速滑竿button初始margin
    public int mStartMargin;
    public int mDiffMargin;
    public int mTranslationY;
    public boolean mRefreshNow = false;
    public Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            updateScrollBarOffsetReal();
            mRefreshNow = false;
        }
    };

    public FastScrollerBarOffsetHelper(FastScrollerBar fastScrollerBar, IScrollerBarOffsetCallback callback) {
        mFastScrollerBar = fastScrollerBar;
        mScrollerBarOffsetCallback = callback;
    }

    public void setScrollerShowData(int triggerHeight, int startMargin, int endMargin, int scrollerHeight) {
        mTriggerHeight = triggerHeight;
        mStartMargin = startMargin;
        // This is the distance over which the margin eases: diffHeight divided by it gives the
        // progress factor. Equal trigger and scroller heights make it 0.
        mTranslationY = triggerHeight - scrollerHeight;
        if (mStartMargin == endMargin) {
            mDiffMargin = 0;
        } else {
            // The margin change keeps its direction: positive when the margin shrinks.
            mDiffMargin = mStartMargin - endMargin;
        }
        DefaultLogger.d("FastScrollerBarOffsetHelper", "setScrollerShowData triggerHeight = " + triggerHeight
                + ", startMargin = " + startMargin + ", mDiffMargin = " + mDiffMargin);
    }

    public void updateScrollBarOffset() {
        if (mRefreshNow) {
            return;
        }
        updateScrollBarOffsetReal();
    }

    public final void updateScrollBarOffsetReal() {
        if (mFastScrollerBar == null) {
            return;
        }
        // Without a callback, the parent margin counts as 0.
        int parentTopMargin = 0;
        if (mScrollerBarOffsetCallback != null) {
            parentTopMargin = mScrollerBarOffsetCallback.getCurrentMargin();
        }
        // At or above the trigger, the bar keeps whatever margin it last had.
        if (parentTopMargin < mTriggerHeight) {
            int diffHeight = Math.abs(parentTopMargin - mTriggerHeight);
            // Example: trigger 300, scroller 100 gives mTranslationY 200; margins 50 to 90 give
            // mDiffMargin -40; parent 200 gives diffHeight 100, factor 0.5, cutMargin -20,
            // realMargin 170.
            float factor = (float) diffHeight / (float) mTranslationY;
            float cutMargin = (float) mDiffMargin * factor;
            // At factor 1 the eased part reaches endMargin. The int cast truncates toward zero
            // before diffHeight is added, so the bar also follows the parent's offset.
            int realMargin = (int)(mStartMargin - cutMargin) + diffHeight;

            DefaultLogger.d("FastScrollerBarOffsetHelper", "updateScrollBarOffsetReal realMargin = "
                    + realMargin + ", cutMargin = " + cutMargin + ", parentTopMargin = " + parentTopMargin
                    + ", factor = " + factor);
            mFastScrollerBar.setTopMargin(realMargin);
        }
    }

    public interface IScrollerBarOffsetCallback {
        int getCurrentMargin();
    }
}
