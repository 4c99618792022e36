package androidx.recyclerview.widget;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import miuix.flexible.tile.ITileFullStrategy;

/**
 * Stand-in for the vendor UI SDK's tile layout manager, which no registry serves: a vertical grid of
 * getColumnCount() columns whose tiles span whole cells ({columns, rows} from the params getter, or from the full
 * strategy for the tiles that it resizes). A cell takes an equal share of the width (less the column spacing) and is
 * getAspectRatio() times less high; each tile goes to the first free place in reading order that holds it.
 */
public class TileLayoutManager extends RecyclerView.LayoutManager {

    /** What the layout manager asks of its page: the tiles, their sizes and the columns. */
    public abstract static class TileLayoutParamsGetter {

        public abstract int getItemCount();

        /** {columns, rows} of the tile at position. */
        public abstract int[] getTileSize(int position);

        public abstract int getColumnCount();

        /** Whether the first tile is a header; none unless the page says so. */
        public boolean isShowHeader() {
            return false;
        }

        /** The header tile's height in px when it is shown; 0 leaves it the height of its cells. */
        public int getHeaderHeight() {
            return 0;
        }

        /** A cell's width over its height; 1 gives square cells. */
        public float getAspectRatio() {
            return 1f;
        }
    }

    private final TileLayoutParamsGetter mParamsGetter;
    private final ITileFullStrategy mFullStrategy;
    private int mColumnSpacing;
    private int mRowSpacing;

    /** The tiles' places in px (top relative to the content's top), by position. */
    private final List<Rect> mTiles = new ArrayList<>();
    private int mCacheRows;
    private int mTotalHeight;
    private int mScrollOffset;

    public TileLayoutManager(TileLayoutParamsGetter paramsGetter) {
        this(paramsGetter, null);
    }

    public TileLayoutManager(ITileFullStrategy fullStrategy, TileLayoutParamsGetter paramsGetter) {
        this(paramsGetter, fullStrategy);
    }

    public TileLayoutManager(TileLayoutParamsGetter paramsGetter, ITileFullStrategy fullStrategy) {
        mParamsGetter = paramsGetter;
        mFullStrategy = fullStrategy;
    }

    public void setColumnSpacing(int columnSpacing) {
        mColumnSpacing = columnSpacing;
        requestLayout();
    }

    public void setRowSpacing(int rowSpacing) {
        mRowSpacing = rowSpacing;
        requestLayout();
    }

    public int getColumnSpacing() {
        return mColumnSpacing;
    }

    public int getRowSpacing() {
        return mRowSpacing;
    }

    /** The height of all tiles, in px. */
    public int getTotalHeight() {
        return mTotalHeight;
    }

    /** How many rows of cells the tiles take. */
    public int getTileCacheHeight() {
        return mCacheRows;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateTileCache(state.getItemCount());
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScroll()));
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(mScrollOffset + dy, maxScroll()));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < mTiles.size()) {
            mScrollOffset = mTiles.get(position).top;
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mTotalHeight;
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxScroll() {
        return Math.max(0, mTotalHeight - visibleHeight());
    }

    private void updateTileCache(int itemCount) {
        int columns = Math.max(1, mParamsGetter.getColumnCount());
        if (mFullStrategy != null) {
            mFullStrategy.beforeUpdateTileCache(columns, itemCount);
        }
        place(columns, itemCount);
        if (mFullStrategy != null && mFullStrategy.afterUpdateTileCache(columns, itemCount)) {
            place(columns, itemCount);
        }
    }

    private void place(int columns, int itemCount) {
        mTiles.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cellWidth = Math.max(0f, (width - mColumnSpacing * (columns - 1)) / (float) columns);
        float aspectRatio = mParamsGetter.getAspectRatio();
        float cellHeight = aspectRatio > 0 ? cellWidth / aspectRatio : cellWidth;
        List<boolean[]> taken = new ArrayList<>();
        int rows = 0;
        for (int position = 0; position < itemCount; position++) {
            int[] size = mFullStrategy != null && mFullStrategy.isResized(position)
                    ? mFullStrategy.getTileSize(position) : mParamsGetter.getTileSize(position);
            int w = size == null ? 1 : Math.max(1, Math.min(columns, size[0]));
            int h = size == null ? 1 : Math.max(1, size[1]);
            int row = 0;
            int column = 0;
            search:
            for (row = 0; ; row++) {
                for (column = 0; column + w <= columns; column++) {
                    if (isFree(taken, row, column, w, h, columns)) {
                        break search;
                    }
                }
            }
            for (int r = row; r < row + h; r++) {
                while (taken.size() <= r) {
                    taken.add(new boolean[columns]);
                }
                for (int c = column; c < column + w; c++) {
                    taken.get(r)[c] = true;
                }
            }
            rows = Math.max(rows, row + h);
            int left = getPaddingLeft() + Math.round(column * (cellWidth + mColumnSpacing));
            int top = Math.round(row * (cellHeight + mRowSpacing));
            int right = left + Math.round(w * cellWidth + (w - 1) * mColumnSpacing);
            int bottom = top + Math.round(h * cellHeight + (h - 1) * mRowSpacing);
            mTiles.add(new Rect(left, top, right, bottom));
        }
        mCacheRows = rows;
        mTotalHeight = rows == 0 ? 0 : Math.round(rows * cellHeight + (rows - 1) * mRowSpacing);
        if (itemCount > 0 && mParamsGetter.isShowHeader() && mParamsGetter.getHeaderHeight() > 0) {
            // The header keeps its own height; the tiles under it move by the difference.
            Rect header = mTiles.get(0);
            int shift = mParamsGetter.getHeaderHeight() - header.height();
            for (int i = 1; i < mTiles.size(); i++) {
                if (mTiles.get(i).top >= header.bottom) {
                    mTiles.get(i).offset(0, shift);
                }
            }
            header.bottom = header.top + mParamsGetter.getHeaderHeight();
            mTotalHeight += shift;
        }
    }

    private static boolean isFree(List<boolean[]> taken, int row, int column, int w, int h, int columns) {
        for (int r = row; r < row + h && r < taken.size(); r++) {
            for (int c = column; c < column + w && c < columns; c++) {
                if (taken.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int top = mScrollOffset;
        int bottom = mScrollOffset + visibleHeight();
        for (int position = 0; position < mTiles.size(); position++) {
            Rect tile = mTiles.get(position);
            if (tile.bottom < top || tile.top > bottom) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(tile.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(tile.height(), View.MeasureSpec.EXACTLY));
            int y = getPaddingTop() + tile.top - mScrollOffset;
            layoutDecorated(child, tile.left, y, tile.right, y + tile.height());
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }
}
