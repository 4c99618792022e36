/*
 * Builds a small icon tile whose look depends on AiGalleryUtil.isSupportBlur. With blur support,
 * it adds a child ImageView that carries the icon drawable, clipped to that drawable's outline. It
 * also attaches two MiuiBlurUiHelper instances, one on the child and one on this view, and
 * switches both on during construction. Without blur support, it only sets a fallback drawable as
 * this view's background. applyBlur later toggles both helpers and repeats the same support check,
 * because the helper fields exist only when that branch ran.
 */
package com.miui.gallery.ai.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.gallery.R
import com.miui.gallery.ai.utils.AiGalleryUtil
import miuix.theme.token.BlurToken
import miuix.view.MiuiBlurUiHelper

class AiPhotoPageIconView : FrameLayout {
    /**
     * Both public constructors delegate down to the four-argument one, so initView runs exactly
     * once, with zero style attributes by default.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView()
    }

    /**
     * These three fields are assigned only in the blur branch of initView. Reading them when blur
     * is unsupported throws UninitializedPropertyAccessException.
     */
    private lateinit var imageViewIcon: ImageView
    private lateinit var mBlurHelper: MiuiBlurUiHelper
    private lateinit var mBgBlurHelper: MiuiBlurUiHelper

    fun initView() {
        if (AiGalleryUtil.isSupportBlur(context)) {
            imageViewIcon = ImageView(context)
            imageViewIcon.setBackgroundResource(R.drawable.ai_creat_detail_icon)
            // Taking the outline from the background drawable and clipping to it keeps the child's
            // drawing inside the icon drawable's shape.
            imageViewIcon.outlineProvider = ViewOutlineProvider.BACKGROUND
            imageViewIcon.clipToOutline = true
            addView(imageViewIcon)
            // The transparent background is set before the helpers are built, because the second
            // helper reads this view's background when it computes its blend colors.
            background = ColorDrawable(Color.TRANSPARENT)


            AiGalleryUtil.setRoundRect(this, 4)

            mBlurHelper = MiuiBlurUiHelper(context, imageViewIcon, true,
                object : MiuiBlurUiHelper.BlurStateCallback {
                    override fun onBlurApplyStateChanged(applied: Boolean) {
                    }

                    override fun onBlurEnableStateChanged(enabled: Boolean) {
                    }

                    // Blends two fixed colors against the child's background drawable and passes
                    // the result to the helper with the default light blend mode.
                    override fun onCreateBlurParams(helper: MiuiBlurUiHelper) {
                        val blurColorsLight: IntArray =
                            intArrayOf(Color.parseColor("#CCBCBCBC"), Color.parseColor("#66FFFFFF"))
                                .let {
                                    MiuiBlurUiHelper.getFinalBlendColorForViewByBackgroundColor(
                                        context, imageViewIcon.background, it
                                    )
                                }
                        helper.setBlurParams(
                            blurColorsLight,
                            BlurToken.BlendMode.Light.DEFAULT,
                            73
                        )
                    }
                }
            )
            mBgBlurHelper = MiuiBlurUiHelper(context, this, false,
                object : MiuiBlurUiHelper.BlurStateCallback {
                    override fun onBlurApplyStateChanged(applied: Boolean) {
                    }

                    override fun onBlurEnableStateChanged(enabled: Boolean) {
                    }

                    // Here background resolves to this view's own property, so the library's light
                    // blend colors are adjusted against the transparent drawable set above.
                    override fun onCreateBlurParams(helper: MiuiBlurUiHelper) {
                        val blurColorsLight: IntArray =
                            BlurToken.BlendColor.Light.LIGHT.let {
                                MiuiBlurUiHelper.getFinalBlendColorForViewByBackgroundColor(
                                    context, background, it
                                )
                            }
                        helper.setBlurParams(
                            blurColorsLight,
                            BlurToken.BlendMode.Light.DEFAULT,
                            30
                        )
                    }
                }
            )

            // Each helper is marked supported, then enabled, then applied, so blur is active as
            // soon as construction ends.
            mBlurHelper.setSupportBlur(true)
            mBlurHelper.setEnableBlur(true)
            mBlurHelper.applyBlur(true)
            mBgBlurHelper.setSupportBlur(true)
            mBgBlurHelper.setEnableBlur(true)
            mBgBlurHelper.applyBlur(true)
        } else {
            background = context.getDrawable(R.drawable.ai_creat_detail_icon_no_blur)
        }
    }

    /**
     * Does nothing when blur is unsupported, which also keeps this method away from the
     * uninitialized helper fields.
     */
    fun applyBlur(isBlur: Boolean) {
        if (AiGalleryUtil.isSupportBlur(context)) {
            mBlurHelper.applyBlur(isBlur)
            mBgBlurHelper.applyBlur(isBlur)
        }
    }
}
