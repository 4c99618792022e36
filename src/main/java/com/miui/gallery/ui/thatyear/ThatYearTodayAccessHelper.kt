/*
 * Exposes the items drawn inside a recycler view to accessibility services as virtual views. Every
 * lookup scans the view's mVirtualViewMap, which must be non-null whenever the helper is queried.
 * Each entry carries an id, bounds, text and a shown flag, and only shown entries can be reached
 * or focused.
 */
package com.miui.gallery.ui.thatyear

import android.graphics.Rect
import android.os.Bundle
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper

import com.miui.gallery.ui.thatyear.bean.ThatYearTodayVirtualView
import com.miui.gallery.ui.thatyear.view.ThatTodayYearItemRecyclerView

class ThatYearTodayAccessHelper(val recyclerView : ThatTodayYearItemRecyclerView) : ExploreByTouchHelper(recyclerView) {
    override fun getVirtualViewAt(x: Float, y: Float): Int {
        val findVirtualViewByBoords = findVirtualViewByBoords(x, y)
        // Int.MIN_VALUE is ExploreByTouchHelper's INVALID_ID, so a point over a hidden entry or
        // over no entry reports no virtual view.
        return if (findVirtualViewByBoords != null && findVirtualViewByBoords.mShow) findVirtualViewByBoords.mId else (Int.MIN_VALUE)
    }

    override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
        val mVirtualViewMap = recyclerView.mVirtualViewMap!!

        for ((key, value) in mVirtualViewMap) {
            if (value.mShow) {
                virtualViewIds.add(value.mId)
            }
        }
    }

    override fun onPopulateEventForVirtualView(virtualViewId: Int, event: AccessibilityEvent) {
        findVirtualViewById(virtualViewId)?.let { event.contentDescription = it.mText }
    }

    override fun onPopulateNodeForVirtualView(
        virtualViewId: Int,
        node: AccessibilityNodeInfoCompat
    ) {
        // ExploreByTouchHelper throws if a node gets no text or description, or no parent bounds,
        // so an unknown id still gets an empty description and an empty rect.
        var virtualView = findVirtualViewById(virtualViewId) ?: run {
            node.contentDescription = ""
            node.setBoundsInParent(Rect(0, 0, 0, 0))
            return
        }

        if (virtualView.mShow) {
            node.text = virtualView.mText
            node.setBoundsInParent(virtualView.mBounds)
            node.isFocusable = true
            node.contentDescription = virtualView.mText
        } else {
            node.text = virtualView.mText
            node.setBoundsInParent(Rect(0, 0, 0, 0))
            node.isFocusable = false
            node.contentDescription = virtualView.mText
        }
    }

    fun findVirtualViewById(i: Int): ThatYearTodayVirtualView? {
        val mVirtualViewMap = recyclerView.mVirtualViewMap!!
        for ((key, value) in mVirtualViewMap) {
            if (value.mId == i) {
                return value
            }
        }
        return null
    }

    /**
     * Coordinates are truncated to ints, and the first entry in map order whose bounds contain the
     * point wins, even if that entry is hidden.
     */
    fun findVirtualViewByBoords(x: Float, y: Float): ThatYearTodayVirtualView? {
        val mVirtualViewMap: Map<String, ThatYearTodayVirtualView> =
            recyclerView.mVirtualViewMap!!
        for ((key, value) in mVirtualViewMap) {
            if (value.mBounds.contains(x.toInt(), y.toInt())) {
                return value
            }
        }
        return null
    }

    override fun onPerformActionForVirtualView(
        virtualViewId: Int,
        action: Int,
        arguments: Bundle?
    ): Boolean {
        // No action is handled for any virtual view.
        return false
    }
}
