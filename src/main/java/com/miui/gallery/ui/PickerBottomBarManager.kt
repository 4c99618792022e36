package com.miui.gallery.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.picker.PickerActivity
import com.miui.gallery.picker.bottombar.IPickBottomBarManager
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.Picker
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.glide.BindImageHelper

/**
 * The picker's bottom bar: a hint, a row of the picked items (each with a delete button) and the next-step button,
 * laid into the bar's parent when the picking activity is created. It follows the pick: each change of the
 * activity's pick refreshes the row ([refreshStateByPicker]) and the button ([refreshNextStep]).
 */
abstract class PickerBottomBarManager(val mParentView: ViewGroup, private val mPicker: Picker) :
    IPickBottomBarManager {
    val mContext: Context = mParentView.context
    lateinit var mRecyclerView: RecyclerView
    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mHintText: TextView
    lateinit var mNextStepButton: TextView
    lateinit var mRecyclerViewAdapter: ListAdapter<DisplayItem, ViewHolder>
    var mScrollRunnable: Runnable? = null

    /** A slot of the row: the item picked in it (null when empty), its position, and whether it takes the next pick. */
    class DisplayItem(val item: BasePickItem?, val pos: Int, val focus: Boolean)

    /** Takes an item out of the pick. */
    fun interface IRemovePickItemAction {
        fun remove(picker: Picker, item: BasePickItem?)
    }

    /** A slot's view: the item's image and the delete button over its corner. */
    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image) ?: ImageView(itemView.context)
        private val deleteView: View? = itemView.findViewById(R.id.delete)

        abstract fun bindData(
            displayItem: DisplayItem,
            position: Int,
            picker: Picker,
            removePickItemAction: IRemovePickItemAction
        )

        fun bindImage(item: BasePickItem) {
            BindImageHelper.bindImage(item.thumbnailPath, item.downloadUri, DownloadType.MICRO, imageView, null)
        }

        fun setBackgroundResource(resId: Int) {
            imageView.setImageDrawable(null)
            imageView.setBackgroundResource(resId)
        }

        fun setDeleteButtonVisibility(visibility: Int) {
            deleteView?.visibility = visibility
        }

        fun setDeleteAreaContentDescription(description: CharSequence) {
            deleteView?.contentDescription = description
        }

        fun setImageViewContentDescription(description: CharSequence) {
            imageView.contentDescription = description
        }

        fun setImageViewListener(listener: () -> Unit) {
            imageView.setOnClickListener { listener() }
        }

        fun setDeleteListener(listener: () -> Unit) {
            deleteView?.setOnClickListener { listener() }
        }
    }

    /** When two slots are the same slot and show the same. */
    abstract fun getDiffCallBack(): DiffUtil.ItemCallback<DisplayItem>

    abstract fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolder

    /** Shows the pick in the row; immediate skips the scroll animation. */
    abstract fun refreshStateByPicker(immediate: Boolean)

    /** Sets up the hint and the button once the bar is laid out. */
    abstract fun configView()

    abstract fun refreshNextStep()

    open fun onConfigurationChanged() {
    }

    /** Removes an item from the pick: the activity's pick drops it, and the bar follows. */
    open fun removePickItem(picker: Picker, item: BasePickItem?) {
        if (item == null) {
            return
        }
        picker.resetData(picker.resultList.filter { it != null && it.id != item.id })
    }

    override fun onCreate(owner: LifecycleOwner) {
        val bar = LinearLayout(mContext).apply { orientation = LinearLayout.VERTICAL }
        mHintText = TextView(mContext).apply { id = R.id.hint_text }
        bar.addView(mHintText)
        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerViewAdapter = object : ListAdapter<DisplayItem, ViewHolder>(getDiffCallBack()) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                this@PickerBottomBarManager.createViewHolder(parent, viewType)

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.bindData(getItem(position), position, mPicker) { picker, item -> removePickItem(picker, item) }
            }
        }
        mRecyclerView = RecyclerView(mContext).apply {
            layoutManager = mLayoutManager
            adapter = mRecyclerViewAdapter
        }
        bar.addView(mRecyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
        mNextStepButton = TextView(mContext).apply {
            id = R.id.next_step
            gravity = Gravity.CENTER
        }
        bar.addView(mNextStepButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
        mParentView.addView(bar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
        configView()
        refreshStateByPicker(true)
        (owner as? PickerActivity)?.viewModel?.mPickData?.observe(owner) {
            refreshStateByPicker(false)
            refreshNextStep()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mScrollRunnable = null
    }

    companion object {
        /** A slot's view when the bar has no layout of its own for it: the image with a delete mark at its corner. */
        fun createSlotView(parent: ViewGroup): View {
            val context = parent.context
            val size = context.resources.getDimensionPixelSize(R.dimen.video_editor_component_image_view_margin) * 6
            val slot = FrameLayout(context)
            slot.addView(ImageView(context).apply {
                id = R.id.image
                scaleType = ImageView.ScaleType.CENTER_CROP
            }, FrameLayout.LayoutParams(size, size))
            slot.addView(TextView(context).apply {
                id = R.id.delete
                text = "\u00d7"
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.DKGRAY)
                gravity = Gravity.CENTER
            }, FrameLayout.LayoutParams(size / 3, size / 3, Gravity.TOP or Gravity.END))
            return slot
        }
    }
}
