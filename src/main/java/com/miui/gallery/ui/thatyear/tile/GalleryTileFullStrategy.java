/*
 * Sizes the tiles of a tile grid from the RecyclerView's measured width and height when the
 * content is shorter than the view, instead of using the base class sizes. After each tile cache
 * update, afterUpdateTileCache checks the layout manager's heights; when resizing is needed it
 * clears mSizeData, sets mActive and calls fillResizeData. fillResizeData tries five layouts in a
 * fixed order: two-wide and three-wide grids with header gaps, then plain two-, three- and
 * four-wide grids. If none fits, it gives each tile its own full-width row. mActive makes
 * isResized report true until the next beforeUpdateTileCache clears it.
 */
package com.miui.gallery.ui.thatyear.tile;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.TileLayoutManager;

import miuix.flexible.tile.DefaultTileFullStrategy;

public class GalleryTileFullStrategy extends DefaultTileFullStrategy {
    /**
     * Every size computed here is derived from this view's measured width and height, its layout
     * manager and spanCount.
     */
    public final RecyclerView mRecyclerView;
    /**
     * True while the entries in mSizeData come from fillResizeData rather than the base class; set
     * in afterUpdateTileCache and cleared at the start of every update.
     */
    public boolean mActive = false;

    public GalleryTileFullStrategy(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean isResized(int spanCount) {
        // While the custom sizes are in effect, always report a resize; otherwise defer to the
        // base class's own check.
        if (mActive) {
            return true;
        }
        return super.isResized(spanCount);
    }

    @Override
    public void beforeUpdateTileCache(int spanCount, int tileCount) {
        // Reset before every cache update, so a layout chosen for an earlier list does not stay
        // active once afterUpdateTileCache takes the default path.
        mActive = false;
        super.beforeUpdateTileCache(spanCount, tileCount);
    }

    @Override
    public boolean afterUpdateTileCache(int spanCount, int tileCount) {
        // With one or two tiles nothing is resized here, and unlike the final exit the base class
        // is not asked either.
        if (tileCount < 3) {
            mActive = false;
            return false;
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof TileLayoutManager) {
            int totalHeight = ((TileLayoutManager) layoutManager).getTotalHeight();
            int cacheHeight = ((TileLayoutManager) layoutManager).getTileCacheHeight();
            // Resize when the laid-out content is shorter than the view, or when the cache is one
            // row tall and the tiles do not fill the spans, e.g. 2 tiles with spanCount 4. A
            // layout manager of another type always falls through to the base class.
            if (totalHeight < mRecyclerView.getMeasuredHeight() ||
                    (cacheHeight == 1 && tileCount < spanCount)) {
                // fillResizeData only puts the positions it sizes (header gaps get none), so old
                // entries must go first or they would carry into the new layout.
                mSizeData.clear();
                mActive = true;
                fillResizeData(spanCount, tileCount);
                return true;
            }
        }

        mActive = false;
        return super.afterUpdateTileCache(spanCount, tileCount);
    }

    public int getHeaderHeightMultiple(int spanCount) {
        // 三行高的表头不小于列表高度时，只占两行
        int minHeight = mRecyclerView.getMeasuredWidth() / spanCount * 3;
        // Example: width 1080 with spanCount 4 gives 270 per row and 810 for three rows; a view
        // 2000 tall keeps 3, one 800 tall gets 2.
        if (minHeight >= mRecyclerView.getMeasuredHeight()) {
            return 2;
        }
        return 3;
    }

    /**
     * Turns the view size into a row budget: a tile row is one span wide and square, the header
     * takes headerHeightMultiple rows, and maxRowCount rounds the rest up. For width 1080, height
     * 2000 and spanCount 4: tileHeight 270, header 810, remainHeight 1190, maxRowCount ceil(4.41)
     * = 5, minRowCount 3.
     */
    public final void fillResizeData(int spanCount, int tileCount) {
        int tileHeight = mRecyclerView.getMeasuredWidth() / spanCount;
        int headerHeightMultiple = getHeaderHeightMultiple(spanCount);
        int remainHeight = mRecyclerView.getMeasuredHeight() - tileHeight * headerHeightMultiple;
        int maxRowCount = (int) Math.ceil(remainHeight / (float) tileHeight);
        int minRowCount = (int) Math.ceil(maxRowCount / 2f);

        // Each fill method returns false before writing any entry, so trying them in turn never
        // leaves sizes from a rejected layout; the first one that accepts wins.
        boolean isDone;
        isDone = fillResizeDataByWidth2(spanCount, tileCount, minRowCount);
        if (isDone) {
            return;
        }

        isDone = fillResizeDataByWidth3(spanCount, tileCount, minRowCount);
        if (isDone) {
            return;
        }

        isDone = fillResizeDataSimpleWidth2(spanCount, tileCount, maxRowCount);
        if (isDone) {
            return;
        }

        isDone = fillResizeDataSimpleWidth3(spanCount, tileCount, maxRowCount);
        if (isDone) {
            return;
        }

        isDone = fillResizeDataSimpleWidth4(spanCount, tileCount, maxRowCount);
        if (isDone) {
            return;
        }

        // use single column style
        int height = tileCount < minRowCount ? 3 : 2;
        // Last resort: every tile spans the full width. It is 3 tall when there are fewer tiles
        // than minRowCount and 2 tall otherwise; e.g. minRowCount 3 and 2 tiles gives two tiles of
        // height 3.
        fillResizeDataSingleColumn(spanCount, tileCount, height);
    }

    public final void fillResizeDataSingleColumn(int spanCount, int tileCount, int height) {
        for (int i = 0; i < tileCount; i++) {
            mSizeData.put(i, makeSize(spanCount, height));
        }
    }

    /**
     * Lays tiles out 2 spans wide and 2 tall. columnCount is the number of positions per row:
     * spanCount 4 gives 2, while an odd spanCount 5 gives ceil(2.5) + 1 = 4 because two positions
     * per row are header cells. maxRowCount counts the full rows; the tailTileCount leftover tiles
     * start at tailIndex.
     */
    public final boolean fillResizeDataByWidth2(int spanCount, int tileCount, int minRowCount) {
        boolean isOddColumn = spanCount % 2 != 0;
        int columnCount = (int) Math.ceil(spanCount / 2f);
        if (isOddColumn) {
            columnCount++;
        }
        int maxRowCount = tileCount / columnCount;
        int tailIndex = maxRowCount * columnCount;
        int tailTileCount = tileCount - tailIndex;

        // Rejects when there are too few full rows, unless it is one row short and the tail can
        // stretch over the span at widths 2 to 3 (2 * tail < spanCount <= 3 * tail), or spanCount
        // is 3 with any tail. E.g. spanCount 5, minRowCount 3, 9 tiles: 2 rows with a tail of 1,
        // and 5 > 3, so it is rejected.
        if (maxRowCount < minRowCount &&
                !(maxRowCount == minRowCount - 1
                        && ((spanCount > tailTileCount * 2 && spanCount <= tailTileCount * 3)
                                || (spanCount == 3 && tailTileCount > 0)))) {
            // bad case
            return false;
        }

        // fill the normal tiles
        for (int row = 0; row < maxRowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                int curIndex = row * columnCount + column;
                if (isOddColumn) {
                    // The skipped header positions alternate sides: even rows leave out their last
                    // two, odd rows their first and last. None of them gets a size entry here.
                    if (row % 2 == 0 && (column == columnCount - 2 || column == columnCount - 1)
                            || row % 2 == 1 && (column == 0 || column == columnCount - 1)
                    ) {
                        // the tiles in these position will render as Header
                        continue;
                    }
                }
                mSizeData.put(curIndex, makeSize(2, 2));
            }
        }


        // start of the last elements
        int startIndex;
        // For an odd span the final full row ends in header gaps. There is one when maxRowCount is
        // even (that row is odd-indexed and skips its last column) and two when it is odd, hence
        // tailIndex - 2 or - 3 to reach the last 2x2 tile.
        if (isOddColumn) {
            // the tail index should exclude the tiles which were rendered as header
            if (maxRowCount % 2 == 0) {
                startIndex = tailIndex - 2;
            } else {
                startIndex = tailIndex - 3;
            }
        } else {
            startIndex = tailIndex - 1;
        }

        // A span of 3 has 3 positions per row; each tail tile then takes the full width at height
        // 2.
        if (spanCount == 3) {
            for (int i = 0; i < tailTileCount; i++) {
                mSizeData.put(tailIndex + i, makeSize(spanCount, 2));
            }
            return true;
        }

        // 如果是倒数第二行，且最后一行不足以单独占据一整行
        if (maxRowCount == minRowCount - 1 && spanCount > tailTileCount * 2) {
            // Stretches the tail across the span: the first iWidth tiles get width 3 and the rest
            // 2. E.g. spanCount 5 with a tail of 2: iWidth 1, so widths 3 and 2.
            int iWidth = spanCount - tailTileCount * 2;
            for (int i = 0; i < tailTileCount; i++) {
                mSizeData.put(tailIndex + i, makeSize(2 + (i < iWidth ? 1 : 0), 2));
            }
            return true;
        }

        // 根据最后一行剩余的tile数调整末尾tile的尺寸
        if (tailTileCount == 5) {
            mSizeData.put(startIndex - 1, makeSize(2, 1));
            mSizeData.put(startIndex, makeSize(1, 1));
        } else if (tailTileCount == 4) {
            mSizeData.put(startIndex - 1, makeSize(2, 1));
            mSizeData.put(startIndex, makeSize(2, 1));
        } else if (tailTileCount == 3) {
            mSizeData.put(startIndex, makeSize(1, 1));
        } else if (tailTileCount == 2) {
            mSizeData.put(startIndex, makeSize(1, 1));
            mSizeData.put(startIndex + 1, makeSize(1, 1));
            mSizeData.put(startIndex + 2, makeSize(2, 1));
        } else if (tailTileCount == 1) {
            mSizeData.put(startIndex, makeSize(2, 1));
            mSizeData.put(startIndex + 1, makeSize(2, 1));
        }
        return true;
    }

