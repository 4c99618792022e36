/*
 * Lays out a title and a subtitle as two BlendTextView children of a ConstraintLayout, scaling
 * their text and this layout's padding to its current width, and tinting them from a background
 * bitmap. The caller stores defaults with setBlendData, then calls update; update hands the bitmap
 * to setColorEffect and rewires constraints through LayoutStrategy. After the next layout pass it
 * applies text, gravity and padding. Colour extraction runs on an IO coroutine in the view-tree
 * lifecycle scope and returns to the main thread to apply results. resize reapplies only sizes and
 * padding when configuration changes, deferred until RESUMED if needed.
 */
package com.miui.gallery.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.GalleryTextBlurUtil
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.core.util.MiuiBlurUtils
import kotlin.math.max
import kotlin.math.min

/**
 * 自适应大小、自适应混合的布局容器，用于显示标题与副标题文字
 *
 * 1、根据在图片中的显示位置，自适应设置 TitleView 字符与 SubtitleView 字符的位置和间距
 * 2、根据图片中文字所在区域的颜色，自适应设置文字的显示颜色
 * 3、根据图片中文字所在区域的亮度，设置混合颜色、混合模式，使得文字有明确的边界感与质感
 * 4、根据布局的宽高，自适应放大、缩小文字
 */
class BlendTextLayout : ConstraintLayout {

    /**
     * Created in initView; it is the first child added, and its text, gravity and line spacing
     * come from a TitleConfig.
     */
    private lateinit var titleView: BlendTextView

    private lateinit var subtitleView: BlendTextView

    /**
     * Set by enableAutoResize and cleared only by disableAutoResize(true); while false,
     * configuration and attach events never resize.
     */
    private var autoResizeEnable: Boolean = false

    /**
     * Reference width in px from setBlendData; 0 makes layoutFitScale return 1.
     */
    private var layoutFitBase: Float = 0F

    /**
     * The most recent colour extraction; a new setColorEffect call cancels it while still active
     * so older results cannot overwrite newer ones.
     */
    private var asyncUpdateJob: Job? = null

    private lateinit var layoutStrategy: LayoutStrategy

    /**
     * Fallback used until setBlendData runs, so resize and the bitmap-only update still have a
     * show type and default-built configs.
     */
    private val unsetBlendData = object : IBlendData {

        override fun getShowType(): ShowType {
            return ShowType.UNSET
        }

        override fun getShowTitle(): TitleConfig {
            return TitleConfig.TitleBuilder().build()
        }

        override fun getShowSubtitle(): SubtitleConfig {
            return SubtitleConfig.SubtitleBuilder().build()
        }
    }

    private var blendData: IBlendData = unsetBlendData

    private var marginHorizontalS: Int = 0

    private var marginHorizontalL: Int = 0

    private var marginVertical: Int = 0

    /**
     * Looked up lazily on the first colour extraction and reused; if no lifecycle owner is found,
     * launch is skipped and no extraction happens.
     */
    private var lifecycleScope: LifecycleCoroutineScope? = null

    private var autoResizeJob: Job? = null

    /**
     * Set when a configuration change arrives outside RESUMED; the auto-resize collector consumes
     * it on the next resume.
     */
    private var delayResize: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    /**
     * Both children need ids from generateViewId before LayoutStrategy is built, because its
     * constraints reference them.
     */
    private fun initView() {
        titleView = createChild()
        addView(titleView)
        subtitleView = createChild()
        addView(subtitleView)
        layoutStrategy = LayoutStrategy(titleView.id, subtitleView.id)
    }

