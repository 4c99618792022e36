/*
 * Sets up a search result RecyclerView in one of two modes, chosen by
 * SearchUtils.isOnlySupportLiteSearch. Lite mode uses a 2- or 4-column grid, a spacing decoration
 * and a SuggestionLiteResultAdapter. Normal mode uses a new GalleryGridLayoutManager, a span
 * lookup, the inner spacing decoration and a SuggestionResultAdapter. The helper keeps each
 * decoration it added in a field, so a repeated configRecycleView call removes it before adding
 * one again and offsets do not stack. In normal mode one media item size, derived from the page
 * width, feeds both the view factory and the decoration, so cells and gaps together span the page
 * width.
 */
package com.miui.gallery.search.resultpage

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GalleryGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.search.adapter.DiffResultSearchPageAdapter
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.widget.recyclerview.GridItemSpacingDecoration
import java.lang.ref.WeakReference

class SearchResultRecycleViewConfigHelper(val context: Activity) {

    /**
     * Decoration added in normal mode, kept so the next normal-mode configuration can remove it
     * before adding a new one.
     */
    private var myItemDecoration: MyItemDecoration? = null

    /**
     * Lite-mode decoration, created on the first lite configuration and then reused: later calls
     * remove and re-add this same instance.
     */
    private var myItemDecorationLite: GridItemSpacingDecoration? = null

