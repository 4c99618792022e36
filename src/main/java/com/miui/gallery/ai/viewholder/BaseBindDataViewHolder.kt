/*
 * A base holder whose subclasses bind a position, a typed item and an optional extra value.
 */
package com.miui.gallery.ai.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBindDataViewHolder<DATA>(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val itemView = itemView

    abstract fun bindData(position: Int, data: DATA, extra: Any?)
}
