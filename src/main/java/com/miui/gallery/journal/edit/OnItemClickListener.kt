/*
 * Callback for a click on a view, with its position and holder.
 */
package com.miui.gallery.journal.edit

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View, position: Int, viewHolder: Any)
}
