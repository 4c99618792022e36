package com.miui.gallery.widget.recyclerview;

/**
 * Maps a fast-scroll drag onto a data position and supplies the capsule content for a position.
 */
public interface FastScrollerCapsuleCalculator {

    FastScrollerCapsuleContentProvider getCapsuleContent(int checkPositon);

    /**
     * Returns the position from the data set
     * that should be displayed for the current scroll offset.
     *
     * @param startPosition Starting position of Indicator.
     * @param rangeSize Maximum range of positions (in terms of pixels).
     * @param dragDistance Distance of how far with over 0 to {@code rangeSize} goes. The value of current RecyclerView scrolling offset.
     * @param totalItemCount Number of items.
     **/
    int getDataPositionByDrag(int startPosition, int rangeSize, float dragDistance, int totalItemCount);
}
