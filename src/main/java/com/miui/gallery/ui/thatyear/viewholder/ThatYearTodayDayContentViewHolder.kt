/*
 * Binds one year's entry in the that-year-today list. It passes the bean's list to the child
 * RecyclerView, then shows a date built from the bean's year in the time label.
 */
package com.miui.gallery.ui.thatyear.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ui.thatyear.bean.ThatYearDayMultiBean
import com.miui.gallery.ui.thatyear.view.ThatTodayYearChildRecyclerView

import java.util.Calendar

import miuix.pickerwidget.date.DateUtils

class ThatYearTodayDayContentViewHolder(private val itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mRecyclerView: ThatTodayYearChildRecyclerView? = itemView.findViewById(R.id.recycler_view_child)
    private val tvTime: TextView? = itemView.findViewById(R.id.tv_time)

    fun bind(data: ThatYearDayMultiBean) {
        mRecyclerView?.setData(data.list)
        if (data.dayOfYear.isNullOrEmpty()) return
        val timeString = data.dayOfYear!!
        val calendar = Calendar.getInstance()
        // dayOfYear is parsed as a year, so "2019" sets YEAR to 2019 while month, day and time
        // stay at now. A non-numeric string makes toInt throw.
        calendar.set(Calendar.YEAR, timeString.toInt())
        tvTime?.text = DateUtils.formatDateTime(GalleryApp.sGetAndroidContext(), calendar.timeInMillis, 512)
    }
}