    /**
     * Spaces grid cells (view type 5) so that spanCount cells of width itemWH fill the search page
     * width, with the leftover width shared out as gaps; every other view type and an empty
     * adapter get the default offsets. The activity is held through a WeakReference.
     */
    private inner class MyItemDecoration(activity: Activity, var itemWH: Int, var spanCount: Int) :
        RecyclerView.ItemDecoration() {

        private val mActRef = WeakReference<Activity>(activity)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val adapter = parent.adapter
            if (adapter != null && adapter.itemCount > 0) {
                val position = parent.getChildAdapterPosition(view)
                val adapterItemViewType = adapter.getItemViewType(position)
                // The column index is counted from the first type-5 item, so header rows above the
                // grid don't shift columns. Example: with 2 leading items and spanCount 4,
                // position 6 gives real position 4, which is column 0 of the second row. If no
                // item has type 5, all items are counted.
                var placeholderCount = 0
                val itemCount = adapter.itemCount
                // count the leading items before the first grid item (view type 5)
                for (i in 0 until itemCount) {
                    if (adapter.getItemViewType(i) != 5) {
                        placeholderCount++;
                    } else {
                        break
                    }
                }

                val searchPageWidth = SearchUtils.getSearchPageWidth(mActRef.get())
                val layoutDirRtl = ScreenUtils.isRtl(parent.context)
                // Leftover width spread over the spanCount - 1 inner gaps. Example: width 1000,
                // itemWH 240, spanCount 4 gives (1000 - 960) / 3 ≈ 13.33 px.
                val spacing =
                    (searchPageWidth * 1.0f - itemWH * spanCount) / (spanCount - 1)
                if (adapterItemViewType == 5) {
                    val adapterRealPosition = position - placeholderCount
                    // calculate column position
                    val posInRow = adapterRealPosition % spanCount
                    // Column p gets p*s/n on its leading side and s - (p+1)*s/n on its trailing
                    // side. The outer edges therefore get 0, neighbours are s apart, and every
                    // cell loses the same s - s/n. With s = 13.33 and n = 4, column 1 gets 3 and 6
                    // after truncation. In RTL the sides swap because column 0 sits on the right.
                    if (layoutDirRtl) {
                        outRect.right = (posInRow * spacing / spanCount).toInt()
                        outRect.left = (spacing - (posInRow + 1) * spacing / spanCount).toInt()
                    } else {
                        outRect.left = (posInRow * spacing / spanCount).toInt()
                        outRect.right =
                            (spacing - (posInRow + 1) * spacing / spanCount).toInt()
                    }
                    // Only rows after the first grid row get a top gap, so the first row sits
                    // flush under the items before it.
                    if (adapterRealPosition >= spanCount) {
                        outRect.top = spacing.toInt()
                    } else {
                        outRect.top = 0
                    }

                } else {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            } else {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }

    // if onlyLiteSearch, return SuggestionLiteResultAdapter，otherwise SuggestionResultAdapter
    fun configRecycleView(
        recycleView: RecyclerView,
        resultMediaItemClickListener: IResultMediaItemClickListener
    ): DiffResultSearchPageAdapter {
        if (SearchUtils.isOnlySupportLiteSearch()) {
            return configLiteSearchResultView(recycleView, resultMediaItemClickListener)
        } else {
            return configNormalSearchResultView(resultMediaItemClickListener, recycleView)
        }
    }

    private fun configLiteSearchResultView(
        view: RecyclerView,
        listener: IResultMediaItemClickListener
    ): DiffResultSearchPageAdapter {
        // resource
        val configuration = context.resources.configuration
        // Lite grid uses 4 columns in landscape and 2 otherwise.
        val mSpanCount = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            4
        } else {
            2
        }

        // layoutManager
        val layoutManager = view.layoutManager
        // An existing grid layout manager only has its span count changed and is kept; any other
        // layout manager is replaced.
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanCount = mSpanCount
        } else {
            view.layoutManager = GalleryGridLayoutManager(context, mSpanCount)
        }

        val adapter = view.adapter
        // itemDecoration
        val mMargin = ScreenUtils.dpToPixel(12f).toInt()
        // The decoration is removed before it is added, so repeated calls never register it twice.
        // On the first call it is created with 12 dp for both size arguments.
        if (myItemDecorationLite != null) {
            view.removeItemDecoration(myItemDecorationLite!!)
        } else {
            myItemDecorationLite = GridItemSpacingDecoration(view, false, mMargin, mMargin)
        }
        view.addItemDecoration(myItemDecorationLite!!)

        // The first lite configuration sets 22 dp side padding and installs a new adapter. Later
        // calls keep the adapter that is already there.
        if (adapter !is DiffResultSearchPageAdapter) {
            // padding margin
            val margin = ScreenUtils.dpToPixel(22f).toInt()
            view.setPadding(margin, 0, margin, 0)

            //use factory
            val factory = SearchResultBanner.SearchResultBannerItemViewFactory(listener)
            val newAdapter = SuggestionLiteResultAdapter(factory)
            view.adapter = newAdapter
            return newAdapter
        } else {
            // With the adapter already in place, for example after the span count changed, this
            // waits for the next layout, then redoes the decorations and rebinds every item once.
            // The listener removes itself, and the isAlive check avoids calling a dead
            // ViewTreeObserver, which throws.
            view.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.viewTreeObserver.isAlive) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        view.invalidateItemDecorations()
                        adapter.notifyDataSetChanged()
                    }
                }
            })
            return adapter
        }
    }

    private fun configNormalSearchResultView(
        listener: IResultMediaItemClickListener,
        view: RecyclerView
    ): SuggestionResultAdapter {
        // In normal mode the column count comes from an integer resource, not from the
        // orientation.
        val spanCount =
            context.resources.getInteger(R.integer.search_realtime_show_count_of_line)

        val dividerSize = ScreenUtils.dpToPixel(1.5f)
        // The same size goes to the view factory, the decoration and the adapter's preload size.
        val mediaItemWH = calMediaItemWH(spanCount, dividerSize)
        val factory = SearchResultPageViewFactory(listener, mediaItemWH)
        val mySectionAdapter = SuggestionResultAdapter(factory)

        val normalModeLayoutManager = GalleryGridLayoutManager(context, spanCount)

        // prefetch
        normalModeLayoutManager.isItemPrefetchEnabled = true
        normalModeLayoutManager.initialPrefetchItemCount = 20

        // grid items (view type 5) take one span, everything else the whole row
        val gridSpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions outside the adapter's current range fall back to a full row, like
                // every non-grid view type.
                if (position in 0 until mySectionAdapter.itemCount &&
                    mySectionAdapter.getItemViewType(position) == 5
                ) {
                    return 1
                }
                return spanCount
            }
        }
        normalModeLayoutManager.spanSizeLookup = gridSpanSizeLookup

        // itemDecoration
        myItemDecoration?.let {
            view.removeItemDecoration(it)
        }
        // Always a new instance, because itemWH and spanCount may have changed since the last
        // call.
        myItemDecoration =
            MyItemDecoration(context, mediaItemWH, spanCount)
        view.addItemDecoration(myItemDecoration!!)

        // The pool for grid cells (type 5) keeps 8 spare holders on low-RAM devices and 36
        // otherwise.
        view.recycledViewPool.setMaxRecycledViews(
            5, if (BaseBuildUtil.isLowRamDevice())
                8
            else 36
        )

        // Unlike lite mode, normal mode always installs a fresh layout manager and adapter.
        view.layoutManager = normalModeLayoutManager
        view.adapter = mySectionAdapter

        return mySectionAdapter
    }

    /**
     * (page width - dividers between columns) / spanCount, truncated. Example: width 1080 px,
     * divider 4.5 px, 4 columns gives (1080 - 13.5) / 4 = 266.6, so 266.
     */
    private fun calMediaItemWH(
        spanCount: Int,
        dividerSize: Float
    ) = ((SearchUtils.getSearchPageWidth(context) - (dividerSize * (spanCount - 1))) / spanCount).toInt()

    /**
     * lite search just handle first suggestion...
     */
    fun getLiteAdapterData(flatData: List<Suggestion>): List<Suggestion> {
        // Always returns a new list. An empty input gives an empty result.
        val ret: MutableList<Suggestion> = mutableListOf()
        if (flatData.isEmpty()) {
            return ret
        }
        val flatDataSuggestion = flatData[0]
        // If the first element isn't a FlatDataSuggestion, or its flatData isn't a MutableList,
        // the result stays empty.
        if (flatDataSuggestion is FlatDataSuggestion<*>) {
            (flatDataSuggestion.flatData as? MutableList<Suggestion>)?.let {
                ret.addAll(it)
            } ?: return ret
        }
        return ret
    }
}
