/*
 * Shows a list of AI selection items as a header row, empty-page placeholders, local photo tiles
 * and cloud photo tiles, choosing the layout and view holder from each item's type code. setData
 * replaces the whole list and triggers a full refresh, after which getItemViewType and
 * onBindViewHolder read the same backing list by position. Each holder casts the item to the
 * concrete bean it expects and loads an image through BindImageHelper. The header's delete button
 * forwards to the view model passed into the adapter.
 */
package com.miui.gallery.ai.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.miui.gallery.R
import com.miui.gallery.ai.bean.AiCloudPhotoItem
import com.miui.gallery.ai.bean.AiSelectHeaderItem
import com.miui.gallery.ai.bean.AiSelectItem
import com.miui.gallery.ai.bean.AiSelectPhotoItem
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.viewholder.BaseBindDataViewHolder
import com.miui.gallery.ai.viewmodel.AiImageManagerViewModel
import com.miui.gallery.glide.load.model.TrainSetModel
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.pictures.PictureViewMode
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.widget.recyclerview.Adapter
import miuix.animation.Folme

class AiImageManagerAdapter(val mManagerViewModel: AiImageManagerViewModel) :
    Adapter<BaseBindDataViewHolder<AiSelectItem>>() {
    /**
     * Backing list owned by the adapter; callers' lists are copied into it, so later changes to a
     * caller's list do not reach the adapter.
     */
    private val _data = ArrayList<AiSelectItem>()

    /**
     * Clears and refills the list, then calls notifyDataSetChanged, so every row rebinds. An empty
     * list leaves zero rows.
     */
    fun setData(data: List<AiSelectItem>) {
        _data.clear()
        _data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseBindDataViewHolder<AiSelectItem> {
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: BaseBindDataViewHolder<AiSelectItem>
        // Type codes: 0 is the header, 6 and 5 are two empty-page layouts sharing
        // EmptyPageViewHolder, 4 is a cloud photo, and any other code, including unlisted ones,
        // falls to the local photo holder.
        when (viewType) {
            // header
            0 -> {
                val view = inflater.inflate(R.layout.layout_ai_image_manager_header, parent, false)
                viewHolder = ManagerHeaderViewHolder(view)
            }

            // empty page for old versions
            6 -> {
                val view = inflater.inflate(R.layout.ai_image_manager_empty_old_version, parent, false)
                viewHolder = EmptyPageViewHolder(view)
            }

            // cloud photo
            4 -> {
                val view = inflater.inflate(R.layout.layout_ai_manager_photo_item, parent, false)
                viewHolder = ManagerCloudPhotoItemViewHolder(view)
            }

            // empty page
            5 -> {
                val view = inflater.inflate(R.layout.ai_image_manager_empty, parent, false)
                viewHolder = EmptyPageViewHolder(view)
            }

            // local photo
            else -> {
                val view = inflater.inflate(R.layout.layout_ai_manager_photo_item, parent, false)
                viewHolder = ManagerPhotoItemViewHolder(view)
            }
        }
        return viewHolder
    }

    override fun getItemViewType(position: Int): Int {
        // The item's own type field selects the holder in onCreateViewHolder, so it must match the
        // bean class the holder casts to.
        return _data[position].type
    }

    override fun onBindViewHolder(viewHolder: BaseBindDataViewHolder<AiSelectItem>, position: Int) {
        // The base adapter's bind runs first; this adapter then passes a null listener to every
        // holder.
        super.onBindViewHolder(viewHolder, position)
        val data = _data[position]
        viewHolder.bindData(position, data, null)
    }

    override fun getItemCount(): Int {
        return _data.size
    }

    inner class ManagerHeaderViewHolder(mItemView: View) : BaseBindDataViewHolder<AiSelectItem>(mItemView) {
        private val mImageAvatar: ImageView = mItemView.findViewById(R.id.image_avatar)
        private val mImageName: TextView = mItemView.findViewById(R.id.image_name)
        private val mDeleteImage: ImageView = mItemView.findViewById(R.id.delete_image)

        init {
            Folme.useAt(mDeleteImage).touch().handleTouchOf(mDeleteImage)
            // Deletion is handled by the view model; the holder only supplies the button's
            // context.
            mDeleteImage.setOnClickListener { _: View? ->
                val context = mDeleteImage.context ?: return@setOnClickListener
                mManagerViewModel.readyToDeleteImage(context)
            }
        }

        override fun bindData(position: Int, data: AiSelectItem, listener: Any?) {
            // An item that is not an AiSelectHeaderItem is ignored and the views are left as they
            // are.
            val dataItem = data as? AiSelectHeaderItem ?: return
            mImageName.text = dataItem.albumName
            // The avatar load is skipped when bindUrl is null or empty; the name is set either
            // way.
            if (!dataItem.bindUrl.isNullOrEmpty()) {
                BindImageHelper.bindProfileImage(dataItem.bindUrl,
                    mImageAvatar,
                    PictureViewMode.MICRO_THUMB.requestOptions.centerCrop().autoClone())
            }
        }
    }

    inner class EmptyPageViewHolder(mItemView: View) : BaseBindDataViewHolder<AiSelectItem>(mItemView) {
        override fun bindData(position: Int, data: AiSelectItem, listener: Any?) {
            //ignore
        }
    }

    open inner class ManagerPhotoItemViewHolder(itemView: View) :
        BaseBindDataViewHolder<AiSelectItem>(itemView) {
        val mPhotoImageView: ImageView = itemView.findViewById(R.id.photo)
        var mItemData: AiSelectItem? = null

        override fun bindData(position: Int, data: AiSelectItem, listener: Any?) {
            val dataItem = data as? AiSelectPhotoItem ?: return
            // Background is reset to transparent on each bind before the image request starts.
            mPhotoImageView.setBackgroundColor(Color.TRANSPARENT)
            mItemData = data
            // The display path and download type come from the same fallback order, so a micro
            // thumbnail path is paired with DownloadType.MICRO; a null size is passed as 0.
            BindImageHelper.bindImage(getShowUsePath(dataItem),
                CloudUriAdapter.getDownloadUri(dataItem.cloudId),
                getShowDownloadType(dataItem),
                mPhotoImageView,
                PictureViewMode.MICRO_THUMB.requestOptions.fileLength(dataItem.size
                    ?: 0L).centerCrop())
        }

        /**
         * Picks the first non-empty of microThumbnail, thumbnailFile, localPath. Example:
         * microThumbnail empty and thumbnailFile set returns thumbnailFile.
         */
        fun getShowUsePath(dataItem: AiSelectPhotoItem): String {
            if (!TextUtils.isEmpty(dataItem.microThumbnail)) {
                return dataItem.microThumbnail!!
            }
            if (!TextUtils.isEmpty(dataItem.thumbnailFile)) {
                return dataItem.thumbnailFile!!
            }
            return dataItem.localPath
        }

        /**
         * Follows the order of getShowUsePath; only when both thumbnails are empty is the item's
         * own downloadType used.
         */
        fun getShowDownloadType(dataItem: AiSelectPhotoItem): DownloadType {
            if (!TextUtils.isEmpty(dataItem.microThumbnail)) {
                return DownloadType.MICRO
            }
            if (!TextUtils.isEmpty(dataItem.thumbnailFile)) {
                return DownloadType.THUMBNAIL
            }
            return dataItem.downloadType
        }
    }

    inner class ManagerCloudPhotoItemViewHolder(itemView: View) :
        ManagerPhotoItemViewHolder(itemView) {
        override fun bindData(position: Int, data: AiSelectItem, listener: Any?) {
            // Cloud items are loaded by train id and sha256 rather than a file path; a non-cloud
            // item leaves the views unchanged.
            val dataItem = data as? AiCloudPhotoItem ?: return
            mPhotoImageView.setBackgroundColor(Color.TRANSPARENT)
            mItemData = data
            // RequestUtils.getPictureDataInBase64 is passed to TrainSetModel along with the ids;
            // no file length or download type is set here.
            BindImageHelper.bindTrainSetImage(TrainSetModel(dataItem.trainId,
                dataItem.sha256,
                RequestUtils.getPictureDataInBase64),
                mPhotoImageView,
                PictureViewMode.MICRO_THUMB.requestOptions.centerCrop())
        }
    }

}
