/*
 * Long-press drag-to-reorder callback for a list backed by DraggableCardAdapter, with swiping
 * disabled. getMovementFlags decides how each item may be dragged, and onMove reorders the adapter
 * data with adjacent swaps and reports the move. Both methods share mStickyPosition, the last
 * position seen holding an item of view type 2, and onMove rejects any move that would carry an
 * item across it. The last item is pinned in both methods.
 */
package com.miui.gallery.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public class PadItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Starts at 0 and is updated whenever a type-2 item is queried for flags or used as a drop
     * target.
     */
    public int mStickyPosition = 0;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int curPosition = viewHolder.getAdapterPosition();
        // The last item cannot be dragged
        if (curPosition == recyclerView.getAdapter().getItemCount() - 1) {
            // No drag or swipe flags, so the last item cannot be picked up.
            return makeMovementFlags(0, 0);
        }

        int dragFlags;
        // In a grid, type-2 items move only vertically while all others move in four directions;
        // any other layout allows vertical drags only.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            if (recyclerView.getAdapter().getItemViewType(curPosition) == 2) {
                mStickyPosition = curPosition;
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The swipe argument of 0 disables swiping for every item.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        DraggableCardAdapter draggableCardAdapter = (DraggableCardAdapter) recyclerView.getAdapter();
        if (draggableCardAdapter == null || draggableCardAdapter.getData() == null || toPosition < 0 || fromPosition > draggableCardAdapter.getData().size()) {
            return false;
        }
        // Nothing may move from or onto the last slot, so that item stays fixed.
        if (fromPosition == recyclerView.getAdapter().getItemCount() - 1 || toPosition == recyclerView.getAdapter().getItemCount() - 1) {
            return false;
        }

        // A drop onto a type-2 item is refused but records its position, so later moves cannot
        // cross it.
        if (draggableCardAdapter.getItemViewType(toPosition) == 2) {
            mStickyPosition = toPosition;
            return false;
        }

        if (fromPosition < toPosition) {
            // Example: with sticky 3, a move from 1 to 5 is rejected because 1 < 3 < 5.
            if (mStickyPosition != -1 && fromPosition < mStickyPosition && mStickyPosition < toPosition) {
                return false;
            }
            // Adjacent swaps shift the items in between back by one; from 1 to 3, A,B,C,D becomes
            // A,C,D,B.
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(draggableCardAdapter.getData(), i, i + 1);
            }
        } else {
            // A type-2 item moving up by an odd distance has its target lowered by one, but not
            // below 0; for example, 5 to 2 becomes 5 to 1.
            if (draggableCardAdapter.getItemViewType(fromPosition) == 2 && (fromPosition - toPosition) % 2 != 0) {
                if (toPosition > 0) {
                    toPosition = toPosition - 1;
                }
            }
            if (mStickyPosition != -1 && fromPosition > mStickyPosition && mStickyPosition > toPosition) {
                return false;
            }
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(draggableCardAdapter.getData(), i, i - 1);
            }
        }
        // Reports the possibly adjusted target, so the view matches the swapped data.
        draggableCardAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
}
