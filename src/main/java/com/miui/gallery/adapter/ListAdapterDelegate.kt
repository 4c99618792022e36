package com.miui.gallery.adapter

import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.widget.recyclerview.AdapterListUpdateCallback
import com.miui.gallery.widget.recyclerview.AsyncDifferConfig
import com.miui.gallery.widget.recyclerview.AsyncListDiffer
import com.miui.gallery.widget.recyclerview.DiffUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The list of a list adapter: a submitted list of records is diffed against the shown one
 * (records are the same item by their own itemSameAs, unchanged by contentSameAs) and the changes
 * go to the adapter.
 */
class ListAdapterDelegate(adapter: RecyclerView.Adapter<*>) {
    val differ: AsyncListDiffer<IRecord> = AsyncListDiffer(
        AdapterListUpdateCallback(adapter),
        AsyncDifferConfig.Builder(RecordDiffCallback()).build()
    )

    /**
     * Submits the list; with sync, returns only once the list is the shown one. The callback runs
     * when it is committed.
     */
    suspend fun submitList(list: List<IRecord?>?, sync: Boolean, commitCallback: Runnable?) {
        val records = list?.filterNotNull()
        if (!sync) {
            differ.submitList(records, commitCallback)
            return
        }
        suspendCoroutine { continuation ->
            differ.submitList(records) {
                commitCallback?.run()
                continuation.resume(Unit)
            }
        }
    }

    fun getItemCount(): Int = differ.currentList.size

    fun getItem(position: Int): IRecord = differ.currentList[position]

    fun getItemId(position: Int): Long = getItem(position).id

    private class RecordDiffCallback : DiffUtil.ItemCallback<IRecord>() {
        override fun areItemsTheSame(oldItem: IRecord, newItem: IRecord): Boolean = oldItem.itemSameAs(newItem)

        override fun areContentsTheSame(oldItem: IRecord, newItem: IRecord): Boolean = oldItem.contentSameAs(newItem)
    }
}
