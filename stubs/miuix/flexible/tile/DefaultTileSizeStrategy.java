/*
 * Stand-in for the vendor UI SDK's default tile sizes (miuix.flexible.tile), which no registry serves: every
 * tile is one column wide and one row high, so the tiles fill the grid in reading order.
 */
package miuix.flexible.tile;

public class DefaultTileSizeStrategy {

    /** The size {columns, rows} of the tile at position among itemCount tiles on columnCount columns. */
    public static int[] getTileSize(int position, int columnCount, int itemCount) {
        return new int[]{1, 1};
    }
}
