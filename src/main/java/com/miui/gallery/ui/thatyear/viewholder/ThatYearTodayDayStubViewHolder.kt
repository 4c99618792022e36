/*
 * Holds an item view with no binding logic of its own.
 */
package com.miui.gallery.ui.thatyear.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ThatYearTodayDayStubViewHolder(private val itemView: View) : RecyclerView.ViewHolder(itemView) {
}
