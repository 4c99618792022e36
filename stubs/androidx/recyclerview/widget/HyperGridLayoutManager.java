/*
 * Extends GridLayoutManager. An item decoration added on attach and removed on detach splits the
 * column spacing so that every cell loses the same width, and it puts the row spacing above every
 * row except the first. With no fixed column count, each layout resets the span count from the
 * width: for example, 1000 px wide with spacing 20 and minimum 220 gives (1000 + 20) / 240 = 4
 * columns.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the vendor UI SDK's grid layout manager: AndroidX's GridLayoutManager with spacing
 * between columns and rows (kept by its own item decoration) and, with no fixed column count, as many
 * columns as cells of the minimum cell width fit.
 */
public class HyperGridLayoutManager extends GridLayoutManager {
    private int mColumnCount;
    private int mMinCellWidth;
    private int mColumnSpacing;
    private int mRowSpacing;
    private RecyclerView mRecyclerView;

    private final RecyclerView.ItemDecoration mSpacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (!(view.getLayoutParams() instanceof LayoutParams)) {
                return;
            }
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int spans = getSpanCount();
            int start = Math.max(0, lp.getSpanIndex());
            int end = start + Math.max(1, lp.getSpanSize());
            int left = start * mColumnSpacing / spans;
            int right = mColumnSpacing - end * mColumnSpacing / spans;
            boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            outRect.left = rtl ? right : left;
            outRect.right = rtl ? left : right;
            int position = parent.getChildAdapterPosition(view);
            boolean firstRow = position != RecyclerView.NO_POSITION
                    && getSpanSizeLookup().getSpanGroupIndex(position, spans) == 0;
            outRect.top = firstRow ? 0 : mRowSpacing;
        }
    };

    public HyperGridLayoutManager(Context context, int columnCount) {
        super(context, Math.max(1, columnCount));
        mColumnCount = columnCount;
    }

    /** A fixed number of columns; 0 lets the minimum cell width decide. */
    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
        if (columnCount > 0) {
            setSpanCount(columnCount);
        }
        requestLayout();
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    /** The minimum cell width in pixels (the vendor class keeps it as a float). */
    public float getMinCellWidth() {
        return mMinCellWidth;
    }

    public void setMinCellWidth(int minCellWidth) {
        mMinCellWidth = minCellWidth;
        requestLayout();
    }

    public void setMinCellWidth(float minCellWidth) {
        setMinCellWidth(Math.round(minCellWidth));
    }

    public void setColumnSpacing(int spacing) {
        mColumnSpacing = Math.max(0, spacing);
        invalidateSpacing();
    }

    public void setColumnSpacing(float spacing) {
        setColumnSpacing(Math.round(spacing));
    }

    public int getColumnSpacing() {
        return mColumnSpacing;
    }

    public int getRowSpacing() {
        return mRowSpacing;
    }

    public void setRowSpacing(int spacing) {
        mRowSpacing = Math.max(0, spacing);
        invalidateSpacing();
    }

    public void setRowSpacing(float spacing) {
        setRowSpacing(Math.round(spacing));
    }

    private void invalidateSpacing() {
        if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
            mRecyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        view.removeItemDecoration(mSpacing);
        view.addItemDecoration(mSpacing);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(mSpacing);
        mRecyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (mColumnCount <= 0 && mMinCellWidth > 0 && getWidth() > 0) {
            int space = getWidth() - getPaddingLeft() - getPaddingRight();
            int columns = Math.max(1, (space + mColumnSpacing) / (mMinCellWidth + mColumnSpacing));
            if (columns != getSpanCount()) {
                setSpanCount(columns);
            }
        }
        super.onLayoutChildren(recycler, state);
    }
}
