package com.miui.gallery.carouse.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View

/**
 * A chain of view animations started together: each [with] opens a step for a view, which the
 * following calls (alpha, scale, duration, interpolator, listeners) shape. [start] runs every step
 * at once; [cancel] stops them where they are. A step's end listener hears only a finished run, its
 * cancel listener only a cancelled one; both get the animator and no extra value.
 */
class ViewAnimStream private constructor() {

    private class Step(val view: View?) {
        var alphaFrom: Float? = null
        var alphaTo: Float? = null
        var scaleFrom: Float? = null
        var scaleTo: Float? = null
        var duration: Long = 300L
        var interpolator: TimeInterpolator? = null
        val endListeners = mutableListOf<(Any?, Any?) -> Unit>()
        val cancelListeners = mutableListOf<(Any?, Any?) -> Unit>()
        var animator: ValueAnimator? = null
    }

    private val steps = mutableListOf<Step>()
    private var current: Step? = null

    fun with(view: View?): ViewAnimStream {
        current = Step(view).also { steps.add(it) }
        return this
    }

    /** One value: from the view's alpha to it; two: from the first to the second. */
    fun alpha(vararg values: Float): ViewAnimStream {
        step().apply {
            if (values.size >= 2) {
                alphaFrom = values[0]; alphaTo = values[1]
            } else if (values.size == 1) {
                alphaFrom = null; alphaTo = values[0]
            }
        }
        return this
    }

    /** Scales both axes: one value from the view's scale to it; two from the first to the second. */
    fun scale(vararg values: Float): ViewAnimStream {
        step().apply {
            if (values.size >= 2) {
                scaleFrom = values[0]; scaleTo = values[1]
            } else if (values.size == 1) {
                scaleFrom = null; scaleTo = values[0]
            }
        }
        return this
    }

    fun duration(duration: Long): ViewAnimStream {
        step().duration = duration.coerceAtLeast(0L)
        return this
    }

    fun interpolator(interpolator: TimeInterpolator?): ViewAnimStream {
        step().interpolator = interpolator
        return this
    }

    fun onAnimationEnd(listener: (Any?, Any?) -> Unit): ViewAnimStream {
        step().endListeners.add(listener)
        return this
    }

    fun onAnimationCancel(listener: (Any?, Any?) -> Unit): ViewAnimStream {
        step().cancelListeners.add(listener)
        return this
    }

    fun start(): ViewAnimStream {
        steps.forEach { start(it) }
        return this
    }

    fun cancel() {
        steps.forEach { it.animator?.cancel() }
    }

    private fun step(): Step = current ?: Step(null).also { steps.add(it); current = it }

    private fun start(step: Step) {
        val view = step.view ?: return
        step.animator?.cancel()
        val alphaFrom = step.alphaFrom ?: view.alpha
        val scaleFrom = step.scaleFrom ?: view.scaleX
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = step.duration
        step.interpolator?.let { animator.interpolator = it }
        animator.addUpdateListener {
            val f = it.animatedValue as Float
            step.alphaTo?.let { to -> view.alpha = alphaFrom + (to - alphaFrom) * f }
            step.scaleTo?.let { to ->
                val s = scaleFrom + (to - scaleFrom) * f
                view.scaleX = s
                view.scaleY = s
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
                step.cancelListeners.forEach { it(animation, null) }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    step.endListeners.forEach { it(animation, null) }
                }
            }
        })
        step.animator = animator
        animator.start()
    }

    companion object {
        @JvmStatic
        fun create(): ViewAnimStream = ViewAnimStream()
    }
}
