/*
 * Forwards show and image-path binding calls to the empty-state view in the item layout; setHide
 * does nothing.
 */
package com.miui.gallery.ui.thatyear.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.R
import com.miui.gallery.ui.thatyear.view.ThatTodayYearEmptyView

class ThatYearTodayDayEmptyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Null when the layout lacks this id; every call then does nothing.
     */
    private val emptyRecyclerView: ThatTodayYearEmptyView? = itemView.findViewById(R.id.recycler_view_child)

    fun show() {
        emptyRecyclerView?.show()
    }

    fun bindImage(pathList: List<String>) {
        emptyRecyclerView?.bindImage(pathList)
    }

    fun setHide() {
    }
}
