/*
 * Lays slots out as a vertical grid and answers geometry, visibility and hit-test queries for it.
 * setSize and setSlotCount recompute slot size, column count and content length from the
 * SlotView.Spec, then refresh the visible index range for the current scroll offset. Because
 * initLayoutParameters reads mSpec, setSlotSpec must be called before either of them. A
 * LayoutStrategy converts between slot indexes and grid cells, so slot rects, visibility, hit
 * tests and row queries all pass through it. Hit tests turn view coordinates into content
 * coordinates using the scroll offset, the paddings and mTopPadding before dividing by the slot
 * pitch.
 */
package com.miui.gallery.ui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class RegularLayout implements SlotView.Layout {
    /**
     * Length of all rows, plus the optional bottom gap; it excludes mTopPadding, which
     * getContentLength adds.
     */
    private float mContentLength;
    private float mWidth;
    private float mHeight;

    private Rect mPaddings = new Rect();
    private LayoutStrategy mStrategy;
    private SlotView.Spec mSpec;

    private int mSlotCount;
    /**
     * Half-open range [start, end) of slot indexes; both are 0 when the range is empty.
     */
    private int mVisibleStart, mVisibleEnd;
    private int mHorizontalPadding, mVerticalPadding;
    private int mSlotGap;
    private float mSlotHeight;
    private float mSlotWidth;

    /**
     * Columns per row, always at least 1 after initLayoutParameters runs.
     */
    private int mUnitCount;
    protected int mScrollPosition;
    private boolean mNeedBottomGap;

    private PointF mLeftTopPosition = new PointF(0, 0);

    protected float mTopPadding = 0;

    public RegularLayout(LayoutStrategy strategy) {
        setLayoutStrategy(strategy);
    }

    public RegularLayout() {
        this(null);
    }

    public void setTopPadding(float topPadding) {
        mTopPadding = topPadding;
    }

    public float getTopPadding() {
        return mTopPadding;
    }

    public void setLeftTopPosition(float x, float y) {
        mLeftTopPosition.set(x, y);
    }

    public PointF getLeftTopPosition() {
        return mLeftTopPosition;
    }

    @Override
    public void setNeedBottomGap(boolean need) {
        mNeedBottomGap = need;
    }

    @Override
    public void setLayoutStrategy(LayoutStrategy s) {
        // A null strategy falls back to the identity mapping, so mStrategy is never null.
        mStrategy = s == null ? new DefaultLayoutStrategy() : s;
    }

    @Override
    public void setSlotSpec(SlotView.Spec spec) {
        mSpec = spec;
    }

    public int getSlotCount() {
        return mSlotCount;
    }

    /**
     * Returns true only when the relayout changed the paddings. They are copied straight from
     * mSpec, so the result reports a spec change since the last layout.
     */
    public boolean setSlotCount(int slotCount) {
        mSlotCount = slotCount;
        int paddingX = mHorizontalPadding;
        int paddingY = mVerticalPadding;
        initLayoutParameters();
        return paddingX != mHorizontalPadding
                || paddingY != mVerticalPadding;
    }

    public RectF getSlotRect(int index) {
        float slotWidth = getSlotWidth(index);
        float slotHeight = getSlotHeight(index);

        // The size is looked up with the layout index, and row and column come from the grid
        // index. With 4 columns, grid index 9 gives row 2, column 1.
        index = mStrategy.mapToGridIndex(index, mUnitCount);
        int row = index / mUnitCount;
        int col = index - row * mUnitCount;

        // The pitch uses the per-index width. With padding 0, gap 2, width 100 and column 1, x is
        // 102 plus the origin offset.
        float x = mHorizontalPadding + col * (mSlotGap + slotWidth) + mLeftTopPosition.x;
        float y = mVerticalPadding + row * (mSlotGap + slotHeight) + mLeftTopPosition.y + mTopPadding;
        return new RectF(x, y, x + slotWidth, y + slotHeight);
    }

    public float getSlotWidth(int index) {
        return mStrategy.getSlotWidth(mSlotWidth, mSlotGap, index);
    }

    public float getSlotHeight(int index) {
        return mStrategy.getSlotHeight(mSlotHeight, mSlotGap, index);
    }

    public float getContentLength() {
        return mContentLength + mTopPadding;
    }

    public float setContentLength(float length) {
        mContentLength = length;
        return mContentLength;
    }

    float getContentHeight() {
        return mHeight - mPaddings.top - mPaddings.bottom;
    }

    float getContentWidth() {
        return mWidth - mPaddings.left - mPaddings.right;
    }

    private void initLayoutParameters(float majorLength, float minorLength, float majorUnitSize,
                                      float minorUnitSize, int padding) {
        // These are the unit in a page.
        int number = (int) ((mSlotGap + minorLength - padding) / (mSlotGap + minorUnitSize));
        // A slot wider than the view still gets one column, which keeps later divisions by
        // mUnitCount valid.
        if (number == 0) {
            number = 1;
        }
        mUnitCount = number;

        // Entries => Rows.
        number = mStrategy.getRowCount(mSlotCount, mUnitCount);
        // n rows need n-1 gaps. For example, 10 slots in 3 columns make 4 rows, so 4*100 + 3*10 =
        // 430.
        mContentLength = number * majorUnitSize + (number - 1) * mSlotGap;

        if (mNeedBottomGap) {
            mContentLength += mSlotGap;
        }
    }

    private void initLayoutParameters() {
        float width = getContentWidth();
        float height = getContentHeight();

        // A slotWidth other than -1 means the spec fixes the slot sizes. Otherwise slots are
        // square and sized so the spec's row count fills the height.
        if (mSpec.slotWidth != -1) {
            mSlotGap = mSpec.slotGap;
            mSlotWidth = mSpec.slotWidth;
            mSlotHeight = mSpec.slotHeight;
        } else {
            // Width greater than height is treated as landscape.
            int rowCount = (width > height) ? mSpec.rowsLand : mSpec.rowsPort;

            mSlotGap = mSpec.slotGap;
            // Divides the height among the rows minus their gaps, with a floor of 1. For height
            // 1000, gap 10 and 3 rows, this is (1000-20)/3, about 326.7.
            mSlotHeight = Math.max(1f, (height - mSlotGap * (rowCount - 1)) / rowCount);
            mSlotWidth = mSlotHeight;
        }

        mVerticalPadding = mSpec.slotVerticalPadding;
        mHorizontalPadding = mSpec.slotHorizontalPadding;
        // Rows stack along the height, so the width and the slot width decide the column count.
        initLayoutParameters(height, width, mSlotHeight, mSlotWidth, mHorizontalPadding);
        updateVisibleSlotRange();
    }

    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
        initLayoutParameters();
    }

    public float getHeight() {
        return mHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    protected void updateVisibleSlotRange() {
        int position = mScrollPosition;

        // Converts the first row touched by the scroll offset into its first grid index. With
        // scroll 250, pitch 110 and 3 columns, that is row 2, so start is 6.
        int unit = (int) ((position - mPaddings.top) / (mSlotHeight + mSlotGap));
        int start = Math.max(0, mUnitCount * (unit));
        // Adding a row pitch minus 1 before dividing rounds up, so a partly visible bottom row
        // counts; end is an exclusive row boundary.
        unit = (int) ((position + getContentHeight() + mSlotHeight + mSlotGap - 1) / (mSlotHeight + mSlotGap));
        int end = Math.max(0, mUnitCount * (unit));

        start = mStrategy.mapToLayoutIndex(start, mUnitCount);
        // After mapping, end is clamped so it never passes the last slot.
        end = Math.min(mSlotCount, mStrategy.mapToLayoutIndex(end, mUnitCount));

        setVisibleRange(start, end);
    }

    public void setScrollPosition(int position, boolean force) {
        // An unchanged offset skips the recompute unless force is set.
        if (force || mScrollPosition != position) {
            mScrollPosition = position;
            updateVisibleSlotRange();
        }
    }

    protected void setVisibleRange(int start, int end) {
        if (start == mVisibleStart && end == mVisibleEnd)
            return;
        if (start < end) {
            mVisibleStart = start;
            mVisibleEnd = end;
        } else {
            mVisibleStart = mVisibleEnd = 0;
        }
    }

    public int getVisibleStart() {
        return mVisibleStart;
    }

    public int getVisibleEnd() {
        return mVisibleEnd;
    }

    /**
     * A convenience method to know which item is located under the given point
     * {@code (x, y)}
     *
     * @param x The x-coordinate of the point
     * @param y The y-coordinate of the point
     * @return the item-index of this point, -1 if not
     */
    private int getItemIndexInGroup(float x, float y) {
        // Only mTopPadding is removed here; x and y are otherwise taken as grid-relative. A point
        // in a gap belongs to the slot before it.
        y = y - mTopPadding;
        int col = (int) (x / (mSlotWidth + mSlotGap));
        int row = (int) (y / (mSlotHeight + mSlotGap));
        int index = -1;
        if (col >= 0 && col < mUnitCount && row >= 0) {
            index = mUnitCount * row + col;
            index = mStrategy.mapToLayoutIndex(index, mUnitCount);
        }
        return index;
    }

    public int getItemIndexByPosition(float x, float y) {
        int index = getItemIndexInGroup(x, y);
        // Cells past the last slot, such as empty cells in the final row, report -1.
        if (index >= mSlotCount) {
            index = -1;
        }
        return index;
    }

    public int getMaxItemIndexByPosition(float x, float y) {
        int index = getItemIndexInGroup(x, y);
        if (index >= mSlotCount) {
            // Clamps to the last slot instead of -1; a point outside the columns still yields -1.
            index = mSlotCount - 1;
        }
        return index;
    }

    public SlotView.ItemPoint getSlotIndexByPosition(float x, float y) {
        // Moves from view to content coordinates: it adds the scroll offset, then removes the view
        // padding, the spec padding and mTopPadding.
        y = y + mScrollPosition;
        x = x - (mHorizontalPadding + mPaddings.left);
        y = y - (mVerticalPadding + mPaddings.top + mTopPadding);

        int col = (int) (x / (mSlotWidth + mSlotGap));
        int row = (int) (y / (mSlotHeight + mSlotGap));

        // 不在可显示区域里
        if (col < 0 || col >= mUnitCount || row < 0) {
            return SlotView.ItemPoint.INVALID_ITEM_POINT;
        }

        // 不在图片横向区间内
        if (x % (mSlotWidth + mSlotGap) >= mSlotWidth) {
            return SlotView.ItemPoint.INVALID_ITEM_POINT;
        }

        // 不在图片纵向区间内
        if (y % (mSlotHeight + mSlotGap) >= mSlotHeight) {
            return SlotView.ItemPoint.INVALID_ITEM_POINT;
        }

        int index = mUnitCount * row + col;
        index = mStrategy.mapToLayoutIndex(index, mUnitCount);
        // A cell with no slot yields an ItemPoint built from -1, not INVALID_ITEM_POINT.
        if (index >= mSlotCount) {
            index = -1;
        }
        return SlotView.ItemPoint.createByItemIndex(index);
    }

    public int getScrollLimit() {
        // Content beyond the viewport plus the vertical padding, floored at 0 and truncated. For
        // content 1500, height 1000 and padding 8, the limit is 508.
        float limit = mContentLength - getContentHeight() + mVerticalPadding;
        if (limit <= 0) {
            limit = 0;
        }
        return (int) limit;
    }

    public int getCacheType(int index) {
        return mStrategy.getCacheType(index);
    }

    @Override
    public float getRowHeight() {
        // Row pitch: slot height plus one gap.
        return mSlotHeight + mSlotGap;
    }

    @Override
    public int getTotalRow() {
        return mStrategy.getRowCount(mSlotCount, mUnitCount);
    }

    @Override
    public int getRowByIndex(int index) {
        return mStrategy.getRowByIndex(index, mUnitCount);
    }

    @Override
    public int getFirstSlotOfRow(int row) {
        return mStrategy.getFirstSlotOfRow(row, mUnitCount);
    }

    /**
     * The map from slot index to the display position.
     */
    public interface LayoutStrategy {
        public int mapToGridIndex(int src, int unitCount);

        public int mapToLayoutIndex(int src, int unitCount);

        public float getSlotHeight(float slotHeight, float slotGap, int index);

        public float getSlotWidth(float slotWidth, float slotGap, int index);

        public int getRowCount(int slotCount, int mUnitCount);

        public int getCacheType(int index);

        public int getRowByIndex(int index, int unitCount);

        public int getFirstSlotOfRow(int row, int unitCount);
    }

    /*
     * A default layout strategy, the slot index is based on the fixed linear
     * rule, this strategy just do nothing on the map function.
     */
    static class DefaultLayoutStrategy implements LayoutStrategy {

        @Override
        public int mapToGridIndex(int src, int unitCount) {
            return src;
        }

        @Override
        public int mapToLayoutIndex(int src, int unitCount) {
            return src;
        }

        @Override
        public int getRowCount(int slotCount, int colCount) {
            // Ceiling division; 10 slots in 3 columns give 4 rows.
            return (slotCount + colCount - 1) / colCount;
        }

        @Override
        public float getSlotHeight(float slotHeight, float slotGap, int index) {
            return slotHeight;
        }

        @Override
        public float getSlotWidth(float slotWidth, float slotGap, int index) {
            return slotWidth;
        }

        @Override
        public int getCacheType(int index) {
            // Every slot gets the same cache type under this strategy.
            return 3;
        }

        @Override
        public int getRowByIndex(int index, int unitCount) {
            return index / unitCount;
        }

        @Override
        public int getFirstSlotOfRow(int row, int unitCount) {
            return row * unitCount;
        }
    }
}
