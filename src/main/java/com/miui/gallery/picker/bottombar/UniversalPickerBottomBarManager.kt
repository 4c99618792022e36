/*
 * Draws the bottom bar from the shared pick: each refresh rebuilds the slot list from the picker's
 * result list in pick order and submits it to the adapter, which diffs it against the last list.
 * The next-step button reads the same picker count and the view model's baseline, so both change
 * together after each pick or removal.
 */
package com.miui.gallery.picker.bottombar

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.miui.gallery.R
import com.miui.gallery.picker.PickerActivity
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.Picker
import com.miui.gallery.ui.PickerBottomBarManager

/**
 * The bottom bar of a plain pick: the picked items in the order they were picked, each with its delete button, and
 * the button that ends the pick once the least count (the view model's baseline) is reached.
 */
open class UniversalPickerBottomBarManager(
    activity: PickerActivity,
    parent: ViewGroup,
    val viewModel: PickViewModel,
    val picker: Picker = PickerActivity.ActivityPicker(activity)
) : PickerBottomBarManager(parent, picker) {

    /**
     * Rows match by the picked item's id; their contents match only when position and item are
     * both equal, so items that shift after a removal are rebound.
     */
    override fun getDiffCallBack(): DiffUtil.ItemCallback<DisplayItem> {
        return object : DiffUtil.ItemCallback<DisplayItem>() {
            override fun areItemsTheSame(oldItem: DisplayItem, newItem: DisplayItem): Boolean =
                oldItem.item?.id == newItem.item?.id

            override fun areContentsTheSame(oldItem: DisplayItem, newItem: DisplayItem): Boolean =
                oldItem.pos == newItem.pos && oldItem.item == newItem.item
        }
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ItemViewHolder(createSlotView(parent))
    }

    override fun refreshStateByPicker(immediate: Boolean) {
        // Null entries are dropped before numbering, so positions run 0..n-1 over the items that
        // remain; with three items the list scrolls to position 2.
        val items = picker.resultList.filterNotNull().mapIndexed { index, item -> DisplayItem(item, index, false) }
        mRecyclerViewAdapter.submitList(items)
        if (items.isNotEmpty()) {
            if (immediate) {
                mRecyclerView.scrollToPosition(items.size - 1)
            } else {
                mRecyclerView.smoothScrollToPosition(items.size - 1)
            }
        }
    }

    override fun configView() {
        mHintText.visibility = View.GONE
        // Each click is checked again with canDone, and -1 ends the pick with no tapped item.
        mNextStepButton.setOnClickListener {
            if (canDone()) {
                picker.done(-1)
            }
        }
        refreshNextStep()
    }

    override fun refreshNextStep() {
        mNextStepButton.text = mContext.getString(R.string.ok)
        mNextStepButton.isEnabled = canDone()
    }

    /**
     * Both checks are needed: with a baseline of 0 an empty pick still stays disabled; with a
     * baseline of 3, two items keep it disabled and three enable it.
     */
    private fun canDone(): Boolean = picker.count() > 0 && picker.count() >= viewModel.mBaseLine

    class ItemViewHolder(itemView: View) : ViewHolder(itemView) {
        override fun bindData(
            displayItem: DisplayItem,
            position: Int,
            picker: Picker,
            removePickItemAction: IRemovePickItemAction
        ) {
            val item = displayItem.item ?: return
            bindImage(item)
            setDeleteButtonVisibility(View.VISIBLE)
            setDeleteListener { removePickItemAction.remove(picker, item) }
        }
    }
}
