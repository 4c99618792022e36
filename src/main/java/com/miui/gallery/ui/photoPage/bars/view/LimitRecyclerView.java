/*
 * Caps a RecyclerView's height by rewriting the height measure spec before the normal measure
 * pass.
 */
package com.miui.gallery.ui.photoPage.bars.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose measured height is capped at mMaxHeight when that is positive.
 */
public class LimitRecyclerView extends RecyclerView {

    public LimitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int mMaxHeight;

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        invalidate();
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // With mMaxHeight 600 the spec becomes AT_MOST 600, so the list may end up shorter but
        // never taller; zero or negative leaves the parent's spec untouched.
        heightSpec = mMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mMaxHeight,MeasureSpec.AT_MOST) :heightSpec;
        super.onMeasure(widthSpec, heightSpec);
    }
}
