/*
 * Draws a light drawable that sweeps up and down, driven by one infinitely reversing animator. The
 * constructor reads the start and end offsets from styled attributes and builds that animator on
 * translationY. onDraw reads the animator's current value to place the drawable. startAnimation,
 * stopAnimation and detaching from the window start and cancel the sweep.
 */
package com.miui.gallery.ai.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import com.miui.gallery.R
import com.miui.gallery.util.assistant.CommonUtil

class AiImageLoadingAnimationView : View {

    private var start = 0f
    private var end = 0f
    private var lightDrawable: Drawable? = null
    private var translateYAnimator: ObjectAnimator? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.AiImageLoadingAnimationView)
        // Start comes from attribute index 1 and defaults to -20 px. End comes from index 0 and
        // defaults to 220 px.
        start =
            typedArray.getDimensionPixelSize(1, -20).toFloat()
        end = typedArray.getDimensionPixelOffset(0, 220).toFloat()
        typedArray.recycle()

        lightDrawable = ContextCompat.getDrawable(context, R.drawable.ai_creation_loading_anim_light)
        // The animator targets this view's own translationY, so the whole view moves while onDraw
        // also uses the same value for the drawable's bounds.
        translateYAnimator = ObjectAnimator.ofFloat(this, "translationY", start, end).apply {
            duration = 2000
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        lightDrawable?.let {
            val translationY = translateYAnimator?.animatedValue as Float
            val width = CommonUtil.dpToPx(367)
            // The drawable band is 100 dp tall starting at translationY. With dpToPx(100) = 300, a
            // value of 50 gives top 50 and bottom 350.
            val bottom = (translationY + CommonUtil.dpToPx(100)).toInt()
            canvas.save()
            // Shifts drawing 100 dp left and down, so the 367 dp band overhangs the left edge.
            // Save and restore keep the shift out of later drawing.
            canvas.translate(-CommonUtil.dpToPx(100).toFloat(), CommonUtil.dpToPx(100).toFloat())
            it.setBounds(0, translationY.toInt(), width, bottom)
            it.draw(canvas)
            canvas.restore()
        }
    }

    fun startAnimation() {
        // Skips start() while running, so repeated calls don't restart the sweep from the
        // beginning.
        if (!translateYAnimator!!.isRunning) {
            translateYAnimator?.start()
        }
    }

    fun stopAnimation() {
        translateYAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling on detach stops the infinite animator once the view leaves the window.
        translateYAnimator?.cancel()
    }
}
