/*
 * setData replaces the whole list and rebinds every row. Each bean's type value becomes the view
 * type, which onCreateViewHolder maps back to a content, empty or stub holder. Page height is set
 * when a holder is made and again at each bind, from the registered list or else the view's
 * parent, less the bottom region. Content holders receive the page fragment for their inner list.
 */
package com.miui.gallery.ui.thatyear.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.ui.thatyear.bean.ThatYearDayMultiBean
import com.miui.gallery.ui.thatyear.bean.ThatYearDayMultiType
import com.miui.gallery.ui.thatyear.fragment.ThatYearTodayPageFragment
import com.miui.gallery.ui.thatyear.view.ThatYearTodayDayParent
import com.miui.gallery.ui.thatyear.viewholder.ThatYearTodayDayContentViewHolder
import com.miui.gallery.ui.thatyear.viewholder.ThatYearTodayDayEmptyViewHolder
import com.miui.gallery.ui.thatyear.viewholder.ThatYearTodayDayStubViewHolder

/**
 * The vertical day list of ThatYearTodayDayFragment (written from its caller): one full page per year of the day
 * (its photos under the year's label), the empty page when the day has none, and the closing stub page that the
 * parent's whole-page moves snap to. Each page is as high as the list less the parent's bottom region.
 */
class ThatTodayYearDayAdapter(private val pageFragment: ThatYearTodayPageFragment?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The beans in display order; setData replaces them all.
     */
    private val mData = mutableListOf<ThatYearDayMultiBean>()
    /**
     * The list whose height sizes the pages; until it is set, the parent passed in is used
     * instead.
     */
    private var mRecyclerView: RecyclerView? = null

    fun setRecyclerView(recyclerView: RecyclerView?) {
        mRecyclerView = recyclerView
    }

    fun setData(data: List<ThatYearDayMultiBean>) {
        mData.clear()
        mData.addAll(data)
        // The change is reported as a whole, so every row is bound again.
        notifyDataSetChanged()
    }

    /**
     * This is the live list, so it reflects any later setData.
     */
    fun getData(): List<ThatYearDayMultiBean> = mData

    override fun getItemCount(): Int = mData.size

    /**
     * The bean's type value is the view type; onCreateViewHolder turns it back into a holder.
     */
    override fun getItemViewType(position: Int): Int = mData[position].type.value

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            // The content page's inner list gets the page fragment; if that list is null, the ?.
            // call skips it.
            ThatYearDayMultiType.CONTENT.value -> ThatYearTodayDayContentViewHolder(
                inflater.inflate(R.layout.layout_that_year_today_day_content, parent, false)
            ).also { it.mRecyclerView?.mFragment = pageFragment }

            ThatYearDayMultiType.EMPTY.value -> ThatYearTodayDayEmptyViewHolder(
                inflater.inflate(R.layout.layout_that_year_today_day_empty, parent, false)
            )

            else -> ThatYearTodayDayStubViewHolder(View(parent.context).apply {
                // Any type other than content and empty becomes this bare view, whose height of 0
                // is replaced right below.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            })
        }
        // The height is set here and again at each bind, because the list's height can change
        // after a holder is made, for example from 0 before the first layout.
        holder.itemView.layoutParams.height = getPageHeight(parent)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (mRecyclerView ?: holder.itemView.parent as? ViewGroup)?.let { holder.itemView.layoutParams.height = getPageHeight(it) }
        if (holder is ThatYearTodayDayContentViewHolder) {
            holder.bind(mData[position])
        }
    }

    private fun getPageHeight(parent: ViewGroup): Int {
        // The constant is subtracted as a plain integer. For example, if it were 200, a list 2000
        // high would give pages 1800 high.
        val height = (mRecyclerView ?: parent).height - ThatYearTodayDayParent.BOTTOM_REGION_THRESHOLD_DP.toInt()
        // A list that is not laid out yet, or is shorter than the bottom region, gives a height of
        // 0 or less, so the page fills the parent instead.
        return if (height > 0) height else ViewGroup.LayoutParams.MATCH_PARENT
    }
}