    /**
     * Width is MATCH_CONSTRAINT between parent start and end, so each text spans the padded width;
     * vertical constraints are added later by LayoutStrategy.
     */
    private fun createChild(): BlendTextView {
        return BlendTextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
            }
            id = ViewGroup.generateViewId()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (!autoResizeEnable) {
            return
        }
        // 未处于 Resume 状态时，延迟到 Resume 状态再 resize
        delayResize = findViewTreeLifecycleOwner()?.lifecycle?.currentState != Lifecycle.State.RESUMED
        if (!delayResize) {
            DefaultLogger.d(TAG, "onConfigurationChanged, resize now -- ${hashCode()}")
            resize()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!autoResizeEnable) {
            return
        }
        // Guards against starting a second collector if one survives from an earlier attach; after
        // a detach the job is null, so reattaching resizes and restarts it.
        if (autoResizeJob == null) {
            DefaultLogger.d(TAG, "onAttachedToWindow, resize now -- ${hashCode()}")
            resize()
            enableAutoResize()
        }
    }

    /**
     * Stops the collector but keeps autoResizeEnable, so the next attach restarts it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disableAutoResize()
    }

    /**
     * With system blur available, the region's brightness picks the blender; otherwise a colour
     * pair becomes plain text colours. A null bitmap cancels pending work and resets
     * synchronously.
     */
    private fun setColorEffect(bitmap: Bitmap?, showType: ShowType, isHorizontal: Boolean) {
        if (MiuiBlurUtils.isEnable() && MiuiBlurUtils.isEffectEnable(context)) {
            if (bitmap == null) {
                asyncUpdateJob?.cancel()
                updateColorEffect(false)
                return
            }
            if (lifecycleScope == null) {
                lifecycleScope = findViewTreeLifecycleOwner()?.lifecycleScope
            }
            // Cancelling stops an extraction still running on IO. The main-thread update runs
            // inside this job, so it is skipped once the job is cancelled.
            if (asyncUpdateJob?.isActive == true) {
                asyncUpdateJob?.cancel()
                DefaultLogger.e(TAG, "asyncUpdate -- new call, cancel last active job")
            }
            asyncUpdateJob = lifecycleScope?.launch(Dispatchers.IO) {
                val start = System.currentTimeMillis()
                val region = getExtractColorRegion(showType, isHorizontal)
                // The region is fractional, so it is scaled to pixels: region (0, 0.75, 1, 1) on a
                // 1000x800 bitmap gives Rect(0, 600, 1000, 800).
                val rect = Rect(
                    (region.left * bitmap.width).toInt(),
                    (region.top * bitmap.height).toInt(),
                    (region.right * bitmap.width).toInt(),
                    (region.bottom * bitmap.height).toInt()
                )
                val isLight = GalleryTextBlurUtil.isLight(bitmap, rect)
                DefaultLogger.d(
                    TAG,
                    "extract light -- costs[${System.currentTimeMillis() - start}]",
                )
                withContext(Dispatchers.Main) {
                    updateColorEffect(isLight)
                }
            }
        } else {
            if (bitmap == null) {
                asyncUpdateJob?.cancel()
                updateTextColor(null)
                return
            }
            if (lifecycleScope == null) {
                lifecycleScope = findViewTreeLifecycleOwner()?.lifecycleScope
            }
            if (asyncUpdateJob?.isActive == true) {
                asyncUpdateJob?.cancel()
                DefaultLogger.e(TAG, "asyncUpdate -- new call, cancel last active job")
            }
            asyncUpdateJob = lifecycleScope?.launch(Dispatchers.IO) {
                val start = System.currentTimeMillis()
                val region = getExtractColorRegion(showType, isHorizontal)
                val rect = Rect(
                    (region.left * bitmap.width).toInt(),
                    (region.top * bitmap.height).toInt(),
                    (region.right * bitmap.width).toInt(),
                    (region.bottom * bitmap.height).toInt()
                )
                val colorPair = GalleryTextBlurUtil.getBlendColorPair(bitmap, rect)
                DefaultLogger.d(
                    TAG,
                    "extract color -- costs[${System.currentTimeMillis() - start}]",
                )
                withContext(Dispatchers.Main) {
                    updateTextColor(colorPair)
                }
            }
        }
    }

    /**
     * Posted so width and height are measured. It reads show type and configs from blendData, not
     * from the last update call, and changes only text sizes, title line spacing and padding.
     */
    private fun resize() {
        post {
            val scale = layoutFitScale
            DefaultLogger.d(TAG, "updateDataWithScale -- size[$width, $height], layoutFitScale[$scale]")
            // Text never grows past its configured size, while margins below use the raw scale and
            // can grow.
            val fitScale = limitFit(scale)
            blendData.getShowTitle().let {
                titleView.setTextSize(it.textSize * fitScale)
                titleView.setLineSpacing(it.lineSpacing * fitScale, it.spacingMult)
            }
            blendData.getShowSubtitle().let {
                subtitleView.setTextSize(it.textSize * fitScale)
            }
            // Margins scale with the layout: marginVertical 48px at scale 0.5 gives 24px top and
            // bottom padding.
            val v = (marginVertical * scale).toInt()
            val hS = (marginHorizontalS * scale).toInt()
            when (blendData.getShowType()) {
                // Left-aligned types put the small margin on the left and the large one on the
                // right; right-aligned types mirror this, and the rest use the small margin on
                // both sides.
                ShowType.LEFT_TOP, ShowType.LEFT_BOTTOM -> {
                    val hL = (marginHorizontalL * scale).toInt()
                    setPadding(hS, v, hL, v)
                }
                ShowType.RIGHT_TOP, ShowType.RIGHT_BOTTOM -> {
                    val hL = (marginHorizontalL * scale).toInt()
                    setPadding(hL, v, hS, v)
                }
                else -> {
                    setPadding(hS, v, hS, v)
                }
            }
        }
    }

    /**
     * Colour extraction and constraint changes start immediately; text content and padding wait
     * for the posted block so the scale uses a measured size.
     */
    fun update(
        showType: ShowType,
        titleConfig: TitleConfig,
        subtitleConfig: SubtitleConfig,
        bitmap: Bitmap?,
        isHorizontal: Boolean,
        useBlendEffect: Boolean = true
    ) {
        DefaultLogger.w(TAG, "update - showType[$showType]")
        // Without the blend effect the texts keep the default look, as with no bitmap.
        setColorEffect(if (useBlendEffect) bitmap else null, showType, isHorizontal)
        (titleView.layoutParams as LayoutParams).also { p1 ->
            (subtitleView.layoutParams as LayoutParams).also { p2 ->
                layoutStrategy.update(
                    showType, p1, p2, ConvertUtils.dp2px(subtitleConfig.locationSpacing.toFloat())
                )
                // Reassigning layoutParams, not just mutating them, is what makes the layout
                // request a new pass with the changed constraints.
                titleView.layoutParams = p1
                subtitleView.layoutParams = p2
            }
        }
        post {
            val scale = layoutFitScale
            DefaultLogger.d(TAG, "updateDataWithScale -- size[$width, $height], layoutFitScale[$scale]")
            val fitScale = limitFit(scale)
            changeTitle(titleConfig, showType.gravity, fitScale)
            changeSubtitle(subtitleConfig, showType.gravity, fitScale)
            val v = (marginVertical * scale).toInt()
            val hS = (marginHorizontalS * scale).toInt()
            // Padding and text gravity both follow the showType argument.
            when (showType) {
                ShowType.LEFT_TOP, ShowType.LEFT_BOTTOM -> {
                    val hL = (marginHorizontalL * scale).toInt()
                    setPadding(hS, v, hL, v)
                }
                ShowType.RIGHT_TOP, ShowType.RIGHT_BOTTOM -> {
                    val hL = (marginHorizontalL * scale).toInt()
                    setPadding(hL, v, hS, v)
                }
                else -> {
                    setPadding(hS, v, hS, v)
                }
            }
        }
    }

    /**
     * Each time the owner reaches RESUMED the block runs again, resizing only if a configuration
     * change was deferred. Without a lifecycle owner the flag is still set and no collector starts
     * until the next attach.
     */
    fun enableAutoResize() {
        autoResizeEnable = true
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        autoResizeJob = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (!delayResize) {
                    DefaultLogger.d(TAG, "ignore this resize -- ${hashCode()}")
                    return@repeatOnLifecycle
                }
                delayResize = false
                DefaultLogger.d(TAG, "resize auto -- ${hashCode()}")
                resize()
            }
        }
    }

    /**
     * By default only the collector stops; passing true also turns off the flag checked by the
     * lifecycle callbacks.
     */
    fun disableAutoResize(clearEnable: Boolean = false) {
        autoResizeJob?.cancel()
        autoResizeJob = null
        if (clearEnable) {
            autoResizeEnable = false
        }
    }

    /**
     * Only stores values, converting each dp argument to px; nothing is relaid out until update or
     * resize runs.
     */
    fun setBlendData(
        data: IBlendData, base: Int,
        mH2: Int, mH1: Int, mV: Int
    ) {
        blendData = data
        layoutFitBase = ConvertUtils.dp2px(base.toFloat()).toFloat()
        marginHorizontalS = ConvertUtils.dp2px(mH2.toFloat())
        marginHorizontalL = ConvertUtils.dp2px(mH1.toFloat())
        marginVertical = ConvertUtils.dp2px(mV.toFloat())
        DefaultLogger.w(
            TAG, "setBlendData -- base[$layoutFitBase], marginHS[$marginHorizontalS], " +
                    "marginHL[$marginHorizontalL], marginV[$marginVertical]"
        )
    }

    /**
     * Re-runs the full update from the stored blendData, so setBlendData must come first or the
     * UNSET defaults are used.
     */
    fun update(
        bitmap: Bitmap?,
        isHorizontal: Boolean,
        useBlendEffect: Boolean = true
    ) {
        update(
            blendData.getShowType(),
            blendData.getShowTitle(),
            blendData.getShowSubtitle(),
            bitmap, isHorizontal, useBlendEffect
        )
    }

    /**
     * The configured colour is given to setDefaultColor, while setColorEffect later supplies
     * colours through updateTextColor or the blender.
     */
    private fun changeTitle(title: TitleConfig, gravity: Int, fitScale: Float) {
        titleView.setDefaultColor(Color.toArgb(title.textColor))
        titleView.setTextSize(title.textSize * fitScale)
        titleView.setLetterSpacing(title.letterSpacing)
        // The length filter is added only when the text already fits; lineMaxLength 10 with an
        // 8-character text sets the filter, a 12-character text gets none and is limited by
        // maxLines and the end ellipsis.
        val ls = if (title.lineMaxLength > 0 && title.text.length <= title.lineMaxLength) {
            arrayOf<InputFilter>(
                InputFilter.LengthFilter(title.lineMaxLength)
            )
        } else arrayOf()
        titleView.setFilters(ls)
        titleView.setMaxLines(title.maxLines)
        titleView.setEllipsize(TextUtils.TruncateAt.END)
        titleView.setTypeface(getTypeFace(title.fontFamily))
        titleView.setGravity(gravity)
        titleView.setTextDirection(TEXT_DIRECTION_LTR)
        titleView.setExcludeFontPadding(true)
        titleView.setLineSpacing(title.lineSpacing * fitScale, title.spacingMult)
        titleView.setText(title.text)
    }

    /**
     * Same steps as changeTitle, except that line spacing is not set, so it keeps whatever the
     * view already has.
     */
    private fun changeSubtitle(subtitle: SubtitleConfig, gravity: Int, fitScale: Float) {
        subtitleView.setDefaultColor(Color.toArgb(subtitle.textColor))
        subtitleView.setTextSize(subtitle.textSize * fitScale)
        subtitleView.setLetterSpacing(subtitle.letterSpacing)
        val ls = if (subtitle.lineMaxLength > 0 && subtitle.text.length <= subtitle.lineMaxLength) {
            arrayOf<InputFilter>(
                InputFilter.LengthFilter(subtitle.lineMaxLength)
            )
        } else arrayOf()
        subtitleView.setFilters(ls)
        subtitleView.setMaxLines(subtitle.maxLines)
        subtitleView.setEllipsize(TextUtils.TruncateAt.END)
        subtitleView.setTypeface(getTypeFace(subtitle.fontFamily))
        subtitleView.setGravity(gravity)
        subtitleView.setTextDirection(TEXT_DIRECTION_LTR)
        subtitleView.setExcludeFontPadding(true)
        subtitleView.setText(subtitle.text)
    }

    /**
     * Both branches yield the width: 400x300 picks max=400 and 300x400 picks min=300. With base
     * 600px and width 300px the scale is 0.5; a zero width, height or base gives 1.
     */
    private val layoutFitScale
        get() =
            if (layoutFitBase != 0F) {
                width.takeIf { w -> w > 0 }?.let { w ->
                    height.takeIf { h -> h > 0 }?.let { h ->
                        (max(w, h).takeIf { w > h } ?: min(w, h)).toFloat() / layoutFitBase
                    } ?: 1F
                } ?: 1F
            } else 1F

    /**
     * Any scale above max becomes exactly 1.0, so with the default the text is capped at its
     * configured size; smaller scales pass through.
     */
    private fun limitFit(scale: Float, max: Float = 1.0f): Float =
        if (scale > max) 1.0f else scale

    /**
     * Applied on the main thread after brightness extraction, or with false when there is no
     * bitmap.
     */
    fun updateColorEffect(isLight: Boolean) {
        updateDefaultBlender(titleView, isLight)
        updateDefaultBlender(subtitleView, isLight)
    }

    /**
     * Passes the same colour array to both views.
     */
    fun smoothUpdateColorEffect(colors: IntArray) {
        titleView.updateBlenderColor(colors)
        subtitleView.updateBlenderColor(colors)
    }

    /**
     * The pair's first colour goes to the title and the second to the subtitle; a null pair sends
     * null to both.
     */
    fun updateTextColor(colorPair: Pair<Int, Int>?) {
        titleView.updateTextColor(colorPair?.first)
        subtitleView.updateTextColor(colorPair?.second)
    }

    /**
     * Returns fractions of the bitmap to sample. The boolean chooses half-height bands for top and
     * bottom types, otherwise quarter-height bands (CENTER_TOP takes 0.3). CENTER always samples
     * the middle 0.3 to 0.7, and UNSET the whole image.
     */
    fun getExtractColorRegion(showType: ShowType, isLong: Boolean): RectF {
        return if (isLong) {
            when (showType) {
                ShowType.LEFT_TOP,
                ShowType.RIGHT_TOP,
                ShowType.CENTER_TOP,
                -> {
                    RectF(0F, 0F, 1F, 0.5F)
                }
                ShowType.LEFT_BOTTOM,
                ShowType.RIGHT_BOTTOM,
                ShowType.CENTER_BOTTOM,
                -> {
                    RectF(0F, 0.5F, 1F, 1F)
                }
                ShowType.CENTER -> {
                    RectF(0F, 0.3F, 1F, 0.7F)
                }
                ShowType.UNSET -> {
                    RectF(0F, 0F, 1F, 1F)
                }
            }
        } else {
            when (showType) {
                ShowType.LEFT_TOP,
                ShowType.RIGHT_TOP,
                -> {
                    RectF(0F, 0F, 1F, 0.25F)
                }
                ShowType.LEFT_BOTTOM,
                ShowType.RIGHT_BOTTOM,
                -> {
                    RectF(0F, 0.75F, 1F, 1F)
                }
                ShowType.CENTER_TOP -> {
                    RectF(0F, 0F, 1F, 0.3F)
                }
                ShowType.CENTER_BOTTOM -> {
                    RectF(0F, 0.75F, 1F, 1F)
                }
                ShowType.CENTER -> {
                    RectF(0F, 0.3F, 1F, 0.7F)
                }
                ShowType.UNSET -> {
                    RectF(0F, 0F, 1F, 1F)
                }
            }
        }
    }

    /**
     * A null or unknown family name is handled by Typeface.create itself.
     */
    private fun getTypeFace(familyName: String?) =
        Typeface.create(familyName, Typeface.NORMAL)

    /**
     * A bright region gets DEFAULT_BLEND_COLOR_DARK, a dark one DEFAULT_BLEND_COLOR, with the same
     * radius and mode either way.
     */
    private fun updateDefaultBlender(view: BlendTextView, isLight: Boolean) {
        view.updateBlender(
            GalleryTextBlurUtil.DEFAULT_BLUR_RADIUS,
            if (isLight) GalleryTextBlurUtil.DEFAULT_BLEND_COLOR_DARK
            else GalleryTextBlurUtil.DEFAULT_BLEND_COLOR,
            GalleryTextBlurUtil.DEFAULT_BLEND_MODE
        )
    }

    /**
     * Rewrites the vertical constraints of the two children when the show type changes,
     * remembering the current type so the previous constraints can be removed first.
     */
    inner class LayoutStrategy(
        @IdRes private val titleId: Int,
        @IdRes private val subtitleId: Int
    ) {

        private var currentShowType: ShowType = ShowType.UNSET

        fun update(
            showType: ShowType,
            titleParams: LayoutParams,
            subtitleParams: LayoutParams,
            locationSpacing: Int
        ) {
            // Repeated updates with the same type leave the params untouched, which also means a
            // new locationSpacing is not applied until the type changes.
            if (currentShowType == showType) {
                return
            }
            // Must run before currentShowType is reassigned, since it reads the old type to know
            // which constraints to clear.
            removeConstraint(titleParams, subtitleParams)
            currentShowType = showType
            when (showType) {
                ShowType.LEFT_TOP,
                ShowType.RIGHT_TOP,
                ShowType.CENTER_TOP,
                -> {
                    top(titleParams, subtitleParams, locationSpacing)
                }
                ShowType.LEFT_BOTTOM,
                ShowType.RIGHT_BOTTOM,
                ShowType.CENTER_BOTTOM,
                -> {
                    bottom(titleParams, subtitleParams, locationSpacing)
                }
                ShowType.CENTER -> {
                    center(titleParams, subtitleParams, locationSpacing)
                }
                ShowType.UNSET -> {
                    unset(titleParams, subtitleParams, locationSpacing)
                }
            }
        }

        /**
         * Undoes exactly what top, bottom or center set for the current type.
         */
        private fun removeConstraint(p1: LayoutParams, p2: LayoutParams) {
            when (currentShowType) {
                ShowType.LEFT_TOP,
                ShowType.RIGHT_TOP,
                ShowType.CENTER_TOP,
                -> {
                    p1.topToBottom = LayoutParams.UNSET
                    p2.topToTop = LayoutParams.UNSET
                    p1.topMargin = 0
                }
                ShowType.LEFT_BOTTOM,
                ShowType.RIGHT_BOTTOM,
                ShowType.CENTER_BOTTOM,
                -> {
                    p1.bottomToBottom = LayoutParams.UNSET
                    p2.bottomToTop = LayoutParams.UNSET
                    p2.bottomMargin = 0
                }
                ShowType.CENTER -> {
                    p1.topToTop = LayoutParams.UNSET
                    p1.bottomToTop = LayoutParams.UNSET
                    p1.verticalChainStyle = LayoutParams.CHAIN_SPREAD
                    p2.bottomToBottom = LayoutParams.UNSET
                    p2.topToBottom = LayoutParams.UNSET
                    p2.verticalChainStyle = LayoutParams.CHAIN_SPREAD
                    p2.topMargin = 0
                }
                ShowType.UNSET -> {
                    unset(p1, p2, 0)
                }
            }
        }

        /**
         * The subtitle is pinned to the parent top and the title sits below it, separated by
         * locationSpacing.
         */
        private fun top(
            p1: LayoutParams,
            p2: LayoutParams,
            locationSpacing: Int
        ) {
            p1.topToBottom = subtitleId
            p2.topToTop = LayoutParams.PARENT_ID
            p1.topMargin = locationSpacing
        }

        /**
         * The title is pinned to the parent bottom and the subtitle sits above it, separated by
         * locationSpacing.
         */
        private fun bottom(
            p1: LayoutParams,
            p2: LayoutParams,
            locationSpacing: Int
        ) {
            p1.bottomToBottom = LayoutParams.PARENT_ID
            p2.bottomToTop = titleId
            p2.bottomMargin = locationSpacing
        }

        /**
         * Forms a packed vertical chain between the parent edges, so the pair stays together and
         * is centred, with locationSpacing between them.
         */
        private fun center(
            p1: LayoutParams,
            p2: LayoutParams,
            locationSpacing: Int
        ) {
            p1.topToTop = LayoutParams.PARENT_ID
            p1.bottomToTop = subtitleId
            p1.verticalChainStyle = LayoutParams.CHAIN_PACKED
            p2.bottomToBottom = LayoutParams.PARENT_ID
            p2.topToBottom = titleId
            p2.verticalChainStyle = LayoutParams.CHAIN_PACKED
            p2.topMargin = locationSpacing
        }

        /**
         * Only restores the horizontal constraints from createChild and adds no vertical ones;
         * locationSpacing is not used.
         */
        private fun unset(p1: LayoutParams, p2: LayoutParams, locationSpacing: Int) {
            p1.startToStart = LayoutParams.PARENT_ID
            p1.endToEnd = LayoutParams.PARENT_ID
            p2.startToStart = LayoutParams.PARENT_ID
            p2.endToEnd = LayoutParams.PARENT_ID
        }
    }

    /**
     * The gravity is applied to both texts by update; UNSET carries 0.
     */
    enum class ShowType(val gravity: Int) {
        LEFT_TOP(Gravity.START),
        LEFT_BOTTOM(Gravity.START),
        RIGHT_TOP(Gravity.END),
        RIGHT_BOTTOM(Gravity.END),
        CENTER_TOP(Gravity.CENTER),
        CENTER_BOTTOM(Gravity.CENTER),
        CENTER(Gravity.CENTER),
        UNSET(0)
    }

    /**
     * Supplies the show type and configs that the bitmap-only update and resize read.
     */
    interface IBlendData {

        fun getShowType(): ShowType

        fun getShowTitle(): TitleConfig

        fun getShowSubtitle(): SubtitleConfig

    }

    companion object {
        private const val TAG = "BlendTextLayout"
    }
}
