/*
 * Lays out slots on a grid of unitCount columns. Slot 0 is a header spanning a 2x2 block at the
 * top left, the next slots fill the columns to its right in the first two rows, and the remaining
 * slots fill whole rows below. mapToGridIndex and mapToLayoutIndex convert between slot indices
 * and grid cell indices. The row and first-slot queries are built on these two methods, and the
 * size methods widen only the header.
 */
package com.miui.gallery.ui;

import com.miui.gallery.common.Log;

public class LargeHeaderLayoutStrategy implements RegularLayout.LayoutStrategy {
    @Override
    public int getRowCount(int slotCount, int unitCount) {
        int unregularCount, row;
        unregularCount = slotCount - getUnregularCount(unitCount);
        // At least two rows are always counted for the header block; e.g. slotCount 9, unitCount 4
        // gives 9-5=4 extra slots and 2+(4+3)/4=3 rows.
        row = unregularCount <= 0 ? 2 : (2 + (unregularCount + unitCount - 1) / unitCount);
        return row;
    }

    @Override
    public int mapToGridIndex(int slotIndex, int unitCount) {
        int gridIndex;

        if (slotIndex == 0) { // to the header
            gridIndex = 0;
        } else {
            int infoAreaWidth = unitCount - 2;
            // With exactly two columns nothing fits beside the header, so slot 1 starts at grid
            // cell 4, the first cell of the third row.
            if (infoAreaWidth == 0) { // no columns beside the header
                gridIndex = slotIndex + 4 - 1;
            } else {
                final int unregularCount = getUnregularCount(unitCount);
                if (slotIndex < unregularCount) { // in the area right of the 2x2 header
                    int infoIndex = slotIndex - 1;
                    int infoRow = infoIndex / infoAreaWidth;
                    int infoCol = infoIndex - infoRow * infoAreaWidth;
                    // With unitCount 4, slot 3 has infoIndex 2, which gives row 1, column 0 of the
                    // side area and grid 2+4+0=6.
                    gridIndex = 2 + infoRow * unitCount + infoCol;
                } else {
                    int item = slotIndex - unregularCount;
                    int row = item / unitCount;
                    int col = item - row * unitCount;
                    // With unitCount 4, slot 6 is item 1 below the header, which gives grid
                    // (0+2)*4+1=9.
                    gridIndex = (row + 2) * unitCount + col;
                }
            }
        }

        return gridIndex;
    }

    @Override
    public int mapToLayoutIndex(int gridIndex, int unitCount) {
        int layoutIndex;
        final int infoAreaWidth = unitCount - 2;
        if (infoAreaWidth < 0) {
            Log.d("LargeHeaderLayoutStrategy", "bad unit count, unitCount=" + unitCount + ", HEADER_WIDTH="
                    + HEADER_WIDTH);
            layoutIndex = gridIndex;
        } else if (infoAreaWidth == 0) { // no columns beside the header
            // Grid cells 0 to 3 are all covered by the header, so they clamp to slot 0.
            layoutIndex = Math.max(0, gridIndex - 4 + 1);
        } else if (gridIndex == 0) { // to the header
            layoutIndex = 0;
        } else {
            int gridRow = gridIndex / unitCount;

            if (gridRow < 2) { // in the area right of the 2x2 header
                int gridCol = gridIndex - gridRow * unitCount;
                // Cells in the first two columns belong to the header; with unitCount 4, grid 6
                // gives 1*2+2-2+1=3.
                layoutIndex = gridCol < 2 ? 0 : (gridRow * infoAreaWidth + (gridIndex - gridRow * unitCount)
                        - HEADER_WIDTH + 1);
            } else {
                // With unitCount 4, grid 9 maps to 9-8+5=6, the inverse of the slot-to-grid case.
                layoutIndex = gridIndex - 2 * unitCount + getUnregularCount(unitCount);
            }
        }
        return layoutIndex;
    }

    @Override
    public float getSlotHeight(float srcY, float slotGap, int layoutIndex) {
        if (layoutIndex == 0) {
            // The header spans two cells and the one gap between them; srcY 100 and gap 4 give
            // 204.
            return (srcY + slotGap) * HEADER_WIDTH - slotGap;
        } else {
            return srcY;
        }
    }

    @Override
    public float getSlotWidth(float srcX, float slotGap, int layoutIndex) {
        if (layoutIndex == 0) {
            return (srcX + slotGap) * HEADER_WIDTH - slotGap;
        } else {
            return srcX;
        }
    }

    @Override
    public int getCacheType(int slotIndex) {
        // The header gets its own cache type, distinct from every other slot.
        if (slotIndex == 0) {
            return 4;
        } else {
            return 3;
        }
    }

    @Override
    public int getRowByIndex(int slotIndex, int unitCount) {
        int gridRow = mapToGridIndex(slotIndex, unitCount) / unitCount;
        return gridRow;
    }

    @Override
    public int getFirstSlotOfRow(int row, int unitCount) {
        // Uses the grid cell in column 0 of the row, so rows 0 and 1 both map to the header slot
        // 0.
        return mapToLayoutIndex(row * unitCount, unitCount);
    }

    private static int getUnregularCount(int unitCount) {
        // Counts the header plus the cells to its right: unitCount*2 cells minus the 4 header
        // cells plus 1, which is 5 for unitCount 4.
        return unitCount * HEADER_WIDTH - (HEADER_WIDTH * HEADER_WIDTH) + 1;
    }

    private static final int HEADER_WIDTH = 2;
}
