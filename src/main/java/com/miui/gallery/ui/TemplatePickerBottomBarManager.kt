/*
 * Bottom bar for a VideoEditorPicker that shows one slot for each entry in the picker's result
 * list, with a time limit taken from its limit list. refreshStateByPicker turns the result list
 * into DisplayItems, submits them to the adapter and posts a scroll that centers the slot at
 * picker.currentPos. onConfigurationChanged posts the same scroll without animation and keeps only
 * the newest runnable in mScrollRunnable, which onDestroy cancels. The next-step button finishes
 * the picker only once it is full; otherwise it just records the click.
 */
package com.miui.gallery.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.picker.PickerActivity.VideoEditorPicker
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.Picker
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.glide.BindImageHelper

import java.math.RoundingMode
import java.text.DecimalFormat

class TemplatePickerBottomBarManager(parentView: ViewGroup, val picker: VideoEditorPicker): PickerBottomBarManager(parentView, picker) {
    val mDecelerateInterpolator by lazy {
        DecelerateInterpolator()
    }
    /**
     * Listener of the smooth scroll still in flight. A later scrollToDest removes it so the old
     * scroll cannot re-center on a stale target.
     */
    private var mPendingScrollListener: RecyclerView.OnScrollListener? = null
    override fun getDiffCallBack(): DiffUtil.ItemCallback<DisplayItem> {
        return object : DiffUtil.ItemCallback<DisplayItem>() {
            /**
             * Identity and content use the same test on pos, focus and item. Any change to these
             * is therefore applied as a remove plus an insert, not as a content update.
             */
            override fun areItemsTheSame(oldItem: DisplayItem, newItem: DisplayItem): Boolean {
                return oldItem.pos == newItem.pos && oldItem.focus == newItem.focus && oldItem.item == newItem.item
            }

            override fun areContentsTheSame(oldItem: DisplayItem, newItem: DisplayItem): Boolean {
                return oldItem.pos == newItem.pos && oldItem.focus == newItem.focus && oldItem.item == newItem.item
            }
        }
    }

