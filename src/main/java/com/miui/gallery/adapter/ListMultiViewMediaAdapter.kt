package com.miui.gallery.adapter

import android.content.Context
import android.net.Uri
import androidx.lifecycle.Lifecycle
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaGroup
import com.miui.gallery.ui.pictures.cluster.TimelineCluster
import com.miui.gallery.widget.recyclerview.AsyncListDiffer

/**
 * The timeline adapter over a list of media records (the provider's cache, written from its subclass, the
 * picker's home page): a submitted list is diffed against the shown one and cut into the timeline's groups; the
 * media's files, marks and sync state are the snapshots' own.
 */
abstract class ListMultiViewMediaAdapter<T : IMediaSnapshot>(
    context: Context,
    scene: SyncStateDisplay.DisplayScene,
    lifecycle: Lifecycle
) : MultiViewMediaAdapter<T>(context, scene, lifecycle), IListAdapter<IRecord>,
    AsyncListDiffer.ListListener<IRecord> {

    val adapterDelegate: ListAdapterDelegate by lazy(LazyThreadSafetyMode.NONE) {
        ListAdapterDelegate(this).also {
            it.differ.addListListener(this)
        }
    }

    /** The list that the clusters were cut from. */
    private var clusteredList: List<IRecord>? = null

    abstract fun getMediaItem(position: Int): T

    override fun getItem(position: Int): T = getMediaItem(position)

    override fun getItemCount(): Int = adapterDelegate.getItemCount()

    override fun getItemId(position: Int): Long = adapterDelegate.getItemId(position)

    override fun getItemKey(position: Int): Long = getMediaItem(position).id

    override fun getSha1(position: Int): String? = getMediaItem(position).sha1

    override fun getMimeType(position: Int): String? = getMediaItem(position).mimeType

    override fun getCreateTime(position: Int): Long = getMediaItem(position).createTime

    override fun getLocation(position: Int): String? = getMediaItem(position).location

    override fun isFavorite(position: Int): Boolean = getMediaItem(position).isFavorite

    override fun getDuration(position: Int): Long = getMediaItem(position).duration

    override fun getMicroThumbFilePath(position: Int): String? {
        val media = getMediaItem(position)
        return getMicroPath(media.smallSizeThumb, media.sha1)
    }

    /** The thumbnail or the original file, else the clear thumbnail (by its sha1 in the micro folder). */
    override fun getOptimalThumbFilePath(position: Int): String? {
        val media = getMediaItem(position)
        return HomePageAdapter2.getDefaultThumbFilePath(media) ?: getMicroPath(media.clearThumbnail, media.sha1)
    }

    override fun getDownloadUri(position: Int): Uri? {
        val media = getMediaItem(position)
        return getDownloadUri(media.syncState, media.id)
    }

    fun getSyncState(media: IMediaSnapshot): Int = getSyncStateInternal(media.syncState)

    /** The ids of a burst's shots; a single media's own id. */
    fun getBurstItemKeys(position: Int): ArrayList<Long> {
        val media = getMediaItem(position)
        return if (media is MediaGroup) ArrayList(media.medias.map { it.id }) else arrayListOf(media.id)
    }

    /** The clusters of the shown list, cut again once the list was replaced. */
    override fun getTimelineCluster(): TimelineCluster {
        val current = adapterDelegate.differ.currentList
        if (clusteredList !== current) {
            clusteredList = current
            mClusterAdapter.swapData(current)
        }
        return super.getTimelineCluster()
    }

    override suspend fun submitList(newList: List<IRecord?>, initialRun: Boolean, runnable: Runnable?) {
        adapterDelegate.submitList(newList, initialRun, runnable)
    }

    /** Told when the shown list was replaced: the clusters follow it. */
    override fun onCurrentListChanged(previousList: List<IRecord>, currentList: List<IRecord>) {
        clusteredList = currentList
        mClusterAdapter.swapData(currentList)
    }
}
