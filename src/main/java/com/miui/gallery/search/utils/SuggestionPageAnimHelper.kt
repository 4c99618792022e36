/*
 * Runs Folme state animations that fade and scale a search page view in or out. Each method builds
 * a start and an end AnimState, snaps the view to the start with setTo, then animates to the end.
 * Because of that snap, the motion begins from fixed values rather than from wherever the view
 * currently is. Scale and translation use a spring ease, while alpha gets a 300 ms sine ease-out
 * through a per-property special config.
 */
package com.miui.gallery.search.utils

import android.view.View
import com.miui.gallery.util.ScreenUtils
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class SuggestionPageAnimHelper {
    companion object {
        /**
         * Fades the view from alpha 0 to 1 while scaling it from 90% to full size, and reports the
         * transition to the given listener.
         */
        fun showSearchPage(
            view: View,
            listener: TransitionListener
        ) {
            val initState = AnimState().apply {
                add(ViewProperty.ALPHA, 0f)
                add(ViewProperty.SCALE_X, 0.90f)
                add(ViewProperty.SCALE_Y, 0.90f)
            }

            val targetState = AnimState().apply {
                add(ViewProperty.ALPHA, 1f)
                add(ViewProperty.SCALE_X, 1f)
                add(ViewProperty.SCALE_Y, 1f)
            }


            Folme.use(view).state().setTo(initState)
                .to(
                    targetState,
                    AnimConfig().setSpecial(ViewProperty.ALPHA, FolmeEase.sinOut(300))
                        .setEase(FolmeEase.spring(0.95f, 0.45f)).addListeners(listener)
                )
        }

        /**
         * Plays the same states as showSearchPage in reverse: it snaps to full size and opacity,
         * then ends at alpha 0 and 90% scale.
         */
        fun closeSearchPage(
            view: View,
            listener: TransitionListener
        ) {

            val initState = AnimState().apply {
                add(ViewProperty.ALPHA, 0f)
                add(ViewProperty.SCALE_X, 0.90f)
                add(ViewProperty.SCALE_Y, 0.90f)
            }

            val targetState = AnimState().apply {
                add(ViewProperty.ALPHA, 1f)
                add(ViewProperty.SCALE_X, 1f)
                add(ViewProperty.SCALE_Y, 1f)
            }

            Folme.use(view).state().setTo(targetState)
                .to(
                    initState,
                    AnimConfig().setSpecial(ViewProperty.ALPHA, FolmeEase.sinOut(300))
                        .setEase(FolmeEase.spring(0.95f, 0.45f)).addListeners(listener)
                )
        }

        /**
         * Adds a vertical slide to the open transition. The main config delays scale and
         * translation by 216 ms, while alpha runs on its own special config that carries the
         * caller's delay.
         */
        fun openSearchPage(view: View, transitionListener: TransitionListener, delay: Long) {
            val alphaTime = AnimSpecialConfig()
            alphaTime.setEase(FolmeEase.sinOut(300))
            alphaTime.setDelay(delay)
            val config = AnimConfig().setDelay(216L).setEase(FolmeEase.spring(0.95F,0.45F)).setSpecial(ViewProperty.ALPHA,alphaTime).addListeners(transitionListener)
            // Start slightly shifted towards the vertical center of the screen
            val offsetPx = (ScreenUtils.getScreenVertical(view.context)/2-(view.top+view.height/2)) * 0.1f

            // offsetPx is a tenth of the distance from the view's center to the screen's vertical
            // center. For example, with a screen of 2400, top 200 and height 400 the result is
            // (1200 - 400) * 0.1 = 80 px, so a view above the center starts 80 px lower and
            // settles upward.
            val open: AnimState = AnimState().add(ViewProperty.SCALE_X,0.90f).add(ViewProperty.SCALE_Y,0.90f).add(ViewProperty.ALPHA,0f).add(ViewProperty.TRANSLATION_Y,offsetPx)
            val openTo: AnimState = AnimState().add(ViewProperty.SCALE_X,1f).add(ViewProperty.SCALE_Y,1f).add(ViewProperty.ALPHA,1f).add(ViewProperty.TRANSLATION_Y,0f)

            Folme.use(view).state().setTo(open).to(openTo,config)
        }

        /**
         * A null view is ignored. Only alpha animates, from 1 to 0 after the given delay, and no
         * listener is attached, so callers get no end callback.
         */
        fun hideSearchPage(view: View?, delay: Long) {
            view?.run {
                val config = AnimConfig().setEase(FolmeEase.sinOut(300)).setDelay(delay)
                val showState = AnimState().add(ViewProperty.ALPHA, 1.0)
                val hideState = AnimState().add(ViewProperty.ALPHA, 0.0)
                Folme.use(this).state().setTo(showState).to(hideState, config)
            }

        }
    }
}
