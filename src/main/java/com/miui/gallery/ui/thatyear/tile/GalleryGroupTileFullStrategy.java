/*
 * Lays out one group's tiles. When the group has fewer items than columns, the items are stretched
 * to fill one row; otherwise the default strategy sizes them.
 */
package com.miui.gallery.ui.thatyear.tile;

import miuix.flexible.tile.DefaultTileFullStrategy;

public class GalleryGroupTileFullStrategy extends DefaultTileFullStrategy {
    public int mItemCount;

    @Override
    public boolean isResized(int position) {
        // With fewer items than columns every tile is stretched, so each counts as resized.
        if(mItemCount < mColumnCount) {
            return true;
        }
        return super.isResized(position);
    }

    @Override
    public void beforeUpdateTileCache(int columnCount, int itemCount) {
        mColumnCount = columnCount;
        mItemCount = itemCount;
        mSizeData.clear();
        // Returns before dividing, since itemCount is the divisor below.
        if(itemCount == 0) {
            return;
        }
        if(itemCount < columnCount) {
            // Spreads the columns over the items, giving the leftover columns to the first ones: 5
            // columns and 2 items give spans 3 and 2, both 2 rows tall; 4 columns and 3 items give
            // spans 2, 1 and 1, only 1 row tall.
            int basicSpan = columnCount / itemCount;
            int maxRow = Math.min(2, basicSpan);
            maxRow = Math.max(1, maxRow);
            int recountColumn = columnCount - basicSpan * itemCount;
            for(int i = 0; i < itemCount; i ++) {
                int columnSpan = basicSpan;
                if(i < recountColumn) {
                    columnSpan += 1;
                }
                mSizeData.put(i, DefaultTileFullStrategy.makeSize(columnSpan, maxRow));
            }
        } else {
            super.beforeUpdateTileCache(columnCount, itemCount);
        }
    }
}
