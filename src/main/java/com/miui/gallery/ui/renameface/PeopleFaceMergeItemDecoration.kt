/*
 * Draws a rounded outline around one cell of a grid RecyclerView, alongside the spacing from
 * GridItemSpacingDecoration. A caller sets the selected position. onDraw then finds the attached
 * child tagged with that position, strokes a ring slightly larger than it, and then runs the base
 * drawing. The paint, corner radius and outset are read from app resources the first time they are
 * used.
 */
package com.miui.gallery.ui.renameface

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.widget.recyclerview.GridItemSpacingDecoration

class PeopleFaceMergeItemDecoration(
    parent: RecyclerView,
    reverse: Boolean,
    spacing: Int,
    spanCount: Int
) : GridItemSpacingDecoration(parent, reverse, spacing, spanCount) {

    /**
     * Outset added on every side of the ring. At a density of 3 this is 15 px, so a 300 px cell
     * gets a 330 px wide outline.
     */
    val magic: Float by lazy {
        ScreenUtils.dpToPixel(5f)
    }

    /**
     * NO_POSITION means nothing is outlined: onDraw returns before looking for any child.
     */
    private var mSelectPosition = RecyclerView.NO_POSITION

    val mBoardRadius: Float by lazy {
        GalleryApp.sGetAndroidContext().resources.getDimension(
            R.dimen.people_merge_select_stroke_radius
        )
    }

    val mPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = GalleryApp.sGetAndroidContext().getColor(R.color.people_merge_select_stroke_color)
            style = Paint.Style.STROKE
            strokeWidth = ScreenUtils.dpToPixel(3f)
        }
    }

    fun setSelectPosition(selectPosition: Int) {
        this.mSelectPosition = selectPosition
        invalidate()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mSelectPosition == RecyclerView.NO_POSITION) {
            return
        }
        val selected: View = findSelectedView(parent) ?: return
        // The child's x and y include translation, so the ring follows moving cells. For example,
        // a 300x300 cell at (100, 200) with a 15 px outset gives a rectangle from (85, 185) to
        // (415, 515).
        val left = selected.x
        val top = selected.y
        val right = left + selected.width
        val bottom = top + selected.height
        c.drawRoundRect(left - magic, top - magic, right + magic, bottom + magic, mBoardRadius, mBoardRadius, mPaint)
        super.onDraw(c, parent, state)
    }

    /**
     * 查找被选中的 view
     */
    fun findSelectedView(parent: RecyclerView): View? {
        // Only a child whose tag is an Int equal to the selected position matches. When no
        // attached child carries that tag, null is returned and nothing is drawn.
        val layoutManger = parent.layoutManager ?: return null
        val count = layoutManger.childCount
        if (count <= 0) {
            return null
        }
        for (i in 0 until count) {
            val view = parent.getChildAt(i)
            val tag = view.tag

            if (tag is Int && tag == mSelectPosition) {
                return view
            }
        }
        return null
    }
}