    /**
     * Same scheme as fillResizeDataByWidth2 with 3-span-wide tiles. spanCount % 3 == 1 adds header
     * positions: span 4 gives ceil(1.33) + 1 = 3 positions per row, while span 5 gives 2 and span
     * 6 gives 2 with no gaps.
     */
    public final boolean fillResizeDataByWidth3(int spanCount, int tileCount, int minRowCount) {
        boolean isOddColumn = spanCount % 3 == 1;
        int columnCount = (int) Math.ceil(spanCount / 3f);
        if (isOddColumn) {
            columnCount++;
        }
        int maxRowCount = tileCount / columnCount;
        int tailIndex = maxRowCount * columnCount;
        int tailTileCount = tileCount - tailIndex;

        // Being one row short is accepted only when tail tiles 3 to 4 wide can cover the span:
        // span 7 with a tail of 2 passes (6 < 7 <= 8), span 7 with a tail of 1 does not.
        if (maxRowCount < minRowCount &&
                !(
                    maxRowCount == minRowCount - 1
                        && spanCount > tailTileCount * 3
                        && spanCount <= tailTileCount * 4
                )
        ) {
            // bad case : 太短的一行只能单独占一行；
            return false;
        }

        // fill the normal tiles
        for (int row = 0; row < maxRowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                int curIndex = row * columnCount + column;
                if (isOddColumn) {
                    if (row % 2 == 0 && (column == columnCount - 2 || column == columnCount - 1)
                            || row % 2 == 1 && (column == 0 || column == columnCount - 1)
                    ) {
                        // the tiles in these position will render as Header
                        continue;
                    }
                }
                // With spanCount % 3 == 2, one tile per row is 2 wide, on the last column of even
                // rows and the first of odd rows: span 5 gives rows of 3 + 2 and 2 + 3.
                if (!isOddColumn && spanCount % 3 == 2) {
                    if (row % 2 == 0 && column == columnCount - 1
                            || row % 2 == 1 && column == 0
                    ) {
                        mSizeData.put(curIndex, makeSize(2, 2));
                        continue;
                    }
                }
                mSizeData.put(curIndex, makeSize(3, 2));
            }
        }


