/*
 * Full-screen overlay that backs a Mask's popup menu and dismisses it when tapped. When the blur
 * effect is enabled and the lite strategy is off, it clears its background and animates one float,
 * mBlurProgressProperty. updateBlurProgress turns each frame of that float into a blend colour,
 * blur radius, scale ratio and view alpha. Otherwise it uses a 40% black background that fades
 * through Folme's visible show and hide. show records the screen size in dp and registers a
 * configuration callback, while hide, setHide and detaching unregister it.
 */
package com.miui.gallery.ui.mask

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import com.miui.gallery.util.ConvertUtils
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ValueProperty
import miuix.animation.utils.EaseManager
import miuix.core.util.MiuiBlurUtils
import miuix.internal.util.LiteUtils
import miuix.view.BlurableWidget
import miuix.view.MiuiBlurUiHelper

class MaskView(val mask: Mask, context: Context) :
    FrameLayout(
        context
    ), BlurableWidget {

    /**
     * The animated value behind the blur. It runs 0 when hidden and 1.1 when shown, and its frames
     * are read back in animToBlurProgress.
     */
    val mBlurProgressProperty = ValueProperty<Any>("BLUR_PROGRESS")

    private val SHOW_EASE = FolmeEase.spring(1.1f, 0.2f)
    private val HIDE_EASE = FolmeEase.spring(1.1f, 0.2f)
    private var mBlurHelper: MiuiBlurUiHelper? = null

    private var mScreenWidthDp = 0
    private var mScreenHeightDp = 0

    init {
        // Sets the starting value to 0 and cancels any running value animation, so the first show
        // starts from fully transparent.
        Folme.useValue(this).setTo(AnimState().add(mBlurProgressProperty, 0f))
        Folme.useValue(this).cancel()
        mBlurHelper = MiuiBlurUiHelper(
            this.context,
            this,
            false,
            object : MiuiBlurUiHelper.BlurStateCallback {
                override fun onBlurEnableStateChanged(enable: Boolean) {

                }

                override fun onBlurApplyStateChanged(isApply: Boolean) {

                }

                // Called by the helper to fill in its blur parameters. The arrays and the final
                // argument are passed through as they are.
                override fun onCreateBlurParams(blurUiHelper: MiuiBlurUiHelper) {
                    blurUiHelper.setBlurParams(
                        intArrayOf(0),
                        intArrayOf(3), 0
                    )

                }

            }
        )
        // The same condition is checked again in show, hide and setHide, so the show and hide
        // animations always match the background chosen here.
        when {
            MiuiBlurUtils.isEffectEnable(context) && !LiteUtils.isCommonLiteStrategy() -> {
                background = ColorDrawable(Color.TRANSPARENT)
                setSupportBlur(true)
                setEnableBlur(true)

                MiuiBlurUtils.setBackgroundBlurMode(this, 1)
                MiuiBlurUtils.setViewBlurMode(this, 1)
            }
            else -> {
                setBackgroundColor(Color.argb(0.4f, 0f, 0f, 0f))
            }
        }

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Tapping any part of the overlay dismisses the owning Mask.
        setOnClickListener {
            mask.dismiss()
        }
    }

    // Dismisses the menu and the mask when the screen size changes while shown
    private val mCallback = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            // Compares against the dp values stored by readScreenSize in show. A change in only
            // density or orientation flags, with the same dp size, leaves the menu open.
            if (mScreenWidthDp != newConfig.screenWidthDp || mScreenHeightDp != newConfig.screenHeightDp) {
                mask.dismissPopMenu()
                mask.dismiss(false)
            }
        }

        override fun onLowMemory() {}
    }

    /**
     * Unregisters here as well as in hide and setHide, so the callback cannot outlive the view's
     * attachment.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.unregisterComponentCallbacks(mCallback)
    }

    /**
     * Looked up by reflection on this class, including inherited public methods. If the method
     * does not exist or the call fails, the exception is swallowed and the radius stays as it was.
     * The two helpers below work the same way.
     */
    private fun setBlurRadius(radius: Int) {
        try {
            val method = MaskView::class.java.getMethod("setMiBackgroundBlurRadius", Int::class.java)
            method.invoke(this, radius)
        } catch (e: Exception) {

        }
    }

    private fun setMiBackgroundBlurScaleRatio(scaleRatio: Float) {
        try {
            val method = MaskView::class.java.getMethod("setMiBackgroundBlurScaleRatio", Float::class.java)
            method.invoke(this, scaleRatio)
        } catch (e: Exception) {

        }
    }

    private fun setMiBackgroundBlendColors(blendColors: ArrayList<Point>) {
        try {
            val method = MaskView::class.java.getMethod("setMiBackgroundBlendColors", ArrayList::class.java)
            method.invoke(this, blendColors)
        } catch (e: Exception) {

        }
    }

    /**
     * Example: at progress 1.1 the blend alpha is 0.11, the radius is 1.1 × dp2px(30) and the
     * scale is 0.066. Alpha is 11, clamped to 1. At progress 0.05 alpha is 0.5, so the view fades
     * in over the first tenth of the progress while the blur keeps growing.
     */
    fun updateBlurProgress(progress: Float) {
        val blendColors = arrayListOf(Point(Color.argb(0.1f * progress, 0f, 0f, 0f), 3))
        this.setMiBackgroundBlendColors(blendColors)
        this.setBlurRadius((ConvertUtils.dp2px(30) * progress).toInt())
        this.setMiBackgroundBlurScaleRatio(0.06f * progress)
        alpha = (progress / 0.1f).coerceAtLeast(0f).coerceAtMost(1f)
    }

    fun animToBlurProgress(progress: Float, ease: EaseManager.EaseStyle) {
        animToBlurProgress(progress, ease) {}
    }

    fun animToBlurProgress(progress: Float, ease: EaseManager.EaseStyle, onCompleteCallback: () -> Unit) {
        Folme.useValue(this).to(AnimState().add(mBlurProgressProperty, progress), AnimConfig().setEase(ease).addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, updateList: MutableCollection<UpdateInfo>) {
                // Applies each animation frame. If the frame holds no value for the property, it
                // falls back to progress 0.
                updateBlurProgress(UpdateInfo.findBy(updateList, mBlurProgressProperty)?.floatValue ?: 0f)
            }

            override fun onComplete(toTag: Any?) {
                onCompleteCallback()
            }
        }))
    }

    /**
     * The blur branch animates to 1.1 rather than 1, so every blur value ends 10% above its
     * per-unit factor.
     */
    fun show() {
        when {
            MiuiBlurUtils.isEffectEnable(context) && !LiteUtils.isCommonLiteStrategy() -> {
                animToBlurProgress(1.1f, SHOW_EASE)
            }
            else -> {
                Folme.useAt(this).visible().show()
            }
        }
        // Must run before registering the callback, because onConfigurationChanged compares
        // against these values.
        readScreenSize()

        context.registerComponentCallbacks(mCallback)

    }

    fun readScreenSize() {
        val hardConfiguration = context.getResources().configuration
        mScreenWidthDp = hardConfiguration.screenWidthDp
        mScreenHeightDp = hardConfiguration.screenHeightDp
    }

    /**
     * The callback is unregistered right away, not when the animation ends. onHide runs only when
     * the hide transition completes.
     */
    fun hide(onHide: () -> Unit) {
        when {
            MiuiBlurUtils.isEffectEnable(context) && !LiteUtils.isCommonLiteStrategy() -> {
                animToBlurProgress(0f, HIDE_EASE, onHide)

            }
            else -> {
                Folme.useAt(this).visible().hide(AnimConfig().addListeners(object : TransitionListener() {
                    override fun onComplete(toTag: Any?) {
                        onHide()
                    }

                }))
            }
        }
        context.unregisterComponentCallbacks(mCallback)
    }

    /**
     * Same as hide, but with no completion callback.
     */
    fun setHide() {
        when {
            MiuiBlurUtils.isEffectEnable(context) && !LiteUtils.isCommonLiteStrategy() -> {
                animToBlurProgress(0f, HIDE_EASE)
            }
            else -> {
                Folme.useAt(this).visible().setHide()
            }
        }
        context.unregisterComponentCallbacks(mCallback)
    }

    override fun setSupportBlur(support: Boolean) {
        mBlurHelper?.let {
            it.setSupportBlur(support)
        }
    }

    /**
     * Always calls applyBlur(true) after updating the helper, whatever value enable has.
     */
    override fun setEnableBlur(enable: Boolean) {
        mBlurHelper?.let {
            it.setEnableBlur(enable)
        }
        applyBlur(true)
    }

    override fun applyBlur(apply: Boolean) {
        mBlurHelper?.applyBlur(apply);
    }


}
