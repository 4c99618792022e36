/*
 * Stand-in for the vendor UI SDK's default tile "full" strategy (miuix.flexible.tile), which no registry
 * serves: it keeps the sizes that it (or a subclass) puts in mSizeData, by position, for the current column
 * count; of itself it resizes no tile.
 */
package miuix.flexible.tile;

import android.util.SparseArray;

public class DefaultTileFullStrategy implements ITileFullStrategy {

    /** The resized tiles: position -> {columns, rows}. */
    protected final SparseArray<int[]> mSizeData = new SparseArray<>();

    protected int mColumnCount;

    public static int[] makeSize(int columns, int rows) {
        return new int[]{columns, rows};
    }

    @Override
    public void beforeUpdateTileCache(int columnCount, int itemCount) {
        mColumnCount = columnCount;
        mSizeData.clear();
    }

    @Override
    public boolean afterUpdateTileCache(int columnCount, int itemCount) {
        return false;
    }

    @Override
    public boolean isResized(int position) {
        return mSizeData.get(position) != null;
    }

    @Override
    public int[] getTileSize(int position) {
        return mSizeData.get(position);
    }
}
