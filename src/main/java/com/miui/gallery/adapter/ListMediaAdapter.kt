package com.miui.gallery.adapter

import android.content.Context
import com.miui.gallery.provider.cache.IMedia
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.widget.recyclerview.AsyncListDiffer

/**
 * A media adapter over a list of records (the provider's cache): a submitted list is diffed against
 * the shown one, and getMedia gives the media (of type T) at a position.
 */
abstract class ListMediaAdapter<T : Any> @JvmOverloads constructor(
    context: Context,
    scene: SyncStateDisplay.DisplayScene = SyncStateDisplay.DisplayScene.SCENE_NONE,
    syncStateFlags: Int = 7
) : BaseMediaSyncStateAdapter<T, List<T>>(context, scene, syncStateFlags), IListAdapter<IRecord>,
    AsyncListDiffer.ListListener<IRecord> {

    val adapterDelegate: ListAdapterDelegate by lazy(LazyThreadSafetyMode.NONE) {
        ListAdapterDelegate(this).also {
            it.differ.addListListener(this)
        }
    }

    abstract fun getMedia(position: Int): T

    override fun getItem(position: Int): T = getMedia(position)

    override fun getItemCount(): Int = adapterDelegate.getItemCount()

    override fun getItemId(position: Int): Long = adapterDelegate.getItemId(position)

    override fun isFavorite(position: Int): Boolean = (getItem(position) as? IMedia)?.isFavorite ?: false

    override fun getDuration(position: Int): Long = (getItem(position) as? IMedia)?.duration ?: 0

    override suspend fun submitList(newList: List<IRecord?>, initialRun: Boolean, runnable: Runnable?) {
        adapterDelegate.submitList(newList, initialRun, runnable)
    }

    /** Told when the shown list was replaced; the lists that keep more than the list act here. */
    override fun onCurrentListChanged(previousList: List<IRecord>, currentList: List<IRecord>) {
    }
}
