package com.miui.gallery.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The photo page's pager as its helpers read it (HDR, the video player): the position shown, the page of a
 * position among the pages that the pager holds now, and those pages in the pager's own order.
 */
public class PhotoPagerHelper {
    private final ViewPager mPager;

    public PhotoPagerHelper(ViewPager pager) {
        mPager = pager;
    }

    public int getCurrentPosition() {
        return mPager.getCurrentItem();
    }

    public PhotoPageItem getCurrentItem() {
        return getItem(getCurrentPosition());
    }

    /** The page of the adapter's position, null when the pager holds none for it. */
    public PhotoPageItem getItem(int position) {
        if (position < 0) {
            return null;
        }
        for (int i = 0; i < mPager.getChildCount(); i++) {
            PhotoPageItem item = getItemByNativeIndex(i);
            if (item != null && item.getPosition() == position) {
                return item;
            }
        }
        return null;
    }

    /** How many pages the pager holds now (the one shown and those kept beside it). */
    public int getActiveItemCount() {
        return mPager.getChildCount();
    }

    /** The pager's i-th page, in the pager's own order. */
    public PhotoPageItem getItemByNativeIndex(int index) {
        View child = index >= 0 && index < mPager.getChildCount() ? mPager.getChildAt(index) : null;
        return child instanceof PhotoPageItem ? (PhotoPageItem) child : null;
    }

    /**
     * The adapter position of the page at the pager's scroll position: a right-to-left pager scrolls towards lower
     * positions, so the page that a scroll reports is the one after it.
     */
    public int getCorrectPosition(int position, boolean isRtl) {
        return isRtl ? position + 1 : position;
    }

    /** Runs function on each page that the pager holds now and that it accepts; the last result. */
    public <T> T invokePageItems(ItemFunction<T> function) {
        T result = null;
        for (int i = 0; i < getActiveItemCount(); i++) {
            PhotoPageItem item = getItemByNativeIndex(i);
            if (item != null && function.accept(item)) {
                result = function.run(item);
            }
        }
        return result;
    }

    /** Work on the pager's pages: which it takes, and what it does with each. */
    public interface ItemFunction<T> {
        T run(PhotoPageItem item);

        boolean accept(PhotoPageItem item);
    }
}
