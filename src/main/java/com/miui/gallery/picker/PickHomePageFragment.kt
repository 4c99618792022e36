package com.miui.gallery.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.miui.gallery.R

/**
 * The picker's first tab: all the user's media, newest first, in a grid to pick from (the secret album's stay
 * out, as in every pick). It loads when shown and again when the storage permissions were checked; with no media it
 * shows the picker's empty page.
 */
class PickHomePageFragment : PickAlbumDetailFragment() {
    override fun baseSelection(): String = "localGroupId != -1000"

    override fun baseSelectionArgs(): Array<String>? = null

    /** The grid with the picker's empty page ([R.layout.picker_home_page_empty]) in its place while there is no media. */
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = super.onInflateView(inflater, container, savedInstanceState)
        val page = FrameLayout(inflater.context)
        page.addView(grid, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val empty = inflater.inflate(R.layout.picker_home_page_empty, page, false)
        page.addView(empty)
        mRecyclerView.setEmptyView(empty)
        return page
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reload()
    }

    /** The storage permissions were checked: the media may be readable now. */
    fun onPermissionsChecked() {
        reload()
    }
}
