/*
 * Drives a RecyclerView list of AI photo selection results: a header at position 0, then photo,
 * cloud photo and empty placeholder cells, then a footer tip. One list holds all of these, and
 * each item's type picks its view holder. setData fills the list, insertItem fills placeholders
 * one at a time, and removeItem deletes a cell and later adds a fresh placeholder so the cell
 * count stays the same. Header changes are written into the AiSelectHeaderItem bean first, then
 * applied to the visible header holder, or position 0 is rebound when that holder is off screen.
 * Once the selection leaves the SELECTING and NONE states, a completion flag is passed as the bind
 * payload so photo cells show their delete icon.
 */
package com.miui.gallery.ai.adapter

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.bean.AiCloudPhotoItem
import com.miui.gallery.ai.bean.AiSelectHeaderItem
import com.miui.gallery.ai.bean.AiSelectItem
import com.miui.gallery.ai.bean.AiSelectPhotoItem
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.viewholder.BaseBindDataViewHolder
import com.miui.gallery.ai.viewmodel.AiSelectPhotoViewModel
import com.miui.gallery.ai.viewmodel.AiSelectPhotoViewModel.SelectState
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.load.model.TrainSetModel
import com.miui.gallery.people.PeopleDisplayHelper
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.pictures.PictureViewMode
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.widget.recyclerview.Adapter
import miuix.androidbasewidget.widget.ProgressBar

/**
 * The view model is used to read the current selected-photo count after inserts and removals, and
 * to receive delete clicks from photo cells.
 */
