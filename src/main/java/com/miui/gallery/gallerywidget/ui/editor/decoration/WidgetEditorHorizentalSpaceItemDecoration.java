/*
 * Gives each item of a horizontal RecyclerView its left and right spacing, taking the sizes from
 * three dimension resource ids held by the decoration. getItemOffsets picks one of four cases by
 * the item's layout position and the item count. The only item gets the start and end sizes, the
 * first item gets the start size plus the common gap, and the last item gets only the end size.
 * Every other item gets only the common gap on its trailing side. In right-to-left layouts the
 * start side maps to right and the end side to left.
 */
package com.miui.gallery.gallerywidget.ui.editor.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class WidgetEditorHorizentalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * These are dimension resource ids, not pixels. They are resolved through the item view's
     * Resources on every offset query, so values from a new configuration are read at the next
     * layout.
     */
    public final int startItemDecorationSizeResId;

    public final int endItemDecorationSizeResId;

    public final int commonItemDecorationSizeResId;

    /**
     * Uses one resource for both outer edges, giving symmetric padding at the start and end of the
     * list.
     */
    public WidgetEditorHorizentalSpaceItemDecoration(int startAndEndDecorationSizeResId, int commonItemDecorationSizeResId) {
        this.startItemDecorationSizeResId = startAndEndDecorationSizeResId;
        this.endItemDecorationSizeResId = startAndEndDecorationSizeResId;
        this.commonItemDecorationSizeResId = commonItemDecorationSizeResId;
    }

    public WidgetEditorHorizentalSpaceItemDecoration(int startItemDecorationSizeResId, int endItemDecorationSizeResId, int commonItemDecorationSizeResId) {
        this.startItemDecorationSizeResId = startItemDecorationSizeResId;
        this.endItemDecorationSizeResId = endItemDecorationSizeResId;
        this.commonItemDecorationSizeResId = commonItemDecorationSizeResId;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The layout position is compared with the item count from State, not with the number of
        // attached children.
        int position = parent.getChildLayoutPosition(view);
        //是否为从右到左
        boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        //RecyclerView只有一个Item时特殊处理
        if (state.getItemCount() == 1) {
            if (isRtl) {
                outRect.right = view.getResources().getDimensionPixelSize(this.startItemDecorationSizeResId);
                outRect.left = view.getResources().getDimensionPixelSize(this.endItemDecorationSizeResId);
            } else {
                outRect.left = view.getResources().getDimensionPixelSize(this.startItemDecorationSizeResId);
                outRect.right = view.getResources().getDimensionPixelSize(this.endItemDecorationSizeResId);
            }
        } else if (position == 0) {
            //头部边距赋值，从左到右的start位于left，从右到左的start位于right
            if (isRtl) {
                outRect.right = view.getResources().getDimensionPixelSize(this.startItemDecorationSizeResId);
                outRect.left = view.getResources().getDimensionPixelSize(this.commonItemDecorationSizeResId);
            } else {
                outRect.left = view.getResources().getDimensionPixelSize(this.startItemDecorationSizeResId);
                outRect.right = view.getResources().getDimensionPixelSize(this.commonItemDecorationSizeResId);
            }
        } else if (position == state.getItemCount() - 1) {
            //尾部边距赋值，从左到右的end位于right，从右到左的end位于left
            if (isRtl) {
                // The last item adds no leading gap because the previous item's trailing common
                // gap already separates them.
                outRect.right = 0;
                outRect.left = view.getResources().getDimensionPixelSize(this.endItemDecorationSizeResId);
            } else {
                outRect.left = 0;
                outRect.right = view.getResources().getDimensionPixelSize(this.endItemDecorationSizeResId);
            }
        } else {
            //非头尾部边距赋值
            if (isRtl) {
                outRect.right = 0;
                outRect.left = view.getResources().getDimensionPixelSize(this.commonItemDecorationSizeResId);
            } else {
                outRect.left = 0;
                outRect.right = view.getResources().getDimensionPixelSize(this.commonItemDecorationSizeResId);
            }
        }
    }
}