        // start of the last elements
        int startIndex;
        // Same header-gap offsets as in fillResizeDataByWidth2.
        if (isOddColumn) {
            // the tail index should exclude the tiles which were rendered as header
            if (maxRowCount % 2 == 0) {
                startIndex = tailIndex - 2;
            } else {
                startIndex = tailIndex - 3;
            }
        } else {
            startIndex = tailIndex - 1;
        }

        // 如果是倒数第二行，且最后一行不足以单独占据一整行
        if (maxRowCount == minRowCount - 1 && spanCount > tailTileCount * 3) {
            // E.g. spanCount 7 with a tail of 2: iWidth 1, so widths 4 and 3.
            int iWidth = spanCount - tailTileCount * 3;
            for (int i = 0; i < tailTileCount; i++) {
                mSizeData.put(tailIndex + i, makeSize(3 + (i < iWidth ? 1 : 0), 2));
            }
            return true;
        }


        // tailTileCount == 2 || 1 ： 剩两个以下；
        if (spanCount % 3 == 0) {
            if (tailTileCount == 2) {
                mSizeData.put(startIndex - 1, makeSize(2, 2));
                mSizeData.put(startIndex, makeSize(2, 2));
                mSizeData.put(startIndex + 1, makeSize(2, 1));
                mSizeData.put(startIndex + 2, makeSize(2, 1));
                return true;
            } else if (tailTileCount == 1) {
                mSizeData.put(startIndex - 1, makeSize(2, 2));
                mSizeData.put(startIndex, makeSize(2, 2));
                mSizeData.put(startIndex + 1, makeSize(2, 2));
                return true;
            }
        } else if (spanCount % 3 == 1) {
            if (tailTileCount == 2) {
                mSizeData.put(startIndex, makeSize(2, 2));
            } else if (tailTileCount == 1) {
                // 如果前边有两个，则最后是2*2 * 3，否则是2*1 + 2*2；
                int startRowCount = maxRowCount;
                // maxRowCount parity decides the pattern of the final full row, as with the
                // header-gap offsets above.
                if (startRowCount % 2 == 0) {
                    mSizeData.put(startIndex - 1, makeSize(2, 2));
                    mSizeData.put(startIndex, makeSize(2, 2));
                    mSizeData.put(startIndex + 1, makeSize(2, 2));
                } else {
                    mSizeData.put(startIndex, makeSize(2, 2));
                    mSizeData.put(startIndex + 3, makeSize(2, 1));
                }
            }
            return true;
        } else {
            // spanCount %3 == 2;
            if (tailTileCount == 3) {
                mSizeData.put(tailIndex - 1, makeSize(1, 1));
            } else if (tailTileCount == 2) {
                mSizeData.put(startIndex - 1, makeSize(2, 2));
            } else if (tailTileCount == 1) {
                // 最后一行不够
                int start = columnCount * (maxRowCount - 1);
                // start is the first tile of the last full row; it is set to 3 wide, while
                // startIndex and the next position become 2x1.
                mSizeData.put(start, makeSize(3, 2));
                mSizeData.put(startIndex, makeSize(2, 1));
                mSizeData.put(startIndex + 1, makeSize(2, 1));
            }
            return true;
        }

