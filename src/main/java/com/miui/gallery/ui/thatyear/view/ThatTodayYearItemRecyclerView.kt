package com.miui.gallery.ui.thatyear.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.ViewCompat
import com.miui.gallery.ui.thatyear.ThatYearTodayAccessHelper
import com.miui.gallery.ui.thatyear.bean.ThatYearTodayVirtualView
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView

/**
 * The photo list of one day of the that-year page (written from its callers). The year titles that the page draws
 * over the list are no views; the page keeps one virtual view a title here, by its text, and the list's
 * accessibility helper reports them.
 */
class ThatTodayYearItemRecyclerView(context: Context, attrs: AttributeSet?) : GalleryRecyclerView(context, attrs) {
    val mVirtualViewMap: MutableMap<String, ThatYearTodayVirtualView> = LinkedHashMap()

    private val mAccessHelper = ThatYearTodayAccessHelper(this)

    init {
        ViewCompat.setAccessibilityDelegate(this, mAccessHelper)
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        return mAccessHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)
    }
}
