/*
 * Supplies a pager with a fixed 2000 pages, each a ThatYearTodayDayItemFragment built from its
 * position. createFragment caches instances in mFragmentMap and reuses them, and a page's entry is
 * dropped when its view detaches. getFragment instead looks fragments up by tag in the host's
 * child fragment manager.
 */
package com.miui.gallery.ui.thatyear.adapter

import androidx.fragment.app.Fragment

import com.miui.gallery.ui.thatyear.fragment.ThatYearTodayDayItemFragment

import java.util.HashMap

import miuix.androidbasewidget.adapter.FragmentStateAdapter
import miuix.androidbasewidget.adapter.FragmentViewHolder

class ThatTodayYearPageAdapter(private val fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val mFragmentMap = HashMap<Int, ThatYearTodayDayItemFragment>()

    override fun createFragment(position: Int): Fragment {
        var fragment = mFragmentMap[position]
        if (fragment == null) {
            fragment = ThatYearTodayDayItemFragment.newInstance(position)
            mFragmentMap[position] = fragment
        }
        return fragment
    }

    override fun onViewDetachedFromWindow(holder: FragmentViewHolder) {
        super.onViewDetachedFromWindow(holder)
        mFragmentMap.remove(holder.layoutPosition)
    }

    override fun getItemCount(): Int {
        return 2000
    }

    fun getFragment(position: Int): ThatYearTodayDayItemFragment? {
        // Returns null once the host fragment has no context.
        return if (fragment.context == null) {
            null
        } else fragment.childFragmentManager.findFragmentByTag("f$position") as ThatYearTodayDayItemFragment?
    }
}
