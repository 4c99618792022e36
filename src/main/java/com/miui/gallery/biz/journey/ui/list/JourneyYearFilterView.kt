/*
 * Year filter bar for the journey list: a FilterSortView2 that exposes tab removal and the tab
 * count through public wrappers.
 */
package com.miui.gallery.biz.journey.ui.list

import android.content.Context
import android.util.AttributeSet
import miuix.miuixbasewidget.widget.FilterSortView2

class JourneyYearFilterView(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int
) : FilterSortView2(context, attrs, defStyleAttr) {

    /**
     * Two-argument constructor for layout inflation, using defStyleAttr 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    fun removeAllTabs() {
        super.removeAllTabViews()
    }

    fun getAllTabCount(): Int {
        return super.getTabCount()
    }

}
