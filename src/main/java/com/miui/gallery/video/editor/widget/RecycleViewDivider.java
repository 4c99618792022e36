/*
 * Reserves mDividerSize pixels after each child and paints a filled rectangle of the given colour
 * into that gap. getItemOffsets makes the gap and onDraw fills it; both branch on the same
 * orientation value, so the drawn line always lands in the reserved space.
 */
package com.miui.gallery.video.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given size and colour between the items of a list: orientation 0 lays the items out vertically
 * (a line under each), 1 horizontally (a line right of each).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mDividerSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecycleViewDivider(Context context, int orientation, int dividerSize, int dividerColor) {
        mOrientation = orientation;
        mDividerSize = dividerSize;
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only 1 means horizontal; every other value, not just 0, is treated as vertical.
        if (mOrientation == 1) {
            // Every item gets the gap, the last one included.
            outRect.set(0, 0, mDividerSize, 0);
        } else {
            outRect.set(0, 0, 0, mDividerSize);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so lines are drawn only for rows that are laid out.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == 1) {
                // The line starts past the child's right margin, in the gap that getItemOffsets
                // left, and spans the list's height inside its padding.
                int left = child.getRight() + params.rightMargin;
                canvas.drawRect(left, parent.getPaddingTop(), left + mDividerSize,
                        parent.getHeight() - parent.getPaddingBottom(), mPaint);
            } else {
                // Vertical case: the line sits below the child's bottom margin and spans the width
                // inside the padding.
                int top = child.getBottom() + params.bottomMargin;
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDividerSize, mPaint);
            }
        }
    }
}
