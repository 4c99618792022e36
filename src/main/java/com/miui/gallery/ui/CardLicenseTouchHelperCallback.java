/*
 * Controls drag-to-reorder for a RecyclerView backed by CardLicenseDraggableAdapter. A long press
 * starts a vertical drag, swiping is off, and the last item can neither move nor be a drop target.
 * Each onMove step shifts the item within the adapter's data list and notifies the adapter. It
 * also passes the matching positions in the adapter's full list to updateFullList, so both
 * orderings stay in step.
 */
package com.miui.gallery.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseOrderType;
import com.miui.gallery.ui.share.CardLicenseDraggableAdapter;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Collections;

public class CardLicenseTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * 设置可拖动的方向：仅 LinearLayoutManager 支持上下拖动，不支持侧滑
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The last position is fixed, with neither drag nor swipe flags.
        if (viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1) {
            // 最后一项不可拖动
            return makeMovementFlags(0, 0);
        }

        // GridLayoutManager extends LinearLayoutManager, so grids also get up/down dragging; any
        // other manager gets none.
        final int dragFlags = recyclerView.getLayoutManager() instanceof LinearLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;//拖拽
        final int swipeFlags = 0; //侧滑

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 移动过程中移动的 View 和被碰撞 View
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        int fromPosition = srcHolder.getAdapterPosition();//得到当拖拽的viewHolder的position
        int toPosition = targetHolder.getAdapterPosition();//拖拽到目标，得到目标的position
        CardLicenseDraggableAdapter adapter= (CardLicenseDraggableAdapter) recyclerView.getAdapter();

        // Refusing a move from or to the last position keeps every other item from being dropped
        // past it.
        if (adapter != null && adapter.getData() != null && fromPosition != recyclerView.getAdapter().getItemCount() - 1
                && toPosition != recyclerView.getAdapter().getItemCount() - 1) {
            //添加排序
            CardLicenseOrderType fromItem = adapter.getCustomOrderItems().get(fromPosition);
            CardLicenseOrderType toItem = adapter.getCustomOrderItems().get(toPosition);
            // Full-list indexes are looked up from the items before the data is reordered; indexOf
            // gives -1 when an item is missing from the full list.
            int fullFromIndex = adapter.getFullList().indexOf(fromItem);
            DefaultLogger.d("CardLicenseTouchHelperCallback","fullFromIndex is :"+fullFromIndex);
            int fullToIndex = adapter.getFullList().indexOf(toItem);
            DefaultLogger.d("CardLicenseTouchHelperCallback","fullToIndex is :"+fullToIndex);

            // Adjacent swaps shift the dragged item one slot at a time. For example, moving 1 to 3
            // swaps (1,2) then (2,3), so old items 2 and 3 end up at 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(adapter.getData(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(adapter.getData(), i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            adapter.updateFullList(fullFromIndex,fullToIndex);
            return true;
        }
        return false;
    }

    /**
     * Left empty because swiping is disabled in both getMovementFlags and isItemViewSwipeEnabled.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    /**
     * 长按拖拽可用
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
    /**
     * 重写侧滑不可用
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
}
