/*
 * Adapter view factory for the search result page. It passes the click listener to result banners,
 * forces media tiles to a square mediaItemWH size, and, when animShowItem is true, plays a
 * staggered scale-and-fade entrance as items bind. The start and end states and the config are
 * built lazily once and reused on every bind.
 */
package com.miui.gallery.search.resultpage

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.search.adapter.AdapterViewFactory
import com.miui.gallery.search.core.suggestion.Suggestion
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

class SearchResultPageViewFactory(
    val listener: IResultMediaItemClickListener,
    val mediaItemWH: Int
) : AdapterViewFactory() {

    override fun bindViewHolder(position: Int, suggestion: Suggestion, holder: RecyclerView.ViewHolder) {
        super.bindViewHolder(position, suggestion, holder)
        val itemView = holder.itemView
        if (itemView is SearchResultBanner) {
            itemView.setResultClickListener(listener)
        }
        if (animShowItem) {
            // The span count is read from resources on every bind.
            val spanCount = GalleryApp.sGetAndroidContext().resources
                .getInteger(R.integer.search_realtime_show_count_of_line)
            // 媒体反弹动画表现为同行的一齐反弹，其他项按位置单独计算
            if (holder.itemView is SearchResultMediaView) {
                // Media items in the same row share a delay. With a span count of 4, positions 1
                // to 4 give (0..3)/4+1 = 1, so 100 ms, and positions 5 to 8 give 150 ms.
                animConfig.setDelay(((position - 1) / spanCount + 1) * 50 + 50L)
            } else {
                // Other items stagger one by one: position 0 waits 50 ms, position 3 waits 200 ms.
                animConfig.setDelay(position * 50 + 50L)
            }
            // animConfig is shared, so its delay is overwritten on each bind, just before the
            // animation starts. setTo jumps to 0.9 scale and alpha 0 first.
            Folme.useAt(holder.itemView).state().setTo(startState).to(endState, animConfig)
        }
    }

    private val startState: AnimState by lazy {
        AnimState().apply {
            add(ViewProperty.SCALE_X, 0.9f)
            add(ViewProperty.SCALE_Y, 0.9f)
            add(ViewProperty.ALPHA, 0f)
        }
    }

    private val endState: AnimState by lazy {
        AnimState().apply {
            add(ViewProperty.SCALE_X, 1f)
            add(ViewProperty.SCALE_Y, 1f)
            add(ViewProperty.ALPHA, 1f)
        }
    }

    /**
     * 是否有ItemShow动画
     */
    var animShowItem: Boolean = false

    private val animConfig: AnimConfig by lazy {
        AnimConfig().apply {
            ease = FolmeEase.spring(0.95f, 0.45f)
            // Scale keeps the spring ease, while alpha uses a 300 ms sine-out.
            setSpecial(ViewProperty.ALPHA, FolmeEase.sinOut(300))
        }
    }


    /**
     * 完成对RecyclerView中Item View的LayoutParam的更新
     */
    override fun resetViewLayoutParams(itemView: View) {
        if (itemView is SearchResultMediaView) {
            val layoutParams = itemView.layoutParams
            var changed = false
            // The layout params are reassigned only when a side actually differs, because
            // assigning them requests a new layout.
            if (layoutParams.width != mediaItemWH) {
                layoutParams.width = mediaItemWH
                changed = true
            }
            if (layoutParams.height != mediaItemWH) {
                layoutParams.height = mediaItemWH
                changed = true
            }
            if (changed) {
                itemView.layoutParams = layoutParams
            }
            itemView.setSize(mediaItemWH)
        } else {
            // Non-media views keep the base factory's layout handling.
            super.resetViewLayoutParams(itemView)
        }
    }
}