        return true;
    }

    /**
     * 先矮后宽；
     */
    public final boolean fillResizeDataSimpleWidth2(int spanCount, int tileCount, int maxRowCount) {
        // maxRowCount here is the row budget from fillResizeData; half of it, rounded up, is the
        // fewest full rows accepted at height 2. columnCount is spanCount / 2, e.g. 2 for span 5.
        int minRowCount = (int) Math.ceil(maxRowCount / 2f);
        int columnCount = spanCount / 2;
        int realRowCount = tileCount / columnCount;
        int tailIndex = realRowCount * columnCount;
        int tailTileCount = tileCount - tailIndex;

        boolean bigHeight = false;

        // 一行不够放的，如果剩余两个，或者最后一行能够成一行，则占两行
        if (realRowCount < minRowCount
                && (
                    realRowCount != minRowCount - 1
                        || tailTileCount <= 0
                        || (tailTileCount == 1 && tileCount != 3)
                )
        ) {
            // Too short at height 2: retry with tiles 3 tall, which needs only a third of the
            // budget. E.g. a budget of 5 needs 3 rows at height 2 but 2 at height 3. If that also
            // fails, the layout is rejected.
            minRowCount = (int) Math.ceil(maxRowCount / 3f);
            if (realRowCount >= minRowCount
                    || (realRowCount == minRowCount - 1
                            && tailTileCount > 0
                            && (tailTileCount > 1 || tileCount == 3)
                    )
            ) {
                // two page
                bigHeight = true;
            } else {
                return false;
            }
        }

        int height = bigHeight ? 3 : 2;

        for (int row = 0; row < realRowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                int i = row * columnCount + column;

                // Odd spans give one tile per row an extra span, on the last column of even rows
                // and the first of odd rows: span 5 gives rows of 2 + 3 and 3 + 2.
                if (spanCount % 2 == 1
                        && (
                            row % 2 == 0 && column == columnCount - 1
                                || row % 2 == 1 && column == 0
                        )
                ) {
                    mSizeData.put(i, makeSize(3, height));
                } else {
                    mSizeData.put(i, makeSize(2, height));
                }
            }
        }

        // A lone tail tile is paired with a 2-wide, 2-tall tile of the last full row, and both
        // become 2x1. With an odd span and odd realRowCount, that row is even-indexed and its last
        // tile is the 3-wide one, so its first tile is taken instead.
        if (tailTileCount == 1 && tileCount != 3 && height == 2) {
            int startIndex = tailIndex;
            // 选出与最后一个tile配对的tile
            if (spanCount % 2 != 0 && realRowCount % 2 != 0) {
                startIndex -= columnCount;
            } else {
                startIndex -= 1;
            }

            mSizeData.put(startIndex, makeSize(2, 1));
            mSizeData.put(tailIndex, makeSize(2, 1));

        } else if (tailTileCount > 0) {
            // Splits the span among the tail tiles as evenly as possible, giving the extra spans
            // to the first ones: span 5 with a tail of 2 gives 3 and 2.
            int oneWidth = spanCount / tailTileCount;
            int iWidth = spanCount - oneWidth * tailTileCount;
            for (int i = 0; i < tailTileCount; i++) {
                mSizeData.put(tailIndex + i, makeSize(oneWidth + (i < iWidth ? 1 : 0), height));
            }
        }

        return true;
    }

    /**
     * Grid of 3-span-wide tiles that tries heights 2, then 3, then 4. A height is accepted once
     * the full rows reach ceil(maxRowCount / height), or fall one short with a usable tail.
     */
    public final boolean fillResizeDataSimpleWidth3(int spanCount, int tileCount, int maxRowCount) {
        int minRowCount = (int) Math.ceil(maxRowCount / 2f);
        int columnCount = spanCount / 3;
        int realRowCount = tileCount / columnCount;
        int tailIndex = realRowCount * columnCount;
        int tailTileCount = tileCount - tailIndex;

        int height = 0;

        // Spans divisible by 4 are rejected here, so fillResizeData moves on to
        // fillResizeDataSimpleWidth4.
        if (spanCount % 4 == 0) {
            return false;
        }

        // 一行不够放的，如果剩余两个，或者最后一行能够成一行，则占两行
        if (realRowCount < minRowCount
                && (
                    realRowCount != minRowCount - 1
                        || tailTileCount <= 0
                        || tailTileCount == 1
                )
        ) {
            minRowCount = (int) Math.ceil(maxRowCount / 3f);
            if (realRowCount >= minRowCount
                    || (realRowCount == minRowCount - 1
                            && tailTileCount > 0
                            && (tailTileCount > 1 || tileCount == 3)
                    )
            ) {
                // two page
                height = 3;
            } else {
                // Last try at height 4. A one-row shortfall is accepted only when the tail has
                // more than one tile or tileCount is 3. E.g. a budget of 7 needs 4, 3 and 2 full
                // rows at heights 2, 3 and 4.
                int maxHeight = 4;
                minRowCount = (int) Math.ceil(maxRowCount / (float) maxHeight);
                if (realRowCount < minRowCount) {
                    if (realRowCount != minRowCount - 1 || tailTileCount <= 0) {
                        // 放不下
                        return false;
                    } else if (tailTileCount == 1 && tileCount != 3) {
                        // 一个tile自己占了一行，没法用
                        return false;
                    }
                }

                height = maxHeight;
            }
        } else {
            height = 2;
        }

        for (int row = 0; row < realRowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                int i = row * columnCount + column;

                // Spans not divisible by 3 give the remainder to the alternating edge tile: span 7
                // gives rows of 3 + 4 and 4 + 3, and span 5 gives a single 5-wide tile per row.
                if ((row % 2 == 0 && column == columnCount - 1
                            || row % 2 == 1 && column == 0)
                        && spanCount % 3 != 0
                ) {
                    mSizeData.put(i, makeSize(3 + spanCount % 3, height));
                } else {
                    mSizeData.put(i, makeSize(3, height));
                }
            }
        }

        // With span % 3 == 1 the widened edge tile is 4 wide, so it and the lone tail tile become
        // two 2-wide tiles of the same height. realRowCount parity picks that tile: the first of
        // the last full row when that row is odd-indexed, its last otherwise.
        if (tailTileCount == 1 && tileCount != 3 && spanCount % 3 == 1) {
            int startIndex = tailIndex;
            // 如果最后一行是前置预留，说明两个tile都要占一行
            if (realRowCount % 2 == 0) {
                startIndex -= columnCount;
            } else {
                startIndex -= 1;
            }

            mSizeData.put(startIndex, makeSize(2, height));
            mSizeData.put(tailIndex, makeSize(2, height));

        } else if (tailTileCount > 0) {
            // Other tails share the span evenly, as in fillResizeDataSimpleWidth2.
            int oneWidth = spanCount / tailTileCount;
            int iWidth = spanCount - oneWidth * tailTileCount;
            for (int i = 0; i < tailTileCount; i++) {
                mSizeData.put(tailIndex + i, makeSize(oneWidth + (i < iWidth ? 1 : 0), height));
            }
        }

        return true;
    }

    /**
     * Grid of 4-span-wide tiles. They are 3 tall when the full rows reach a third of the budget,
     * or else 4 tall when the rows reach a quarter (or fall one row short with any tail);
     * otherwise the layout is rejected. E.g. a budget of 10 needs 4 rows at height 3 and 3 at
     * height 4.
     */
    public final boolean fillResizeDataSimpleWidth4(int spanCount, int tileCount, int maxRowCount) {
        int minRowCount = (int) Math.ceil(maxRowCount / 3f);
        int columnCount = spanCount / 4;
        int realRowCount = tileCount / columnCount;
        int tailIndex = realRowCount * columnCount;
        int tailTileCount = tileCount - tailIndex;

        int height = 0;


        // 一行不够放的，如果剩余两个，或者最后一行能够成一行，则占两行
        if (realRowCount < minRowCount
                && (
                    realRowCount != minRowCount - 1
                        || tailTileCount <= 0
                        || tailTileCount == 1
                )
        ) {
            int maxHeight = 4;
            int useRowCount = (int) Math.ceil(maxRowCount / (float) maxHeight);
            if (realRowCount >= useRowCount
                    || (realRowCount == useRowCount - 1
                            && tailTileCount > 0
                    )
            ) {
                height = maxHeight;
            } else {
                // 放不下
                return false;
            }
        } else {
            height = 3;
        }

        for (int row = 0; row < realRowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                int i = row * columnCount + column;

                if ((row % 2 == 0 && column == columnCount - 1
                            || row % 2 == 1 && column == 0)
                        && spanCount % 4 != 0
                ) {
                    // The remainder of spanCount / 4 widens one edge tile per row, on alternating
                    // sides: span 6 has one 6-wide tile per row, and span 11 gives rows of 4 + 7
                    // and 7 + 4.
                    mSizeData.put(i, makeSize(4 + spanCount % 4, height));
                } else {
                    mSizeData.put(i, makeSize(4, height));
                }
            }
        }

        // Leftover tiles split the span evenly, the first ones one span wider when it does not
        // divide.
        if (tailTileCount > 0) {
            int oneWidth = spanCount / tailTileCount;
            int iWidth = spanCount - oneWidth * tailTileCount;
            for (int i = 0; i < tailTileCount; i++) {
                mSizeData.put(tailIndex + i, makeSize(oneWidth + (i < iWidth ? 1 : 0), height));
            }
        }
        return true;
    }
}
