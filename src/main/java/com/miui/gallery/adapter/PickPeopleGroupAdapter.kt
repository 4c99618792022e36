/*
 * Shows people-group albums in a grid for picking, and reports taps to a registered listener. When
 * no listener is set, a tap opens the group details page. Data arrives through swapData, which
 * loads the first non-empty list wholesale and diffs later ones against the current list. Each
 * cell is bound with the width last passed to setpictureWidth. Click handlers read album fields
 * through the position-indexed getters when the tap occurs. Long presses are not handled here.
 */
package com.miui.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.adapter.util.PeopleAlbumDataHelper
import com.miui.gallery.people.group.GroupCreatorHelper
import com.miui.gallery.ui.IPeopleItemClickListener
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.logger.DefaultLogger

class PickPeopleGroupAdapter : RecyclerView.Adapter<PickPeopleGroupAdapter.BasePeopleViewHolder>() {
    /**
     * Owned list filled in place by swapData and indexed by every getter.
     */
    private var data: MutableList<PeopleDataFactory.PeopleAlbum> = ArrayList()
    private var onItemClickListener: IPeopleItemClickListener? = null
    /**
     * Width handed to bindView for each cell. It is 0 until setpictureWidth is called.
     */
    private var pictureWith: Int = 0
    fun swapData(newData: List<PeopleDataFactory.PeopleAlbum>) {
        if (data.isNotEmpty()) {
            // The diff is built before data is cleared, because the callback is given this same
            // list object as the old list.
            val diffResult =
                    DiffUtil.calculateDiff(
                            PeopleAlbumDataHelper.getPeopleGroupDiffCallback(
                                    data,
                                    newData
                            )
                    )
            data.clear()
            data.addAll(newData)
            diffResult.dispatchUpdatesTo(this)
        } else {
            data.addAll(newData)
            notifyDataSetChanged()
        }
    }

    inner class BasePeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BasePeopleViewHolder {
        /**
         * Unlike PeopleGroupAdapter, cells are inflated synchronously on the calling thread.
         */
        return BasePeopleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pick_group_grid_item,parent,false))
    }


    override fun onBindViewHolder(holder: BasePeopleViewHolder, position: Int) {
        val peopleAlbum = data[position]
        peopleAlbum?.bindView(holder.itemView, 2,pictureWith)
        holder.itemView.setOnClickListener { view: View ->
            val pos = holder.adapterPosition
            // This skips taps on a holder whose item is being removed, and positions past the
            // current list.
            if (pos == RecyclerView.NO_POSITION || pos >= data.size) return@setOnClickListener
            if (onItemClickListener != null) {
                onItemClickListener?.onItemClick(
                        view, pos, getItemKey(pos)?.toLong() ?: 0L,
                        getAlbumServerId(pos), getAlbumGroupId(pos),
                        getAlbumName(pos), getAlbumCoverId(pos),
                        getAlbumCoverPath(pos), 2
                )
            } else {
                // This runs only without a click listener and navigates straight to the group's
                // details page.
                IntentUtil.gotoPeopleGroupDetailsPage(
                        GroupCreatorHelper.tryGetActivity(holder.itemView.context),
                        getItemKey(pos).toString(), getAlbumServerId(pos),
                        getAlbumName(pos), getAlbumGroupId(pos),
                        getAlbumCoverId(pos), 3,holder.itemView
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemId(i: Int): Long {
        if (i >= 0 && i < data.size) {
            // The id is the group id's hash plus the position, with 0 for a null group id. For
            // example, hash 100 at index 2 gives 102. Out-of-range indexes log and return -1.
            return getAlbumGroupId(i).hashCode().toLong() + i
        }
        DefaultLogger.i(TAG,"invalid item id");
        return -1
    }

    fun getItemKey(i: Int): Int? {

        // The index must lie within 0 until itemCount, because the getters read data without
        // checks.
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
    fun setOnItemClickListener(onItemClickListener: IPeopleItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Setting the width does not notify the adapter, so only cells bound afterwards use the new
     * value.
     */
    fun setpictureWidth(pictureWith: Int) {
        this.pictureWith = pictureWith
    }

    companion object {
        private const val TAG = "PeopleGroupAdapter"
    }
}
