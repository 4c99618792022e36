/*
 * Backs a RecyclerView list of PeopleItem entries with single selection and supplies media paths,
 * URIs and face regions for loading each thumbnail. setData copies the incoming list into
 * _dataList, which every position-based accessor reads. A click reads the position from the view's
 * tag, updates mChoicePosition and then reports the result to the view model. Visible holders are
 * restyled in place, and positions without a bound holder are marked changed so they rebind later.
 */
package com.miui.gallery.ai.adapter

import android.content.ContentUris
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miui.gallery.R
import com.miui.gallery.adapter.IMediaAdapter
import com.miui.gallery.ai.viewholder.AiPersonItemViewHolder
import com.miui.gallery.ai.viewmodel.AiPersonAlbumViewModel
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.util.face.PeopleItem
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.Adapter
import miuix.recyclerview.widget.RecyclerView

/**
 * AI相册人物adapter
 */
class AiPersonAlbumAdapter constructor(private val mViewModel: AiPersonAlbumViewModel, private val mRecycleView: RecyclerView) : Adapter<AiPersonItemViewHolder>(), IMediaAdapter {

    companion object {
        private const val TAG = "AiPersonAlbumAdapter"
    }

    /**
     * Adapter index of the selected item, or -1 when nothing is selected.
     */
    private var mChoicePosition = -1

    private val _dataList = mutableListOf<PeopleItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AiPersonItemViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.ai_person_album_item, parent, false)
        return AiPersonItemViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: AiPersonItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bindData(position, mChoicePosition, _dataList[position], this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v ?: return

        // Relies on the clicked view carrying its adapter position as an Int tag.
        val position = v.tag as Int
        DefaultLogger.d(TAG, "onClick: click position is $position")
        // Clicking the selected item again clears the selection, so the view model receives -1.
        // Example: with 3 selected, clicking 3 sends -1, while clicking 5 resets 3 and 2, selects
        // 5, refreshes 4 and sends 5.
        if (mChoicePosition == position) {
            exitChoiceMode()
            mViewModel.selectItem(mChoicePosition)
        } else {
            notifyWhenSelectChange(position)
            mViewModel.selectItem(mChoicePosition)
        }
    }

    fun exitChoiceMode() {
        val oldInfoPosition = mChoicePosition
        mChoicePosition = -1
        dealSelectState(oldInfoPosition, false)
        // The item before the old selection is also refreshed, because its holder is redrawn with
        // the current choice index.
        dealSelectState(oldInfoPosition - 1, false)
    }

    fun notifyWhenSelectChange(newPosition : Int) {
        val oldInfoPosition = mChoicePosition
        mChoicePosition = newPosition
        dealSelectState(oldInfoPosition, false)
        dealSelectState(oldInfoPosition - 1, false)
        dealSelectState(mChoicePosition, true)
        dealSelectState(mChoicePosition - 1, false)
    }

    fun dealSelectState(pos: Int, isSelect: Boolean) {
        // A bound holder is updated directly without a full rebind. Otherwise notifyItemChanged
        // makes onBindViewHolder apply mChoicePosition when the item is bound.
        val viewHolder = mRecycleView.findViewHolderForAdapterPosition(pos)
        if (viewHolder is AiPersonItemViewHolder) {
            viewHolder.changeSelectState(isSelect, pos, mChoicePosition)
        } else {
            notifyItemChanged(pos)
        }
    }

    fun setData(data: List<PeopleItem>) {
        // Empty input is ignored, so the previous list stays shown.
        if (data.isEmpty()) {
            return
        }

        _dataList.clear()
        _dataList.addAll(data)

        // mChoicePosition is not reset here, so it keeps pointing at the same index in the new
        // list.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return _dataList.size
    }

    override fun getItemKey(position: Int): Long {
        // Items with equal localId get the same key.
        return _dataList[position].localId.hashCode().toLong()
    }

    override fun getDownloadUri(position: Int): Uri {
        return ContentUris.withAppendedId(GalleryContract.Cloud.CLOUD_URI, _dataList[position].cloudId)
    }

    override fun getMicroThumbFilePath(position: Int): String {
        return _dataList[position].microThumbFile ?: ""
    }

    override fun getThumbFilePath(position: Int): String {
        return _dataList[position].thumbFile ?: ""
    }

    /**
     * Uses the same fallback order as getClearThumbFilePath.
     */
    override fun getOptimalThumbFilePath(position: Int): String {
        return getClearThumbFilePath(position)
    }

    /**
     * 获取缩略图路径, 依次尝试微缩图、本地文件和缩略图
     *
     * @param position 位置
     */
    fun getClearThumbFilePath(position : Int) : String {
        val item = _dataList[position]

        var path = item.microThumbFile
        if (path.isNullOrEmpty()) {
            path = item.localFile
        }
        if (path.isNullOrEmpty()) {
            path = item.thumbFile
        }
        // Returns an empty string when all three paths are null or empty.
        return path ?: ""
    }

    override fun getFileLength(position: Int): Long {
        return _dataList[position].size
    }

    /**
     * This adapter supplies no MIME type, location or creation time.
     */
    override fun getMimeType(position: Int): String {
        return ""
    }

    override fun getLocation(position: Int): String {
        return ""
    }

    override fun getCreateTime(position: Int): Long {
        return 0L
    }

    override fun updateGalleryCloudSyncableState() {}

    fun getDownLoadType(position: Int): DownloadType {
        val item = _dataList[position]
        // MICRO is chosen only when both thumbFile and localFile are empty.
        return if (TextUtils.isEmpty(item.thumbFile) && TextUtils.isEmpty(item.localFile)) {
            DownloadType.MICRO
        } else {
            DownloadType.THUMBNAIL
        }
    }

    fun getFaceRegionRectF(position: Int): FaceRegionRectF {
        val item = _dataList[position]
        val left = item.faceXScale
        val top = item.faceYScale
        // The scale fields hold the origin and size, which are converted to edges here. For
        // example, x 0.2 with width 0.3 gives left 0.2 and right 0.5.
        val right = item.faceWScale + item.faceXScale
        val bottom = item.faceHScale + item.faceYScale
        val oritation = item.exifOrientation
        return FaceRegionRectF(left, top, right, bottom, oritation)
    }
}
