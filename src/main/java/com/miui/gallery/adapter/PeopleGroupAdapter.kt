/*
 * Shows people-group albums in a RecyclerView grid and sends taps and long presses on a cell to
 * listeners the host registers. The host feeds albums through swapData. The first non-empty load
 * refreshes every cell, and later loads apply a DiffUtil diff between the old and new lists. Each
 * click handler looks up the album's fields with the position-indexed getters at the moment of the
 * tap, so it always reads the list as it is then. When no click listener is set, a tap opens the
 * group details page directly.
 */
package com.miui.gallery.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.adapter.util.PeopleAlbumDataHelper
import com.miui.gallery.people.group.GroupCreatorHelper
import com.miui.gallery.ui.IPeopleItemClickListener
import com.miui.gallery.ui.IPeopleItemLongClickListener
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.logger.DefaultLogger
import miuix.internal.util.AsyncInflateLayoutManager

class PeopleGroupAdapter : RecyclerView.Adapter<PeopleGroupAdapter.BasePeopleViewHolder>() {
    /**
     * Owned list that swapData fills in place and every getter indexes by adapter position.
     */
    private var data: MutableList<PeopleDataFactory.PeopleAlbum> = ArrayList()
    /**
     * When true, onBindViewHolder registers no long-click handler.
     */
    private var mIgnorePeoplePageFragment = false
    private var onItemClickListener: IPeopleItemClickListener? = null
    var onLongClickListener: IPeopleItemLongClickListener? = null

    fun setOnItemClickListener(onItemClickListener: IPeopleItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The diff is calculated while data still holds the old items. Clearing first would hand the
     * callback the same list object already emptied.
     */
    fun swapData(newData: List<PeopleDataFactory.PeopleAlbum>, mRecyclerView: RecyclerView) {
        if (data.isNotEmpty()) {
            var diffResult =
                    DiffUtil.calculateDiff(
                            PeopleAlbumDataHelper.getPeopleGroupDiffCallback(
                                    data,
                                    newData
                            )
                    )
            data.clear()
            data.addAll(newData)
            diffResult.dispatchUpdatesTo(this)
            // Item decorations are recomputed because diffed inserts, moves and removals shift
            // which cells sit at the edges.
            mRecyclerView.invalidateItemDecorations()
        } else {
            // An empty current list gives no base to diff against, so the whole list is loaded and
            // every cell redrawn.
            data.addAll(newData)
            notifyDataSetChanged()
        }
    }

    fun setIgnorePeoplePageFragment(mIgnorePeoplePageFragment: Boolean) {
        this.mIgnorePeoplePageFragment = mIgnorePeoplePageFragment
    }

    inner class BasePeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BasePeopleViewHolder {
        return BasePeopleViewHolder(AsyncInflateLayoutManager.getInstance()
                .inflateViewById(R.layout.group_grid_item, parent, false)!!
        )
    }

    override fun onBindViewHolder(holder: BasePeopleViewHolder, position: Int) {
        val peopleAlbum = data[position]
        peopleAlbum?.bindView(holder.itemView, 2)
        // The position is read when the tap happens, not captured at bind time. Diffed updates can
        // shift items without rebinding, and NO_POSITION marks a holder whose item is being
        // removed.
        holder.itemView.setOnClickListener { view: View ->
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // The tapped position is stored on the view's tag before the listener runs.
            view.tag = position
            if (onItemClickListener != null) {
                onItemClickListener?.onItemClick(
                        view, position, getItemKey(position)?.toLong() ?: 0L,
                        getAlbumServerId(position), getAlbumGroupId(position),
                        getAlbumName(position), getAlbumCoverId(position),
                        getAlbumCoverPath(position), 2
                )
            } else {
                // This runs only when no click listener is registered. It opens the group details
                // page for the tapped album.
                IntentUtil.gotoPeopleGroupDetailsPage(
                        GroupCreatorHelper.tryGetActivity(holder.itemView.context),
                        getItemKey(position).toString(), getAlbumServerId(position),
                        getAlbumName(position), getAlbumGroupId(position),
                        getAlbumCoverId(position), 3,holder.itemView
                )
            }
        }
        if (!mIgnorePeoplePageFragment) {
            // The handler returns true only when a listener consumed the press. Returning false
            // lets the view handle the long press normally.
            holder.itemView.setOnLongClickListener { view: View ->
                DefaultLogger.fd(TAG, "onLongClickListener ${onLongClickListener.toString()}")
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                if (onLongClickListener != null) {
                    onLongClickListener?.onItemLongClick(
                            view, getItemKey(position)?.toLong() ?: 0L,
                            getAlbumServerId(position), getAlbumGroupId(position),
                            getAlbumName(position), 2
                    )
                    return@setOnLongClickListener true
                } else {
                    return@setOnLongClickListener false
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The id combines the group id's hash with the position. A null group id hashes to 0, so index
     * 3 yields id 3. A group id hashing to 100 at index 2 yields 102. Any index outside 0 until
     * data.size logs and returns -1.
     */
    override fun getItemId(i: Int): Long {
        if (i >= 0 && i < data.size) {
            return getAlbumGroupId(i).hashCode().toLong() + i
        }
        DefaultLogger.i(TAG,"invalid item id");
        return -1
    }

    /**
     * Like the getters below, this indexes data directly, so i must be within 0 until itemCount or
     * the list throws.
     */
    fun getItemKey(i: Int): Int? {

        return data[i].mId
    }

    fun getAlbumServerId(i: Int): String? {
        return data[i].mAlbumServerId
    }

    fun getAlbumName(i: Int): String? {
        return data[i].mAlbumName
    }

    fun getAlbumGroupId(i: Int): String? {
        return data[i].mAlbumGroupId
    }

    fun getAlbumCoverId(i: Int): String? {
        return data[i].mCoverMediaId
    }

    fun getAlbumCoverPath(i: Int): String? {
        return data[i].filePath
    }

    companion object {
        private const val TAG = "PeopleGroupAdapter"
    }
}
