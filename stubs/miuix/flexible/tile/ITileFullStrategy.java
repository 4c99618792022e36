/*
 * Stand-in for the vendor UI SDK's tile "full" strategy (miuix.flexible.tile), which no registry serves: a
 * hook of TileLayoutManager that may give tiles other sizes than the params getter's, once per rebuild of the
 * layout manager's tile cache.
 */
package miuix.flexible.tile;

public interface ITileFullStrategy {

    /** Before the tiles of itemCount items are placed on columnCount columns. */
    void beforeUpdateTileCache(int columnCount, int itemCount);

    /** After they are placed; true when this strategy resized tiles, so that the layout manager places them again. */
    boolean afterUpdateTileCache(int columnCount, int itemCount);

    /** Whether this strategy gives the tile at position its own size. */
    boolean isResized(int position);

    /** That size, {columns, rows}. */
    int[] getTileSize(int position);
}