    /**
     * Centers the slot at targetPos horizontally. Negative positions are ignored.
     */
    fun scrollToDest(targetPos: Int, smooth: Boolean) {
        if (targetPos < 0) {
            return
        }
        mPendingScrollListener?.let { mRecyclerView.removeOnScrollListener(it) }
        mPendingScrollListener = null

        val margin = mContext.resources.getDimensionPixelSize(R.dimen.video_editor_component_image_view_margin)
        val first = mLayoutManager.findFirstVisibleItemPosition()
        val last = mLayoutManager.findLastVisibleItemPosition()
        if (targetPos in first..last) {
            val child = mLayoutManager.findViewByPosition(targetPos) ?: return
            // Offset between the slot's center, leaving out its trailing margin, and the middle of
            // the list. For example, with width 1000, left 700, child width 200 and margin 20: 700
            // - 500 + 90 = 290. Scrolling by that moves left to 410, so the 180 px content spans
            // 410–590 and is centered on 500.
            val offset = child.left - mRecyclerView.width / 2 + (child.width - margin) / 2
            if (smooth) {
                mRecyclerView.smoothScrollBy(offset, 0, mDecelerateInterpolator)
            } else {
                mRecyclerView.scrollBy(offset, 0)
            }
        } else {
            // smoothScrollToPosition only brings the target into view. The listener then
            // re-centers it once scrolling goes idle.
            if (smooth) {
                val scrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Removed once the scroll settles, whether or not the target is visible.
                            mRecyclerView.removeOnScrollListener(this)
                            // Clears the field only if no newer scrollToDest has replaced this
                            // listener.
                            if (mPendingScrollListener === this) {
                                mPendingScrollListener = null
                            }
                            val first = mLayoutManager.findFirstVisibleItemPosition()
                            val last = mLayoutManager.findLastVisibleItemPosition()
                            if (targetPos in first..last) {
                                val child = mLayoutManager.findViewByPosition(targetPos) ?: return
                                // Same offset formula as the visible case, applied without
                                // animation.
                                mRecyclerView.scrollBy(child.left - mRecyclerView.width / 2 + (child.width - margin) / 2, 0)
                            }
                        }
                    }
                }
                mRecyclerView.addOnScrollListener(scrollListener)
                mPendingScrollListener = scrollListener
                mRecyclerView.smoothScrollToPosition(targetPos)
            } else {
                // The target has no view yet, so the first visible child's width is used as the
                // slot width. If nothing is visible, for example an empty list, the method returns
                // without scrolling.
                val child = mLayoutManager.findViewByPosition(first) ?: return
                // The offset puts the target's left edge at width/2 - (slotWidth - margin)/2,
                // which centers its content.
                mLayoutManager.scrollToPositionWithOffset(targetPos, mRecyclerView.width / 2 - (child.width - margin) / 2)
            }
        }
    }

    override fun onConfigurationChanged() {
        // Cancels a scroll posted by an earlier change, so repeated configuration changes leave
        // only one scroll pending.
        mScrollRunnable?.let { ThreadManager.getMainHandler().removeCallbacks(it) }
        // Posted rather than run directly, so the scroll happens after the current main-thread
        // work.
        val runnable = Runnable {
            scrollToDest(picker.currentPos, false)
        }
        ThreadManager.getMainHandler().post(runnable)
        mScrollRunnable = runnable
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Drops a pending scroll so it cannot touch the list after destroy.
        mScrollRunnable?.let {
            ThreadManager.getMainHandler().removeCallbacks(it)
        }
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.video_editor_component_item_view, parent, false)
        return TemplateViewHolder(view)
    }

    /**
     * When immediate is true, the follow-up scroll is not animated.
     */
    override fun refreshStateByPicker(immediate: Boolean) {
        val tempList = ArrayList<DisplayItem>()
        // Builds one DisplayItem for each result index. Only an empty slot at currentPos is
        // focused; filled slots are never focused.
        for (index in 0 until picker.resultList.size) {
            val item = picker.resultList[index] as BasePickItem?
            if (item != null) {
                tempList.add(DisplayItem(item, index, false))
            } else {
                if (index == picker.currentPos) {
                    tempList.add(DisplayItem(null, index, true))
                } else {
                    tempList.add(DisplayItem(null, index, false))
                }
            }
        }

        val action = {
            scrollToDest(picker.currentPos, !immediate)
        }
        mRecyclerViewAdapter.submitList(tempList)
        // Scrolling is posted after submitList instead of being called inline.
        ThreadManager.getMainHandler().post(action)
    }



    override fun configView() {
       // With no item animator, the remove and insert pairs produced by the diff callback appear
       // at once.
       mRecyclerView.itemAnimator = null
        mHintText.text = mContext.resources.getQuantityString(R.plurals.video_editor_component_hint_text, picker.capacity(), picker.capacity())
        // The button stays clickable at all times. picker.done(-1) runs only when the picker is
        // full.
        mNextStepButton.setOnClickListener {
            if(picker.isFull){
                TrackController.trackClick("403.25.3.1.32381")
                picker.done(-1)
            }else{
                TrackController.trackClick("403.25.3.1.32380")
            }
        }
        refreshNextStep()
    }

    /**
     * The label shows count and capacity, for example "3/5". When not full, the content
     * description names the remaining count: capacity 5 and count 3 gives 2.
     */
    override fun refreshNextStep() {
        mNextStepButton.text = mContext.getString(R.string.video_editor_component_next_step, picker.count(), picker.capacity())
        if(picker.isFull){
            mNextStepButton.setBackgroundResource(R.drawable.video_editor_component_btn_bg_enabled)
            mNextStepButton.setTextColor(mContext.getColor(R.color.video_editor_component_hint_text_enable_color))
            mNextStepButton.contentDescription = mContext.getString(R.string.video_editor_component_next_step_enabled_content_description)
        }else{
            mNextStepButton.setBackgroundResource(R.drawable.video_editor_component_btn_bg_disabled)
            mNextStepButton.setTextColor(mContext.getColor(R.color.video_editor_component_hint_text_disable_color))
            val remainCount = picker.capacity() - picker.count()
            mNextStepButton.contentDescription = mContext.resources.getQuantityString(R.plurals.video_editor_component_next_step_disabled_content_description,remainCount, remainCount)
        }
    }

    companion object {
        /**
         * Formats seconds with at most one decimal and rounds up away from zero. For example, 1500
         * ms gives "1.5", 1234 ms gives "1.3" and 2000 ms gives "2".
         */
        val mDecimalFormat = DecimalFormat("#.#").apply {
            roundingMode = RoundingMode.UP
        }
    }


    class TemplateViewHolder(itemView: View) : ViewHolder(itemView) {
        val mTimeLimit: TextView = itemView.findViewById<TextView>(R.id.time_limit)!!
        val mContext = itemView.context

        fun setTimeLimitShadow(enable: Boolean) {
            if (enable) {
                mTimeLimit.setShadowLayer(0.1f, 0f, 2f, mContext.getColor(R.color.video_editor_component_time_limit_text_shadow_color))
            } else {
                mTimeLimit.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
            }
        }

        fun setTimeLimitColor(color: Int) {
            mTimeLimit.setTextColor(color)
        }

        fun setTimeLimitText(text: CharSequence) {
            // Adds a seconds suffix to the formatted limit.
            mTimeLimit.text = "${text}s"
        }

        override fun bindData(
            displayItem: DisplayItem,
            position: Int,
            picker: Picker,
            removePickItemAction: IRemovePickItemAction
        ) {
            val item = displayItem.item
            val templatePicker = picker as VideoEditorPicker
            // The limit list is indexed by adapter position, so it needs at least as many entries
            // as the result list.
            val limitTime = templatePicker.getLimitList()[position]
            val timeStr = mDecimalFormat.format(limitTime * 1.0 / 1000)
            setTimeLimitText(timeStr)
            // A filled slot shows its image and a delete button, and its image is not clickable.
            if (item != null) {
                bindImage(item)
                setTimeLimitColor(mContext.getColor(R.color.video_editor_component_time_limit_text_selected_color))
                setDeleteAreaContentDescription(mContext.getString(R.string.video_editor_component_delete_btn_content_description, position + 1))
                setImageViewContentDescription(mContext.getString(R.string.video_editor_component_picked_imageview_content_description, position + 1))
                setDeleteButtonVisibility(View.VISIBLE)
                setTimeLimitShadow(true)
                imageView.isClickable = false
            } else {
                // An empty slot cancels any pending image load and shows a border, which is
                // highlighted when the slot is focused.
                BindImageHelper.cancel(imageView)
                setBackgroundResource(if (displayItem.focus) R.drawable.video_editor_component_item_selected_border else R.drawable.video_editor_component_item_border)
                setTimeLimitColor(mContext.getColor(R.color.video_editor_component_time_limit_text_unselected_color))
                setDeleteAreaContentDescription(mContext.getString(R.string.video_editor_component_delete_btn_content_description, position + 1))
                // Plural quantity 1 is used only when the limit is exactly 1000 ms; every other
                // limit uses quantity 2.
                setImageViewContentDescription(mContext.resources.getQuantityString(R.plurals.video_editor_component_imageview_content_description, if(limitTime==1000) 1 else 2, position + 1, timeStr))
                setDeleteButtonVisibility(View.INVISIBLE)
                // Empty slots get a shadow only in night mode, while filled slots always get one.
                setTimeLimitShadow(MiscUtil.isNightMode(mContext))
                imageView.isClickable = true
                // Tapping an empty slot makes it the picker's current position.
                setImageViewListener{
                    (picker as VideoEditorPicker).currentPos = position
                }
            }
            // Set for both kinds of slot, so remove may receive a null item. On empty slots the
            // button is invisible.
            setDeleteListener {
                TrackController.trackClick("403.25.3.1.32379")
                removePickItemAction.remove(picker, item)
            }
        }
    }
}
