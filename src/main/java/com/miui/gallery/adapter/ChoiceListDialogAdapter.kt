/*
 * Backs a list dialog in which each row shows the desc of one item from selectionList. getView
 * inflates text_list_item only when no recycled view is passed in, and stores a ViewHolder in the
 * view's tag so that later calls reuse the title TextView instead of looking it up again.
 */
package com.miui.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.miui.gallery.R
import miuix.internal.util.AnimHelper

class ChoiceListDialogAdapter<T : ChoiceListDialogAdapter.IChoiceListItem>(private val selectionList: List<T>) : BaseAdapter() {
    override fun getCount(): Int {
        return selectionList.size
    }

    override fun getItem(pos: Int): T? {
        // An out-of-range position returns null rather than throwing, and getView then sets null
        // text.
        return if (pos in selectionList.indices) selectionList[pos] else null
    }

    override fun getItemId(pos: Int): Long {
        return pos.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var viewHolder: ViewHolder
        val convertView = if (convertView == null) {
            val context = parent!!.context
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.text_list_item, parent, false)
            viewHolder = ViewHolder().apply {
                tvContent = view.findViewById<TextView>(R.id.title)!!
            }
            view.tag = viewHolder
            AnimHelper.addPressAnimWithBg(view)
            view
        } else {
            // A recycled view must carry the ViewHolder set above in its tag, or this cast fails.
            viewHolder = convertView.tag as ViewHolder
            convertView
        }
        viewHolder.tvContent.text = getItem(position)?.desc
        return convertView
    }

    companion object {
        class ViewHolder {
            lateinit var tvContent: TextView
        }
    }

    interface IChoiceListItem {
        val desc: String?
    }
}
