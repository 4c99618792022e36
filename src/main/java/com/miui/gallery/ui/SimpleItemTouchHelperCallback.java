/*
 * Provides drag-to-reorder for a RecyclerView whose adapter is a DraggableCardAdapter. A long
 * press starts a drag, swiping is turned off, and the adapter's last item is pinned in place.
 * getMovementFlags allows four drag directions in grids and two in lists. onMove shifts the
 * adapter's data list one step at a time and then reports the move.
 */
package com.miui.gallery.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //最后一个Item不允许拖动和滑动
        if (viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1) {
            return makeMovementFlags(0, 0);
        }

        int dragFlags;
        int swipeFlags = 0;
        //拖拽的方向：网格视图可以上下左右四个方向拖动，线性视图只能上下两个方向拖动，swipeFlag可以根据情况设置
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else{
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // The cast throws if the adapter is some other type. A null adapter or null data rejects
        // the move.
        DraggableCardAdapter myAdapter = (DraggableCardAdapter) recyclerView.getAdapter();
        if(myAdapter == null || myAdapter.getData() == null){
            return false;
        }
        // Also refuses a drop onto the last position, so nothing is placed past the pinned item.
        if (fromPosition == recyclerView.getAdapter().getItemCount() - 1 || toPosition == recyclerView.getAdapter().getItemCount() -1) {
            return false;
        }
        // Adjacent swaps rotate the range instead of swapping its two ends. For example, moving
        // position 1 to 3 in [A,B,C,D,E] swaps 1 with 2 and then 2 with 3, giving [A,C,D,B,E].
        // This matches what notifyItemMoved reports.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(myAdapter.getData(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(myAdapter.getData(), i, i - 1);
            }
        }
        //注意是由notifyItemMoved方法管理Item的移动，而不是notifyDataSetChanged方法。
        myAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

}
