/*
 * Lets a long press in a RecyclerView proceed only when both views are present, the adapter
 * exists, and the item at the pressed position has view type 1.
 */
package com.miui.gallery.biz.cardlicense.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper

class CommonLaunchLongClickCheck : EditableListViewWrapper.OnLongClickCheck {

    override fun canNext(
        recyclerView: RecyclerView?,
        ignoredView: View?,
        position: Int,
        id: Long
    ): Boolean {
        if (recyclerView == null) return false
        if (ignoredView == null) return false

        val adapter = recyclerView.adapter ?: return false
        val viewType = adapter.getItemViewType(position)

        return viewType == 1
    }
}
