/*
 * Shows the frames of a burst from a BaseDataSet as RecyclerView thumbnails, each with a selection
 * mark. The owner supplies data through changeDataSet, the selected positions through
 * setSelectedSet, and a click callback. Clicks are throttled and report the holder's current
 * adapter position. A full bind loads the image and the mark. A bind with a Boolean payload only
 * switches the mark and refreshes the accessibility text.
 */
package com.miui.gallery.ui.burst.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.R
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.load.GalleryOptions
import com.miui.gallery.model.BaseDataItem
import com.miui.gallery.model.BaseDataSet
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.widget.recyclerview.BaseViewHolder

class BurstPreviewAdapter : RecyclerView.Adapter<BurstPreviewAdapter.BurstPreviewViewHolder>() {

    /**
     * Shared base options; with autoClone, later changes yield copies rather than altering this
     * instance between binds.
     */
    private val displayOptions = GlideOptions.microThumbOf().autoClone().centerCrop()

    /**
     * Captured in onCreateViewHolder, so getContentDescription returns null until a holder has
     * been created.
     */
    private var context: Context? = null
    private var selectedSet: Set<Int> = emptySet()
    private var dataSet: BaseDataSet? = null
    private var itemClickCallback: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BurstPreviewViewHolder {
        this.context = parent.context
        val view =
            LayoutInflater.from(context)
                .inflate(
                    R.layout.burst_preview_item,
                    parent,
                    false
                )
        val holder = BurstPreviewViewHolder(view)
        holder.itemView.throttleClick {
            val position = holder.bindingAdapterPosition
            // The position is NO_POSITION when the item was removed while the click was pending;
            // such clicks are dropped.
            if (position != RecyclerView.NO_POSITION) {
                itemClickCallback?.invoke(position)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return dataSet?.count ?: 0
    }

    override fun onBindViewHolder(holder: BurstPreviewViewHolder, position: Int) {
        val dataSet = dataSet ?: return
        val item = dataSet.getItem(null, position)
        val key = item.key
        val path =
            item.originalPath ?: (item.thumnailPath ?: item.microPath)
        // Only synced items get a cloud download URI.
        val uri = if (item.isSynced) CloudUriAdapter.getDownloadUri(key) else null
        var options: GlideOptions = displayOptions
        // Secret items get their own copy of the options carrying the item's secret key.
        if (item.isSecret) {
            options = displayOptions.clone().set(GalleryOptions.SECRET_KEY, item.secretKey)
        }
        // selectedSet must use the same positions as the data set.
        val selected = selectedSet.contains(position)
        holder.bindImage(path!!, uri, options)
        holder.setChecked(selected)
        holder.itemView.contentDescription = getContentDescription(item, selected)
    }

    override fun onBindViewHolder(
        holder: BurstPreviewViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is read, and only when it is a Boolean, which is taken as the new
        // checked state.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val payload = payloads[0]
            if (payload is Boolean) {
                holder.setChecked(payload)
                dataSet?.let {
                    holder.itemView.contentDescription =
                        getContentDescription(it.getItem(null, position), payload)
                }
            }
        }
    }

    fun getContentDescription(item: BaseDataItem?, selected: Boolean): String? {
        item ?: return null
        return context?.resources?.getString(
            if (selected) R.string.checked_something else R.string.unchecked_something,
            item.getContentDescription(context)
        )
    }

    fun changeDataSet(dataSet: BaseDataSet?) {
        this.dataSet = dataSet
        notifyDataSetChanged()
    }

    /**
     * Does not notify, so the caller must trigger a rebind for the marks to change.
     */
    fun setSelectedSet(selectedSet: Set<Int>) {
        this.selectedSet = selectedSet
    }

    fun setOnItemClickCallback(callback: ((Int) -> Unit)?) {
        this.itemClickCallback = callback
    }

    class BurstPreviewViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val mIvPreview: ImageView = itemView.findViewById<ImageView>(R.id.preview)!!

        private val mIvSelect: ImageView = itemView.findViewById<ImageView>(R.id.select_view)!!

        fun bindImage(path: String, uri: Uri?, options: RequestOptions) {
            BindImageHelper.bindImage(path, uri, DownloadType.MICRO, mIvPreview, options)
        }

        fun setChecked(checked: Boolean) {
            // Animates only when the current visibility differs from the requested state, so
            // repeated binds do not restart the animation.
            if (checked != (mIvSelect.visibility == View.VISIBLE)) {
                FolmeUtil.setDefaultVisibleAnim(mIvSelect, checked, null)
            }
        }
    }
}
