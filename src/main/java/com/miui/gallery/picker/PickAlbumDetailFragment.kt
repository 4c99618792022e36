package com.miui.gallery.picker

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import android.app.Activity
import com.miui.gallery.adapter.SortBy
import com.miui.gallery.model.dto.Album
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.albumdetail.AlbumItemCheckListener
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail
import com.miui.gallery.picker.albumdetail.ISelectAllDecor
import com.miui.gallery.picker.albumdetail.ItemStateListener
import com.miui.gallery.picker.albumdetail.ShowSortImmersionMenuListener
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import java.io.File

/**
 * The picker's page of one album: the album's media, newest first, in a grid; a tap picks or
 * unpicks a photo through the shared view model (in single pick mode a pick ends the pick), select-all picks
 * every one. The wrapper hands it
 * the album and the caller's extra selections after inflation.
 */
open class PickAlbumDetailFragment : PickerCompatFragment(), IPickAlbumDetail, ISelectAllDecor,
    ShowSortImmersionMenuListener {
    private var albumId = 0L
    private var albumLocalPath: String? = null
    private var cameraAlbumServerId: String? = null
    private var isOtherSharedAlbum = false
    private var isScreenshotAlbum = false
    private var isScreenRecorderAlbum = false
    private var extraSelection: String? = null
    private var customSelection: String? = null
    private var mediaIds: String? = null
    private var itemStateListener: ItemStateListener? = null
    private var cursor: Cursor? = null
    protected lateinit var mRecyclerView: GalleryRecyclerView

    fun setAlbumId(albumId: Long) { this.albumId = albumId; reload() }
    fun setAlbumLocalPath(path: String?) { albumLocalPath = path }
    fun setIsCameraAlbum(serverId: String?) { cameraAlbumServerId = serverId }
    fun setIsOtherSharedAlbum(isOtherShared: Boolean) { isOtherSharedAlbum = isOtherShared }
    fun setIsScreenshotAlbum(isScreenshot: Boolean) { isScreenshotAlbum = isScreenshot }
    fun setIsScreenRecorderAlbum(isScreenRecorder: Boolean) { isScreenRecorderAlbum = isScreenRecorder }
    fun setExtraSelection(selection: String?) { extraSelection = selection; reload() }
    fun setCustomSelection(selection: String?) { customSelection = selection; reload() }
    /** A smart album's media (comma-separated ids), shown instead of the album's rows. */
    fun setMediaIds(ids: String?) { mediaIds = ids; reload() }

    override fun setItemStateListener(listener: ItemStateListener?) {
        itemStateListener = listener
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return GalleryRecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = MediaAdapter()
            mRecyclerView = this
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cursor?.close()
        cursor = null
    }

    /**
     * The rows that the page shows before the caller's selections: the handed media ids', else the album's, as the
     * album page takes them (the videos album: every video; the screenshots and recordings album: both albums').
     */
    protected open fun baseSelection(): String = when {
        !mediaIds.isNullOrEmpty() -> "_id IN ?"
        Album.isVideoAlbum(albumId) -> "serverType = ?"
        Album.isScreenshotsRecorders(albumId) -> "localGroupId IN (?, ?)"
        else -> "localGroupId = ?"
    }

    protected open fun baseSelectionArgs(): Array<String>? = when {
        !mediaIds.isNullOrEmpty() -> arrayOf(mediaIds!!)
        Album.isVideoAlbum(albumId) -> arrayOf("2")
        Album.isScreenshotsRecorders(albumId) -> arrayOf(AlbumCacheManager.getInstance().screenshotsAlbumId.toString(),
            AlbumCacheManager.getInstance().screenRecordersAlbumId.toString())
        else -> arrayOf(albumId.toString())
    }

    /** The album's rows with the caller's selections; the caller's selection strings are SQL as given. */
    protected fun reload() {
        val context = context ?: return
        val where = StringBuilder(baseSelection())
        extraSelection?.takeIf { it.isNotEmpty() }?.let { where.append(" AND (").append(it).append(')') }
        // the custom selection is a fragment that begins with its own AND (the tip-off's)
        customSelection?.takeIf { it.isNotEmpty() }?.let { where.append(it) }
        cursor?.close()
        cursor = context.contentResolver.query(
            GalleryContract.Media.URI_PICKER, PROJECTION, where.toString(), baseSelectionArgs(),
            sortOrderOf(getAlbumDetailDefaultSort())
        )
        if (::mRecyclerView.isInitialized) mRecyclerView.adapter?.notifyDataSetChanged()
    }

    /** What the album's media are sorted by, newest or largest first (names from A). */
    open fun getAlbumDetailDefaultSort(): SortBy = SortBy.CREATE_DATE

    private fun sortOrderOf(sortBy: SortBy): String = when (sortBy) {
        SortBy.CREATE_DATE -> "dateTaken DESC, _id DESC"
        SortBy.UPDATE_DATE -> "dateModified DESC, _id DESC"
        SortBy.NAME -> "title ASC, _id DESC"
        SortBy.SIZE -> "size DESC, _id DESC"
    }

    override fun selectAll() {
        val rows = cursor ?: return
        val items = ArrayList<BasePickItem>()
        if (rows.moveToFirst()) {
            do {
                val item = genPickItemFromCursor(rows)
                if (!mViewModel.contains(item)) items.add(item)
            } while (rows.moveToNext())
        }
        if (items.isNotEmpty()) pick(mViewModel, items)
        if (::mRecyclerView.isInitialized) mRecyclerView.adapter?.notifyDataSetChanged()
    }

    private inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = cursor?.count ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = parent.resources.displayMetrics.widthPixels / 4
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val rows = cursor ?: return
            if (!rows.moveToPosition(position)) return
            val image = holder.itemView as ImageView
            val path = rows.getString(6) ?: rows.getString(7)
            if (path != null) Glide.with(image).load(File(path)).centerCrop().into(image)
            else Glide.with(image).clear(image)
            image.isActivated = mViewModel.contains(genPickItemFromCursor(rows))
            image.setOnClickListener { view ->
                val current = cursor ?: return@setOnClickListener
                val at = holder.bindingAdapterPosition
                if (at == RecyclerView.NO_POSITION || !current.moveToPosition(at)) return@setOnClickListener
                AlbumItemCheckListener(this@PickAlbumDetailFragment, mViewModel).onItemChecked(current, view)
                val picked = mViewModel.contains(genPickItemFromCursor(current))
                view.isActivated = picked
                // single pick mode: a pick ends the picker at once, through the page that holds this list
                if (mViewModel.mPickMode == 0 && picked) {
                    val page = parentFragment as? BaseWrapperPickerFragment ?: (activity as? PickerActivity)?.currentPage
                    page?.onDone(Activity.RESULT_OK)
                }
            }
        }
    }

    companion object {
        private val PROJECTION = arrayOf(
            "_id", "sha1", "serverId", "mimeType", "duration", "size", "thumbnailFile", "localFile"
        )
    }
}
