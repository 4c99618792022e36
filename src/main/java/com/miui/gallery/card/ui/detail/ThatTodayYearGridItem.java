/*
 * Grid thumbnail for the that-year-today view whose favorite indicator has two placements.
 * bindFavoriteIndicator stores whether the item is a header and moves the indicator, and its first
 * child when it is a FrameLayout, to bottom-end for a header or top-end otherwise. setCheckable
 * later reads the stored header flag and adds an end margin only when a header item is checkable,
 * so binding should come before setCheckable for the margins to agree.
 */
package com.miui.gallery.card.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.gallery.R;
import com.miui.gallery.ui.MicroThumbGridItem;

public class ThatTodayYearGridItem extends MicroThumbGridItem{

    /**
     * Pixel offsets read once from dimension resources in the constructor; the end margin applies
     * only to checkable headers, and the bottom margin only to the indicator container of a
     * header.
     */
    public int mHeaderMarginEnd = 0;
    public int mHeaderMarginBottom = 0;

    /**
     * Written by bindFavoriteIndicator and read by setCheckable.
     */
    public boolean mIsHeader;

    public ThatTodayYearGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderMarginEnd = getResources().getDimensionPixelOffset(R.dimen.that_year_today_header_favorite_item_margin_end);
        mHeaderMarginBottom = getResources().getDimensionPixelOffset(R.dimen.that_year_today_header_favorite_item_margin_bottom);
    }

    public void bindFavoriteIndicator(boolean isFavorite, boolean isHeaderFavorite) {
        // The base binding runs first, so the adjustments below work on whatever indicator view it
        // has set up.
        super.bindFavoriteIndicator(isFavorite);
        this.mIsHeader = isHeaderFavorite;
        if (mFavoriteIndicator != null && mFavoriteIndicator.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            updateGravityAndMargin(mFavoriteIndicator, isHeaderFavorite, true);
            // The indicator's own background is cleared in both placements.
            mFavoriteIndicator.setBackground(null);
            if (mFavoriteIndicator instanceof FrameLayout && ((FrameLayout) mFavoriteIndicator).getChildCount() > 0) {
                // The child gets the same gravity but no bottom margin, so the header offset is
                // applied once, on the container only.
                updateGravityAndMargin(((FrameLayout) mFavoriteIndicator).getChildAt(0), isHeaderFavorite, false);
            }
        }
    }

    public final void updateGravityAndMargin(View favoriteIndicator, boolean isHeaderFavorite, boolean verticalMargin) {
        if (favoriteIndicator != null && favoriteIndicator.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) favoriteIndicator.getLayoutParams();
            if (isHeaderFavorite) {
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                // For example, for a header the container receives bottomMargin =
                // mHeaderMarginBottom, while its child (verticalMargin false) receives 0.
                if (verticalMargin) {
                    layoutParams.bottomMargin = mHeaderMarginBottom;
                } else {
                    layoutParams.bottomMargin = 0;
                }
            } else {
                layoutParams.gravity = Gravity.END | Gravity.TOP;
                layoutParams.bottomMargin = 0;
            }
            // The params are reassigned so the view picks up the changed gravity and margin.
            favoriteIndicator.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setCheckable(boolean checkable) {
        super.setCheckable(checkable);
        if (mFavoriteIndicator != null) {
            ViewGroup.LayoutParams lp = mFavoriteIndicator.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                // Example: a header item made checkable gets marginEnd = mHeaderMarginEnd; a
                // non-header item, or any item made uncheckable, gets 0.
                if (mIsHeader && checkable) {
                    ((FrameLayout.LayoutParams) lp).setMarginEnd(mHeaderMarginEnd);
                } else {
                    ((FrameLayout.LayoutParams) lp).setMarginEnd(0);
                }
                mFavoriteIndicator.setLayoutParams(lp);
            }
        }
    }

    @Override
    public boolean isSquareItem() {
        return false;
    }
}
