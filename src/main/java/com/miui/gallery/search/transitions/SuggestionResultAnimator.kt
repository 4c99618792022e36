/*
 * Animates search suggestion items entering and leaving a RecyclerView, driving each item view
 * with Folme spring scale and sine fade transitions. Appearing items grow from 90% and fade in
 * after a delay that rises with their row, so the list is revealed from the top down; leaving
 * items play the same transition in reverse. Each started transition reports its holder finished
 * from a completion listener, while changes and moves are finished at once without animation.
 * Appearance and disappearance need an attached adapter, or they return false.
 */
package com.miui.gallery.search.transitions

import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.GalleryApp
import com.miui.gallery.R

import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty.ALPHA
import miuix.animation.property.ViewProperty.SCALE_X
import miuix.animation.property.ViewProperty.SCALE_Y

class SuggestionResultAnimator(@JvmField val dataView: RecyclerView): RecyclerView.ItemAnimator() {

    override fun animateDisappearance(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo?
    ): Boolean {
        val adapter = dataView.adapter ?: return false

        // data为空，不播放动画
        if (adapter.itemCount <= 0) {
            // With no data, the holder is reported finished at once and false says no animation is
            // pending.
            dispatchAnimationFinished(viewHolder)
            return false
        }

        val animConfig = AnimConfig()
        animConfig.setDelay(animConfig.delay)
        animConfig.setEase(FolmeEase.spring(0.95f, 0.45f))
        animConfig.setSpecial(ALPHA, FolmeEase.sinOut(300))

        val start = AnimState().add(SCALE_X, 0.9f).add(SCALE_Y, 0.9f).add(ALPHA, 0f)

        val end = AnimState().add(SCALE_X, 1f).add(SCALE_Y, 1f).add(ALPHA, 1f)
        // Once faded out, the view gets its full size and opacity back and is handed back, so the
        // list drops it and may reuse it.
        animConfig.addListeners(object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                Folme.useAt(viewHolder.itemView).state().setTo(end)
                dispatchAnimationFinished(viewHolder)
            }
        })
        // The view first snaps to full size and opacity, then shrinks and fades out to the start
        // state.
        Folme.useAt(viewHolder.itemView).state().setTo(end).to(start, animConfig)
        return true
    }

    override fun animateAppearance(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo?,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        val adapter = dataView.adapter ?: return false
        val position = dataView.getChildAdapterPosition(viewHolder.itemView)

        // data为空，不播放动画
        if (adapter.itemCount <= 0) {
            return false
        }

        val viewType = adapter.getItemViewType(position)
        // 统计第一个类型为5的item之前的item数量
        val suggestTitleCount = run {
            // Items before the first type 5 item are counted; if no item has type 5, the count
            // equals itemCount.
            var count = 0
            for (i in 0 until adapter.itemCount) {
                if (adapter.getItemViewType(i) == 5) {
                    break
                }
                count++
            }
            count
        }
        val showCountOfLine = GalleryApp.sGetAndroidContext().resources
            .getInteger(R.integer.search_realtime_show_count_of_line)

        // 每滑一个index间隔50ms
        var delay = if (viewType == 5) {
            // 类型为5的item按行计算：之前的每个item占一行，之后每showCountOfLine个item占一行
            val y = suggestTitleCount + ((position - suggestTitleCount) / showCountOfLine)
            // Example: with 2 items before the first type 5, showCountOfLine 3 and position 7, y =
            // 2 + 5 / 3 = 3, so the delay is 200 ms.
            y * 50L + 50L
        } else {
            // Other types wait by position alone: position 2 waits 150 ms.
            position * 50L + 50
        }

        val animConfig = AnimConfig()
        animConfig.setDelay(delay)
        animConfig.setEase(FolmeEase.spring(0.95f, 0.45f))
        animConfig.setSpecial(ALPHA, FolmeEase.sinOut(300))

        val start = AnimState().add(SCALE_X, 0.9f).add(SCALE_Y, 0.9f).add(ALPHA, 0f)
        val end = AnimState().add(SCALE_X, 1f).add(SCALE_Y, 1f).add(ALPHA, 1f)
        // Once shown, the view is handed back, so the list may reuse it.
        animConfig.addListeners(object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                dispatchAnimationFinished(viewHolder)
            }
        })
        // The view snaps to the shrunk, transparent start state and then springs to full size
        // after the computed delay.
        Folme.useAt(viewHolder.itemView).state().setTo(start).to(end, animConfig)
        return true
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        // Returns false, so changes are not animated here; the holders are handed back at once.
        dispatchAnimationFinished(oldHolder)
        // When one holder serves both roles, it is reported finished only once.
        if (newHolder !== oldHolder) dispatchAnimationFinished(newHolder)
        return false
    }

    override fun animatePersistence(
        viewHolder: RecyclerView.ViewHolder,
        preLayoutInfo: ItemHolderInfo,
        postLayoutInfo: ItemHolderInfo
    ): Boolean {
        // Returns false, so moves are not animated here; the holder is handed back at once.
        dispatchAnimationFinished(viewHolder)
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // Clears the Folme state on this view; no finish is dispatched here.
        Folme.useAt(item.itemView).state().clean()
    }

    override fun endAnimations() {
    }

    override fun isRunning(): Boolean {
        // Reports true whether or not any Folme transition is active.
        return true
    }

    override fun runPendingAnimations() {
    }

}
