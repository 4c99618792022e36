package com.miui.itemdrag.pinned;

/**
 * Stand-in for the vendor item-drag library's swap listener of the pinned page: told when the dragged item
 * swapped places with another, when the drag that swapped ended and when the finger went up or the drag was
 * cancelled.
 */
public interface PinnedOnSwapItemListener {
    void onSwapItem();

    void onSwapItemFinish();

    void actionUpOrCancel();
}
