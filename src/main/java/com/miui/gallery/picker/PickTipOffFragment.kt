/*
 * Reuses the album detail picker, defaults its sort to creation date, and converts item indexes to
 * adapter positions past non-item rows.
 */
package com.miui.gallery.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miui.gallery.adapter.SortBy

class PickTipOffFragment : PickAlbumDetailFragment() {
    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View? =
            super.onInflateView(inflater, container, savedInstanceState)
        // Maps an item index to its adapter position, skipping rows whose view type is not 1
        mRecyclerView?.setAdapterPos2ViewPosConverter { pos: Int ->
            mRecyclerView.getAdapter()?.let { adapter ->
                var offset = 0
                for (i in 0 until adapter.itemCount) {
                    if (adapter.getItemViewType(i) != 1) {
                        offset++
                    } else {
                        val itemIndex = i - offset
                        // Example: view types [0,1,1,0,1] and pos 2 give itemIndex 0 and 1 at i=1
                        // and i=2, then itemIndex 2 at i=4, so 4 is returned.
                        if (itemIndex >= pos) {
                            return@setAdapterPos2ViewPosConverter i
                        }
                    }
                }
            }
            // Reached when the adapter is null or no item row has index pos or higher, and then
            // pos is returned unchanged.
            pos
        }
        return view!!
    }

    override fun getAlbumDetailDefaultSort(): SortBy {
        return SortBy.CREATE_DATE
    }

}
