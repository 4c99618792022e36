/*
 * Binds navigation rows: each bound view that accepts a listener receives the shared click
 * listener. While the animation flag is set and full search is supported, history, guide-word and
 * tip views each start an open animation. Each view type gets its own third argument: 100, 50 or
 * 150. The flag starts true and is cleared when a tip view's animation completes. It is also
 * cleared, or set again, through animShowItem, which the adapter calls.
 */
package com.miui.gallery.search.navigationpage

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.search.adapter.AdapterViewFactory
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.search.utils.SuggestionPageAnimHelper

import miuix.animation.listener.TransitionListener

class NavigationPageViewFactory2(
    private val listener: INavigationViewClickListener
) : AdapterViewFactory() {

    /**
     * Shared by every bind, so turning it off stops entry animations for all later binds until it
     * is set again.
     */
    private var animShowItem = true

    override fun bindViewHolder(position: Int, suggestion: Suggestion, holder: RecyclerView.ViewHolder) {
        super.bindViewHolder(position, suggestion, holder)
        val view = holder.itemView
        val navigationViewClickListener = view as? INavigationClickableView
        navigationViewClickListener?.setNavigationViewClickListener(listener)
        // Views of any other type only get the listener; lite-only search skips every entry
        // animation.
        if (animShowItem && !SearchUtils.isOnlySupportLiteSearch()) {
            if (view is SearchHistoryView2) {
                SuggestionPageAnimHelper.openSearchPage(view, TransitionListener(), 100)
            } else if (view is SearchGuideWordView) {
                SuggestionPageAnimHelper.openSearchPage(view, TransitionListener(), 50)
            } else if (view is SearchTipView) {
                SuggestionPageAnimHelper.openSearchPage(view, object : TransitionListener() {
                    override fun onComplete(toTag: Any) {
                        super.onComplete(toTag)
                        animShowItem = false
                    }
                }, 150)
            }
        }
    }

    fun animShowItem(animShowItem: Boolean) {
        this.animShowItem = animShowItem
    }
}
