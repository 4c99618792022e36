package com.miui.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.miui.gallery.model.ImageLoadParams;

/**
 * The burst page's pages: the shots of one burst, each the full image as on the photo page, in pages no wider than
 * the burst page's maximum item width (the pager's side padding centres them, so the neighbours show at the sides).
 * Written from its caller (the burst page).
 */
public class BurstPhotoPageAdapter extends PhotoPageAdapter {
    private final ImageLoadParams mImageLoadParams;
    private final int mInitCount;
    private int mMaxPagerItemWidth;
    private ViewPager mPager;

    public BurstPhotoPageAdapter(Context context, int initCount, ImageLoadParams imageLoadParams, Object enterViewInfo,
                                 MultiChoiceModeListener listener, View.OnClickListener interactionListener) {
        super(context);
        mInitCount = initCount;
        mImageLoadParams = imageLoadParams;
        if (interactionListener != null) {
            setOnItemClickListener(interactionListener);
        }
    }

    /** Before the set is loaded, the page counts the caller's count of shots. */
    @Override
    public int getCount() {
        return getDataSet() != null ? super.getCount() : Math.max(0, mInitCount);
    }

    public ImageLoadParams getImageLoadParams() {
        return mImageLoadParams;
    }

    public void setMaxPagerItemWidth(int width) {
        mMaxPagerItemWidth = width;
        if (mPager != null) {
            applyPagerPadding();
        }
    }

    /** Pads the pager so that a page is at most the maximum item width, centred. */
    public void setPagerView(ViewPager pager) {
        mPager = pager;
        applyPagerPadding();
    }

    private void applyPagerPadding() {
        int width = mPager.getWidth() > 0 ? mPager.getWidth() : getContext().getResources().getDisplayMetrics().widthPixels;
        int side = mMaxPagerItemWidth > 0 && width > mMaxPagerItemWidth ? (width - mMaxPagerItemWidth) / 2 : 0;
        mPager.setClipToPadding(false);
        mPager.setPadding(side, mPager.getPaddingTop(), side, mPager.getPaddingBottom());
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (getDataItem(position) == null) {
            View empty = new View(getContext());
            container.addView(empty);
            return empty;
        }
        return super.instantiateItem(container, position);
    }
}
