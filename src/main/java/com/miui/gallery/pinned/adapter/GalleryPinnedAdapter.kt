/*
 * Backs the pinned-collections grid with its own mutable list of PinnedCollections, one per
 * adapter position. refreshPinnedListData replaces the whole list, while moveItem,
 * addPinnedDataList, changeUI and doDeleteLock edit it in place and send the matching fine-grained
 * notify call. changeUI reacts to an action code: 1 appends, 3 removes, and 2 reconciles an entry,
 * which can remove, replace or append it. When 2 appends, it also saves a new sort value on an IO
 * coroutine. Item clicks go from each view holder to onAdapterItemClick, and the layout depends on
 * whether the context is in pick mode.
 */
package com.miui.gallery.pinned.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.miui.gallery.R
import com.miui.gallery.adapter.BaseGalleryAdapter
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.pinned.viewholder.GalleryPinnedItemViewHolder
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.BaseViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GalleryPinnedAdapter(val context: Context) : BaseGalleryAdapter<PinnedCollections, BaseViewHolder>(context) {

    /**
     * refreshPinnedListData stores the caller's list itself, so edits made here also change that
     * list.
     */
    private var mPinnedDataList = mutableListOf<PinnedCollections>()

    /**
     * The default callback ignores the click and returns null.
     */
    var onAdapterItemClick: (View, PinnedCollections?) -> Boolean? = {_,_ -> null}

    private var mFixPosition = -1
    /**
     * Passed to every bind; setIsMoved does not rebind, so already visible items keep their old
     * state until they are bound again.
     */
    private var mIsMoved = false

    /**
     * Runs the database writes started from changeUI off the main thread.
     */
    private val pinnedOperationScope = CoroutineScope(Dispatchers.IO)

    fun getPinnedList(): MutableList<PinnedCollections> {
        return mPinnedDataList
    }

    fun refreshPinnedListData(pinnedDataList: MutableList<PinnedCollections>) {
        mPinnedDataList = pinnedDataList
        notifyDataSetChanged()
    }

    fun setIsMoved(mIsMoved: Boolean) {
        this.mIsMoved = mIsMoved
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == TYPE_CONTENT) {
            val holder = GalleryPinnedItemViewHolder(context, BaseViewHolder.getInflater(parent.context).inflate(getLayoutRes(), parent, false))
            // Only content holders get the click hook; the TYPE_NONE branch inflates the same
            // layout without a handler.
            holder.setOnItemClick { collections ->
                onAdapterItemClick(holder.view, collections)
            }
            holder
        } else {
            GalleryPinnedItemViewHolder(context, BaseViewHolder.getInflater(parent.context).inflate(getLayoutRes(), parent, false))
        }
    }

    private fun getLayoutRes(): Int {
        return if (context.isFromPick()) R.layout.gallery_pick_pinned_grid_item else R.layout.gallery_spinned_grid_item
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val type = getItemViewType(position)
        // Every position reports TYPE_NONE when the list is empty, so nothing is bound then.
        if (type != TYPE_CONTENT) {
            return
        }
        (holder as? GalleryPinnedItemViewHolder)?.bind(getItem(position), mIsMoved)
    }

    override fun getItemCount(): Int {
        return mPinnedDataList.size
    }

    override fun getItemId(position: Int): Long {
        // The collection id serves as the item id, and positions at or past the end fall back to
        // the base implementation.
        return if (mPinnedDataList.isNotEmpty() && position < mPinnedDataList.size) {
            mPinnedDataList[position].id
        } else super.getItemId(position)
    }

    override fun getItem(position: Int): PinnedCollections? {
        // Returns null for negative or out-of-range positions instead of throwing.
        return if (mPinnedDataList.isNotEmpty() && position >= 0 && position < mPinnedDataList.size) {
            mPinnedDataList[position]
        } else null
    }

    override fun getItemViewType(position: Int): Int {
        return if (mPinnedDataList.isNotEmpty()) {
            return TYPE_CONTENT
        } else TYPE_NONE
    }

    fun moveItem(fromPosition: Int, toPosition: Int, notifyChange: Boolean): Boolean {
        // Rejects an empty list, negative indexes, a move onto the same index and a source at or
        // past the end. For example, moving 0 to 2 in [A,B,C] removes A and inserts it at 2,
        // giving [B,C,A].
        if (mPinnedDataList.isEmpty() || fromPosition < 0 || toPosition < 0
            || fromPosition == toPosition || fromPosition >= itemCount) {
            return false
        }
        val item = mPinnedDataList.removeAt(fromPosition)
        mPinnedDataList.add(toPosition, item)
        // With notifyChange false the list changes without notifying the RecyclerView, so the
        // caller must keep the views in step.
        if (notifyChange) {
            notifyItemMoved(fromPosition, toPosition)
        }
        return true
    }

    fun addPinnedDataList(collections: PinnedCollections) {
        // A collection whose id is already present is ignored; a new one is appended and announced
        // at the last position.
        if (mPinnedDataList.find { it.id == collections.id } == null) {
            mPinnedDataList.add(collections)
            notifyItemInserted(mPinnedDataList.size - 1)
        }
    }

    fun changeUI(collections: PinnedCollections?, action: Int) {
        collections?.let {
            when (action) {
                1 -> {
                    addPinnedDataList(collections)
                }
                2 -> {
                    val changeIndex = getChangeIndex(collections, action)
                    if (changeIndex > -1) {
                        // An existing entry that cannot be unpinned and now has no photos is
                        // removed; any other existing entry is replaced only when shouldRefresh
                        // finds a change.
                        if (PinnedOperationManager.getInstance()
                                .canUnpin(collections.type, collections.serverCollectionId)
                            .not() && it.photoCount <= 0
                        ) {
                            doDeleteLock(collections, action)
                        } else {
                            if (shouldRefresh(mPinnedDataList[changeIndex],collections)) {
                                mPinnedDataList[changeIndex] = collections
                                notifyItemChanged(changeIndex)
                            }
                        }
                    } else {
                        // No entry matches: outside pick mode, a collection that cannot be
                        // unpinned and has photos is appended.
                        if (context.isFromPick().not() && PinnedOperationManager.getInstance()
                                .canUnpin(collections.type, collections.serverCollectionId)
                            .not() && it.photoCount > 0
                        ) {
                            addPinnedDataList(collections)
                            if (mPinnedDataList.size >= 2) {
                                // Puts the new item after its predecessor: a predecessor sort of 7
                                // and an own sort of 3 give 8, and that value is then written to
                                // the database.
                                collections.sort = maxOf(mPinnedDataList[mPinnedDataList.size - 2].sort, collections.sort) + 1
                                pinnedOperationScope.launch {
                                    PinnedCollectionsDbUtils.update(collections)
                                    // Once a sort value passes 100000, all pinned rows are
                                    // renumbered after the update.
                                    if (collections.sort > 100000) {
                                        PinnedCollectionsDbUtils.reSortAllPinned()
                                    }
                                }
                            }
                        }
                        DefaultLogger.e("GalleryPinnedAdapter", "data not exist")
                    }
                }
                3 -> {
                    doDeleteLock(collections, action)
                }
            }
        }
    }

    fun doDeleteLock(collections: PinnedCollections, action: Int) {
        val changeIndex = getChangeIndex(collections, action)
        // Only the first match is removed; with no match the list stays as it is and an error is
        // logged.
        if (changeIndex > -1) {
            mPinnedDataList.removeAt(changeIndex)
            notifyItemRemoved(changeIndex)
        } else {
            DefaultLogger.e("GalleryPinnedAdapter", "data not exist")
        }
    }

    /**
     * Works the same as plain equality: two nulls are equal, and null against a non-null value is
     * not.
     */
    fun pathIsSame(path: String?, compare: String?): Boolean {
        if (path == null && compare == null) {
            return true
        }
        return path == compare
    }

    fun nameIsSame(name: String?, compare: String?): Boolean {
        if (name == null && compare == null) {
            return true
        }
        return name == compare
    }

    fun shouldRefresh(oldCollections: PinnedCollections, newCollections: PinnedCollections): Boolean {
        val oldCount = oldCollections.photoCount
        val oldCoverPath = oldCollections.coverPath
        val oldName = oldCollections.name
        val newCount = newCollections.photoCount
        val newCoverPath = newCollections.coverPath
        val newName = newCollections.name

        // Any change in photo count forces a refresh. Otherwise types 6 and 15 compare only
        // coverId, and other types compare cover path and name; for example, same count and path
        // but a new name returns true.
        if (oldCount != newCount) {
            return true
        }

        return if (newCollections.type == 6 || newCollections.type == 15) {
            newCollections.coverId != oldCollections.coverId
        } else {
            !(pathIsSame(oldCoverPath, newCoverPath) && nameIsSame(oldName, newName))
        }
    }

    fun getChangeIndex(collections: PinnedCollections, action: Int): Int {
        // For types 6 and 15 an item matches when its name equals the incoming localCollectionId;
        // other types match on localCollectionId. The type must match in both cases, and the
        // result is the first match, or -1 if none.
        return if (collections.type == 6 || collections.type == 15) {
            mPinnedDataList.indexOfFirst { it.name == collections.localCollectionId && it.type == collections.type }
        } else {
            mPinnedDataList.indexOfFirst { it.localCollectionId == collections.localCollectionId && it.type == collections.type }
        }
    }

    fun clear() {
        // Clears the list in place, so a list passed to refreshPinnedListData is emptied as well.
        mPinnedDataList.clear()
        notifyDataSetChanged()
    }

    companion object {
        const val TYPE_CONTENT = 0
        const val TYPE_NONE = -1
    }
}