class AiSelectPhotoResultAdapter(val mViewModel: AiSelectPhotoViewModel) :
    Adapter<BaseBindDataViewHolder<AiSelectItem>>() {

    companion object {
        private const val TAG = "AiSelectPhotoResultAdapter"
    }

    /**
     * Backing list for every position. The header, when present, must sit at index 0, because
     * every header update looks only at that index.
     */
    private val _data = mutableListOf<AiSelectItem>()

    /**
     * Becomes true only in notifySelectComplete and is never reset. It is passed as the payload of
     * every bind, so cells bound later also show or hide the delete icon to match.
     */
    private var mSelectComplete = false

    // View types: 0 header, 1 photo, 2 footer tip, 3 place holder, 4 cloud photo
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseBindDataViewHolder<AiSelectItem> {
        return when (viewType) {
            0 -> {
                HeadItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_ai_select_photo_header,
                        parent,
                        false
                    )
                )
            }

            // Placeholders share the photo holder, which draws the placeholder background when the
            // bound item is not an AiSelectPhotoItem.
            1, 3 -> {
                PhotoItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_ai_select_photo_item,
                        parent,
                        false
                    )
                )
            }
            
            4 -> {
                CloudPhotoItemViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_ai_select_photo_item,
                    parent,
                    false
                ))
            }

            2 -> {
                FooterTipItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_ai_select_photo_footer_tip, parent,false))
            }

            else -> {
                PhotoItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_ai_select_photo_item,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: BaseBindDataViewHolder<AiSelectItem>, position: Int) {
        // The payload is always a Boolean here, which photo holders read as whether to show the
        // delete icon.
        holder.bindData(position, _data[position], mSelectComplete)
    }

    /**
     * Replaces the whole list. The header bean and the completion flag are not touched, so a new
     * header item must carry its own state.
     */
    fun setData(data: List<AiSelectItem>) {
        _data.clear()
        _data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Puts the item into the first placeholder slot. For example, [header, photo, placeholder,
     * placeholder, footer] becomes [header, photo, item, placeholder, footer] with only index 2
     * rebound. If no placeholder is left, the item is dropped and the header count is not
     * refreshed.
     */
    fun insertItem(item: AiSelectItem, recycleView: RecyclerView) {
        var firstPlaceHolderIndex = -1
        for (index in _data.indices) {
            if (_data[index].type == 3) {
                firstPlaceHolderIndex = index
                break
            }
        }

        if (firstPlaceHolderIndex == -1) {
            return
        }

        _data[firstPlaceHolderIndex] = item
        notifyItemChanged(firstPlaceHolderIndex)
        notifySelectCount(mViewModel.getSelectPhotoCount(), recycleView)
    }

    /**
     * The index is read before removal because notifyItemRemoved needs the old position. If the
     * item is null or absent, remove returns false and nothing is notified.
     */
    fun removeItem(item: AiSelectItem?, recycleView: RecyclerView) {
        val indexOfItem = _data.indexOf(item)
        val result = _data.remove(item)
        if (result) {
            notifyItemRemoved(indexOfItem)
            notifySelectCount(mViewModel.getSelectPhotoCount(), recycleView)
            // The placeholder is added on a later frame, after the removal has been dispatched, so
            // the two changes reach RecyclerView as separate notifications.
            recycleView.post {
                // Example: after removing index 1 from [header, photo, photo, placeholder,
                // footer], the list is [header, photo, placeholder, footer]. The scan finds the
                // placeholder at index 2 and returns 3, giving [header, photo, placeholder,
                // placeholder, footer].
                val placeHolderIndex = getPlaceHolderIndex()
                _data.add(placeHolderIndex, AiSelectItem(3))
                notifyItemInserted(placeHolderIndex)
            }
        }
    }

    /**
     * Scans from the end for the last photo (type 1) or placeholder (type 3) and returns the slot
     * just after it. Cloud photos (type 4) are not matched. With no match, it returns the last
     * index, so the new item goes in front of the final item.
     */
    private fun getPlaceHolderIndex(): Int {
        for (index in itemCount - 1 downTo 0) {
            if (_data[index].type == 1 || _data[index].type == 3) {
                return index + 1
            }
        }

        return itemCount - 1
    }

    override fun getItemViewType(position: Int): Int {
        return _data[position].type
    }

    override fun getItemCount(): Int {
        return _data.size
    }

    /**
     * The count is stored in the bean so that any later bind of position 0 shows it. A header
     * holder that is on screen gets only its text changed, so it is not rebound and its cover
     * image is not loaded again.
     */
    private fun notifySelectCount(count: Int, recycleView: RecyclerView) {
        val headItem = getHeadItemBean() ?: return
        headItem.selectPhotoCount = count
        val firstItem = recycleView.findViewHolderForAdapterPosition(0)
        if (firstItem is HeadItemViewHolder) {
            firstItem.notifySelectPhotoCount(count)
        } else {
            notifyItemChanged(0)
        }
    }

    /**
     * Same pattern as notifySelectCount, for the countdown value. The holder itself ignores the
     * value while the header is in update-image mode.
     */
    fun notifyCountDown(value: Int, recycleView: RecyclerView) {
        val headItem = getHeadItemBean() ?: return
        headItem.countDownValue = value

        val firstItem = recycleView.findViewHolderForAdapterPosition(0)
        if (firstItem is HeadItemViewHolder) {
            firstItem.notifyCountDown(value)
        } else {
            notifyItemChanged(0)
        }
    }

    /**
     * Same pattern for the album name. An empty name is shown as the unnamed-people string.
     */
    fun notifyImageName(imageName: String, recycleView: RecyclerView) {
        val headItem = getHeadItemBean() ?: return
        headItem.albumName = imageName

        val firstItem = recycleView.findViewHolderForAdapterPosition(0)
        if (firstItem is HeadItemViewHolder) {
            firstItem.notifyAlbumName(imageName)
        } else {
            notifyItemChanged(0)
        }
    }

    /**
     * Holders found with the PhotoItemViewHolder check also include CloudPhotoItemViewHolder,
     * since it is a subclass.
     */
    private fun notifySelectComplete(recycleView: RecyclerView) {
        mSelectComplete = true
        for (index in 0 until itemCount) {
            // Only photo and cloud photo items get the delete icon here. Visible holders are
            // updated directly and the others are rebound later with the new payload.
            if (_data[index].type == 1 || _data[index].type == 4) {
                val holder = recycleView.findViewHolderForAdapterPosition(index)
                if (holder is PhotoItemViewHolder) {
                    holder.ensureShowDeleteIcon(true)
                } else {
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * The header part runs only when index 0 holds an AiSelectHeaderItem. The completion step runs
     * either way.
     */
    fun notifyBySelectState(selectState: SelectState, recycleView: RecyclerView) {
        val headItem = getHeadItemBean()
        if (headItem != null) {
            headItem.selectState = selectState
            val headItemVH = recycleView.findViewHolderForAdapterPosition(0) as? HeadItemViewHolder
            if (headItemVH != null) {
                headItemVH.notifyViewBySelectState(selectState)
            } else {
                notifyItemChanged(0)
            }
        }

        // Every state other than SELECTING and NONE counts as finished here, including TIMEOUT and
        // all the finish states.
        if (selectState != SelectState.SELECTING && selectState != SelectState.NONE) {
            notifySelectComplete(recycleView)
        }

    }

    /**
     * Returns null when the list is empty or when index 0 is not a header, which makes every
     * header notify method a no-op.
     */
    fun getHeadItemBean(): AiSelectHeaderItem? {
        return if (itemCount > 0) {
            _data[0] as? AiSelectHeaderItem
        } else {
            null
        }
    }

    /**
     * mHeaderItem is set only in bindData. Until then, the update-image checks see null and let
     * updates through.
     */
    inner class HeadItemViewHolder(view: View) : BaseBindDataViewHolder<AiSelectItem>(view) {
        private var mHeaderItem: AiSelectHeaderItem? = null
        private val mAlbumName = view.findViewById<TextView>(R.id.album_name)
        private val mAlbumCover = view.findViewById<ImageView>(R.id.album_cover)
        private val mSelectPhotoCount = view.findViewById<TextView>(R.id.select_photo_count)
        private val mCountDown = view.findViewById<TextView>(R.id.time_count)
        private val mCountDownContainer = view.findViewById<LinearLayout>(R.id.count_down_container)
        private val mProgress = view.findViewById<ProgressBar>(R.id.progress_bar)
        private val mRecreateTip = view.findViewById<View>(R.id.recreate_tip)
        private val mSelectHeaderContainer = view.findViewById<LinearLayout>(R.id.normal_select_container)

        init {
            // Shows the countdown text for 20 until a real countdown value arrives.
            mCountDown.text = GalleryApp.sGetAndroidContext().resources.getQuantityString(R.plurals.ai_select_photo_time_count,
                20, 20)
        }

        fun notifySelectPhotoCount(count: Int) {
            mSelectPhotoCount.text = GalleryApp.sGetAndroidContext().getString(R.string.ai_select_photo_count, count)
        }

        /**
         * In update-image mode, the select-state views are hidden behind the recreate tip, so
         * state changes are ignored.
         */
        fun notifyViewBySelectState(selectState: SelectState) {
            if (mHeaderItem?.isUpdateImage == true) {
                return
            }

            when(selectState) {
                SelectState.COMPLETE, SelectState.MANUAL_SELECT_FINISH_NO_RESULT, SelectState.MANUAL_SELECT_FINISH, SelectState.SELECT_LIST_FINISH -> {
                    mCountDown.text = getCompleteDescription()
                    mProgress.visibility = View.GONE
                }
                SelectState.TIMEOUT -> {
                    mCountDown.text = getCompleteDescription()
                    mProgress.visibility = View.GONE
                }
                SelectState.SELECTING -> {
                    mProgress.visibility = View.VISIBLE
                    // Reapplies the stored countdown so that the text is correct after a rebind.
                    // It falls back to 0 if no header has been bound.
                    notifyCountDown(mHeaderItem?.countDownValue ?: 0)
                }
                else -> {
                    Log.d(TAG, "notifyViewBySelectState: do nothing")
                }
            }
        }

        private fun getCompleteDescription() : String {
            return GalleryApp.sGetAndroidContext().resources.getString(R.string.ai_select_photo_complete_description, 25, 35)
        }

        fun notifyCountDown(value: Int) {
            if (mHeaderItem?.isUpdateImage == true) {
                return
            }
            mCountDown.text =
                GalleryApp.sGetAndroidContext().resources.getQuantityString(R.plurals.ai_select_photo_time_count, value, value)
        }

        fun notifyAlbumName(imageName: String) {
            mAlbumName.text = if (TextUtils.isEmpty(imageName)) GalleryApp.sGetAndroidContext().getString(R.string.people_page_unname) else imageName
        }

        /**
         * In update-image mode, only the recreate tip and the photo count are refreshed. The album
         * name, cover and state views keep whatever they showed before.
         */
        override fun bindData(position: Int, data: AiSelectItem, payload: Any?) {
            val headerItem = data as? AiSelectHeaderItem
            if (headerItem != null) {
                mHeaderItem = headerItem
                if (headerItem.isUpdateImage) {
                    mSelectHeaderContainer.visibility = View.GONE
                    mRecreateTip.visibility = View.VISIBLE
                } else {
                    mSelectHeaderContainer.visibility = View.VISIBLE
                    mRecreateTip.visibility = View.GONE
                    mAlbumName.text = if (TextUtils.isEmpty(headerItem.albumName)) GalleryApp.sGetAndroidContext().getString(R.string.people_page_unname) else headerItem.albumName
                    // With no bind URL, a static cover placeholder is shown and no image load is
                    // started.
                    if (TextUtils.isEmpty(headerItem.bindUrl)) {
                        mAlbumCover.setImageResource(R.drawable.ai_album_cover_place_holder)
                    } else {
                        PeopleDisplayHelper.bindImage(
                            mAlbumCover,
                            headerItem.bindUrl,
                            headerItem.downloadUri,
                            GlideOptions.peopleFaceOf(headerItem.faceRegionRectF, headerItem.fileSize),
                            headerItem.downloadType
                        )
                    }

                    notifyViewBySelectState(headerItem.selectState)
                }

                notifySelectPhotoCount(headerItem.selectPhotoCount)
            }
        }
    }

    /**
     * Open so that the cloud photo holder can reuse the image view, the delete button and its
     * click handling.
     */
    open inner class PhotoItemViewHolder(view: View) : BaseBindDataViewHolder<AiSelectItem>(view) {
        val mPhotoImageView = view.findViewById<ImageView>(R.id.photo)
        val mDeleteView = view.findViewById<ImageView>(R.id.remove_photo)

        /**
         * Holds the last bound item, so that a delete click removes whatever this recycled holder
         * currently shows.
         */
        var mItemData: AiSelectItem? = null

        init {
            mDeleteView.setOnClickListener {
                mItemData?.let { mViewModel.removeItem(it) }
            }
        }

        fun ensureShowDeleteIcon(show: Boolean) {
            mDeleteView.visibility = if (show) View.VISIBLE else View.GONE
        }

        override fun bindData(position: Int, data: AiSelectItem, payload: Any?) {
            mItemData = data
            (data as? AiSelectPhotoItem)?.let {
                // Clears the placeholder drawable that the other branch sets as the background, so
                // it does not show around the photo.
                mPhotoImageView.setBackgroundColor(Color.TRANSPARENT)
                BindImageHelper.bindImage(
                    getShowUsePath(it),
                    CloudUriAdapter.getDownloadUri(it.cloudId),
                    getShowDownloadType(it),
                    mPhotoImageView,
                    PictureViewMode.MICRO_THUMB.requestOptions.fileLength(it.size ?: 0L).centerCrop()
                )
                // The payload comes from mSelectComplete in onBindViewHolder. Without a Boolean
                // payload, the icon keeps its current visibility.
                if (payload is Boolean) {
                    ensureShowDeleteIcon(payload)
                }
            } ?: run {
                // Only placeholders are redrawn. Any other non-photo item leaves the view as it
                // was.
                if (data.type == 3) {
                    mPhotoImageView.background = ContextCompat.getDrawable(mPhotoImageView.context, R.drawable.ai_select_photo_item_place_holder)
                    if (mDeleteView.visibility == View.VISIBLE) {
                        ensureShowDeleteIcon(false)
                    }
                }
            }
        }

        /**
         * Prefers the micro thumbnail, then the thumbnail file, then the local path. For example,
         * an item with an empty micro thumbnail but a thumbnail file shows the thumbnail file.
         */
        private fun getShowUsePath(data: AiSelectPhotoItem): String {
            return if  (!TextUtils.isEmpty(data.microThumbnail)) {
                data.microThumbnail!!
            } else if (!TextUtils.isEmpty(data.thumbnailFile)) {
                data.thumbnailFile!!
            } else {
                data.localPath
            }
        }

        /**
         * Follows the same order as getShowUsePath, so the download type always matches the chosen
         * source. Only the last case uses the item's own download type.
         */
        private fun getShowDownloadType(data: AiSelectPhotoItem) : DownloadType {
            return if  (!TextUtils.isEmpty(data.microThumbnail)) {
                DownloadType.MICRO
            } else if (!TextUtils.isEmpty(data.thumbnailFile)) {
                DownloadType.THUMBNAIL
            } else {
                data.downloadType
            }
        }
    }

    /**
     * Registered for type 4. Its image comes from a TrainSetModel built from the item's train id
     * and SHA-256 rather than from a local path, and no file length is given to the request
     * options.
     */
    inner class CloudPhotoItemViewHolder(view: View) : PhotoItemViewHolder(view) {
        override fun bindData(position: Int, data: AiSelectItem, payload: Any?) {
            mItemData = data
            (data as? AiCloudPhotoItem)?.let { cloudItem ->
                mPhotoImageView.setBackgroundColor(Color.TRANSPARENT)

                BindImageHelper.bindTrainSetImage(
                    TrainSetModel(cloudItem.trainId, cloudItem.sha256, RequestUtils.getPictureDataInBase64),
                    mPhotoImageView,
                    PictureViewMode.MICRO_THUMB.requestOptions.centerCrop()
                )
                if (payload is Boolean) {
                    ensureShowDeleteIcon(payload)
                }
            } ?: run {
                if (data.type == 3) {
                    mPhotoImageView.background = ContextCompat.getDrawable(mPhotoImageView.context, R.drawable.ai_select_photo_item_place_holder)
                    if (mDeleteView.visibility == View.VISIBLE) {
                        ensureShowDeleteIcon(false)
                    }
                }
            }
        }
    }

    /**
     * The footer layout is static, so there is nothing to bind.
     */
    inner class FooterTipItemViewHolder(view: View) : BaseBindDataViewHolder<AiSelectItem>(view) {
        override fun bindData(position: Int, data: AiSelectItem, payload: Any?)  {
            //no-op
        }
    }
}
