/*
 * Computes per-item offsets for a people grid laid out by a GridLayoutManager, building on the
 * spacing logic of GridItemSpacingDecoration. getItemOffsets finds the first view-type-1 item and
 * treats it as column zero. It then uses one of two layouts: a picker layout after
 * setFromPicker(true), or otherwise an edge-aligned layout that uses mEdgeSpacing. setEdgeSpacing
 * should run before layout so the edge spacing applies. It also pushes the matching item width
 * into a PeopleAlbumAdapter, so cell widths and offsets come from the same formula.
 */
package com.miui.gallery.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.adapter.PeopleAlbumAdapter;
import com.miui.gallery.adapter.PeopleDataFactory;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.widget.recyclerview.GridItemSpacingDecoration;

public class PeopleItemDecoration extends GridItemSpacingDecoration {
    public boolean mHasGroup;
    public boolean mHasPeople;
    public boolean isFromPicker;

    public void setFromPicker(boolean fromPicker) {
        isFromPicker = fromPicker;
    }

    /**
     * Horizontal inset in pixels at the grid's start and end edges; it stays zero until
     * setEdgeSpacing is called.
     */
    public int mEdgeSpacing;

    public PeopleItemDecoration(RecyclerView host, boolean verticalFirst, int horizontalSpacing, int verticalSpacing) {
        super(host, verticalFirst, horizontalSpacing, verticalSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
        int columnCount = gridManager.getSpanCount();
        int adapterCount = adapter.getItemCount();
        // Counts the items before the first view-type-1 item, so columns are measured from that
        // item; if no such item exists, the count ends equal to the item count.
        int startViewItemIndex = 0;
        for (int i = 0; i < adapterCount; i++) {
            if (adapter.getItemViewType(i) == 1) {
                break;
            } else {
                startViewItemIndex++;
            }
        }
        boolean isRtl = ScreenUtils.isRtl(parent.getContext());

        // The picker layout returns early, so the edge-spacing layout below never applies to
        // picker grids.
        if (isFromPicker) {
            if (adapter.getItemViewType(position) == 1) {
                // The base class fills top and bottom first, and only left and right are
                // overwritten afterwards.
                super.getItemOffsets(outRect, view, parent, state);
                // Spreads n+1 gaps over n columns so every cell gets the same total horizontal
                // inset; with spacing 12 and 4 columns, width is 15, left runs 12, 9, 6, 3 and
                // right runs 3, 6, 9, 12.
                int width = getHorizontalSpacing() * (columnCount + 1) / columnCount;
                int fixColumn = (position - startViewItemIndex) % columnCount;
                // In right-to-left layouts the column index is mirrored, so column zero sits on
                // the right.
                if (isRtl) {
                    fixColumn = columnCount - fixColumn - 1;
                }
                int left = (fixColumn * (getHorizontalSpacing() - width) + getHorizontalSpacing());
                outRect.left = (Math.round((left) * 1F));
                outRect.right = (Math.round((width - left) * 1F));

            } else if (adapter.getItemViewType(position) == PeopleDataFactory.VIEW_TYPE_TITLE) {
                if (isRtl) {
                    outRect.set(0, 0, getHorizontalSpacing(), 0);
                } else {
                    outRect.set(getHorizontalSpacing(), 0, 0, 0);
                }
            } else {
                //其他view类型不配间距
                outRect.set(0, 0, 0, 0);
            }
            return;
        }

        if (adapter.getItemViewType(position) == 1) {
            int fixColumn = (position - startViewItemIndex) % columnCount;
            if (isRtl) {
                fixColumn = columnCount - fixColumn - 1;
            }
            // Items in the first row get no top spacing; every later row gets the vertical
            // spacing.
            if (position - startViewItemIndex < gridManager.getSpanCount()) {
                outRect.top = 0;
            } else {
                outRect.top = getVerticalSpacing();
            }
            int normalItemWidth = (parent.getWidth() - 2 * mEdgeSpacing - getHorizontalSpacing() * (columnCount - 1)) / columnCount; /*计算每个人脸条目的宽度(没对齐前的)，去除边距,去除间距*/
            int centerInterval = (parent.getWidth() - normalItemWidth * columnCount) / columnCount;
            // Shifts each column by the difference between its edge-aligned slot and its evenly
            // divided slot; for width 1000, edge 20, spacing 10 and 4 columns, item width is 232,
            // center interval 18 and slot step 242, so left is 20, 12, 4 and -4 across the
            // columns.
            outRect.left = mEdgeSpacing + (normalItemWidth + (parent.getWidth() - 2 * mEdgeSpacing - columnCount * normalItemWidth) / (columnCount - 1)) * fixColumn - fixColumn * (normalItemWidth + centerInterval);
        } else if (adapter.getItemViewType(position) == PeopleDataFactory.VIEW_TYPE_TITLE) {
            // Only a title at position 0 gets the 11dp top margin; every title gets the edge inset
            // on its leading side.
            int titleMarginTop = (int) ScreenUtils.dpToPixel(11);
            if (isRtl) {
                if (position == 0) {
                    outRect.set(0, titleMarginTop, mEdgeSpacing, 0);
                } else {
                    outRect.set(0, 0, mEdgeSpacing, 0);
                }
            } else {
                if (position == 0) {
                    outRect.set(mEdgeSpacing, titleMarginTop, 0, 0);
                } else {
                    outRect.set(mEdgeSpacing, 0, 0, 0);
                }
            }
        } else {
            //其他view类型不配间距
            outRect.set(0, 0, 0, 0);
        }
    }

    public void setHasGroup(boolean hasGroup) {
        mHasGroup = hasGroup;
    }

    public void setHasPeople(boolean hasPeople) {
        mHasPeople = hasPeople;
    }

    public void setEdgeSpacing(int peopleAlbumWidth, int edgeSpacing) {
        mEdgeSpacing = edgeSpacing;
        // When the host RecyclerView is gone or is not laid out by a grid, only the spacing value
        // is stored.
        RecyclerView peopleHost = mHost.get();
        if (peopleHost == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManger = peopleHost.getLayoutManager();
        if (!(layoutManger instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) layoutManger).getSpanCount();
        RecyclerView.Adapter adapter = peopleHost.getAdapter();
        if (adapter instanceof PeopleAlbumAdapter) {
            PeopleAlbumAdapter peopleAlbumAdapter = (PeopleAlbumAdapter) adapter;
            // Uses the same width formula as getItemOffsets so cells and offsets line up; integer
            // division drops the remainder, for example 930 / 4 gives 232.
            int itemWidth = (peopleAlbumWidth - 2 * mEdgeSpacing - getHorizontalSpacing() * (spanCount - 1)) / spanCount;
            peopleAlbumAdapter.setPeopleItemWidth(itemWidth);
            // The adapter is told about the new width and then fully rebound, so every cell picks
            // it up.
            peopleAlbumAdapter.notifyPeopleItemWidthChanged(peopleHost);
            adapter.notifyDataSetChanged();
        }
    }

}
