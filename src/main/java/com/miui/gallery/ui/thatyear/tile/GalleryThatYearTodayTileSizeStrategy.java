/*
 * A header (index 0 in its group) spans every column and 3 rows; other items take default sizes,
 * using indexes and counts that leave the header out.
 */
package com.miui.gallery.ui.thatyear.tile;

import com.miui.gallery.ui.thatyear.callback.IGroupInfoGetter;

import miuix.flexible.tile.DefaultTileSizeStrategy;

public class GalleryThatYearTodayTileSizeStrategy {
    public IGroupInfoGetter mGetter;

    public GalleryThatYearTodayTileSizeStrategy(IGroupInfoGetter getter) {
        mGetter = getter;
    }

    public int[] getTileSize(int position, int columnCount) {
        if (mGetter.getPositionInGroup(position) == 0) {
            return new int[]{columnCount, 3};
        } else {
            return DefaultTileSizeStrategy.getTileSize(mGetter.getPositionInGroup(position) - 1, columnCount, mGetter.getGroupSize(position) - 1);
        }
    }
}
