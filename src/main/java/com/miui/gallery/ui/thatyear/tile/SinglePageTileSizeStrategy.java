/*
 * Answers per-view-type layout questions for a tile list shown as a single page: the column count,
 * whether a header shows, its height, the aspect ratio and the tile size. Each answer is computed
 * from the RecyclerView's measured size and, where present, the TileLayoutManager's spacing.
 * Orientation is judged from that measured size, so the results change whenever the view is
 * measured again.
 */
package com.miui.gallery.ui.thatyear.tile;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.TileLayoutManager;

public class SinglePageTileSizeStrategy {
    public final RecyclerView mRecyclerView;

    public SinglePageTileSizeStrategy(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public int getColumnCount(int viewType) {
        if (viewType == 3
                || (viewType == 2 && isLandscape())) {
            return 2;
        } else {
            return 1;
        }
    }

    public boolean getShowHeader(int viewType) {
        if (viewType == 1
                || (viewType == 3 && !isLandscape())
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 1 takes the whole height. Type 3 leaves room for one row of two columns: e.g. 1080x2340
     * with no spacing gives 2340 - 540 = 1800. Other types, or another layout manager, get -1.
     */
    public int getHeaderHeight(int viewType) {
        if (viewType == 1) {
            return mRecyclerView.getMeasuredHeight();
        } else if (viewType == 3) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof TileLayoutManager) {
                float rowSpacing = ((TileLayoutManager) layoutManager).getRowSpacing();
                float colSpacing = ((TileLayoutManager) layoutManager).getColumnSpacing();
                float width = mRecyclerView.getMeasuredWidth();
                float height = mRecyclerView.getMeasuredHeight();
                return (int) (height - rowSpacing - (width - colSpacing) / 2);
            }
        }
        return -1;
    }

    /**
     * In landscape, types 1 and 3 use the full view ratio and type 2 uses half the width less
     * spacing over the height. In portrait, type 2 uses the full width over half the height less
     * spacing. Anything else, or another layout manager, gets 1.
     */
    public float getAspectRatio(int viewType) {
        if (isLandscape()) {
            RecyclerView.LayoutManager layoutManager;
            float colSpacing;
            if (viewType == 3
                    || viewType == 1) {
                return mRecyclerView.getMeasuredWidth() / (float) mRecyclerView.getMeasuredHeight();
            } else if (viewType == 2) {
                layoutManager = mRecyclerView.getLayoutManager();
                if (!(layoutManager instanceof TileLayoutManager)) {
                    return 1.0f;
                }
                colSpacing = ((TileLayoutManager) layoutManager).getColumnSpacing();
            } else {
                return 1.0f;
            }
            return (mRecyclerView.getMeasuredWidth() - colSpacing) / 2
                    / (float) mRecyclerView.getMeasuredHeight();
        } else {
            if (viewType == 2) {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (!(layoutManager instanceof TileLayoutManager)) {
                    return 1.0f;
                }
                float rowSpacing = ((TileLayoutManager) layoutManager).getRowSpacing();
                return mRecyclerView.getMeasuredWidth() / ((mRecyclerView.getMeasuredHeight() - rowSpacing) / 2);
            } else {
                return 1.0f;
            }
        }
    }

    /**
     * A square view counts as portrait.
     */
    public final boolean isLandscape() {
        return mRecyclerView.getMeasuredWidth() > mRecyclerView.getMeasuredHeight();
    }

    /**
     * Only the first tile of a two-column type 3 in landscape is 2 tall; each call returns a new
     * {width, height} array.
     */
    public int[] getTileSize(int position, int columnCount, int viewType) {
        int[] size = new int[2];
        int width, height;
        if (isLandscape()
                && position == 0
                && viewType == 3
                && columnCount == 2) {
            width = 1;
            height = 2;
        } else {
            width = 1;
            height = 1;
        }
        size[0] = width;
        size[1] = height;

        return size;
    }

    /**
     * Accepts any hint up to 3, including zero and negative values.
     */
    public boolean isAvailable(int cardHint) {
        return cardHint <= 3;
    }
}
