/*
 * Grid layout manager whose layout pass catches any Exception thrown by GridLayoutManager and logs
 * its message instead of rethrowing it.
 */
package com.miui.gallery.pinned

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.glide.util.DefaultLogger

class PinnedGridLayoutManager : GridLayoutManager {
    private val TAG = "PinnedGridLayoutManager"

    constructor(context: Context?, spanCount: Int) : super(context, spanCount)

    constructor(
        context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            // When this throws, the pass ends early with only a debug log, so the RecyclerView
            // does not crash from this call.
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            DefaultLogger.d(TAG, "onLayoutChildren exception msg = ${e.message}")
        }
    }
}
