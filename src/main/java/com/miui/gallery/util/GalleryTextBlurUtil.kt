package com.miui.gallery.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface

import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.BlendTextView

object GalleryTextBlurUtil {
    private const val TAG = "GalleryTextBlurUtil"
    private val BLUR_MODE_LIGHT = intArrayOf(101, 105)
    private val BLUR_MODE_DARK = intArrayOf(101, 103)

    private const val BLEND_COLOR = 0xFFABABAB.toInt()

    private const val DEFAULT_TITLE_COLOR = 0xFFFFFFFF.toInt()
    const val DEFAULT_SUBTITLE_COLOR = 0xFFFFFFFF.toInt()
    /**
     * Dp to px with rounding, using system density: 74 at density 3.0 gives 222.
     */
    private val DEFAULT_BLUR_RADIUS =
        (74 * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    // #99cccccc #ffe6ff00
    val DEFAULT_BLEND_COLOR = intArrayOf(0x99CCCCCC.toInt(), 0xFFE6FF00.toInt())
    // #99262626  #ff42b300
    val DEFAULT_BLEND_COLOR_DARK = intArrayOf(0x99262626.toInt(), 0xFF42B300.toInt())

    private val DEFAULT_BLEND_MODE =
        intArrayOf(100, 106)

    /**
     * The palette is created on first use; callers below also lock this object, so palette calls
     * never overlap.
     */
    @get:Synchronized
    val paletteInstance: PaletteUtil by lazy { PaletteUtil.instance }

    @JvmStatic
    @Synchronized
    fun getBlendColorPair(bitmap: Bitmap, rect: Rect): Pair<Int, Int> {
        return paletteInstance.extractDoubleColor(
            bitmap = bitmap,
            rect = rect,
            scheme = PaletteUtil.PaletteScheme.PRIMARY,
            primary = PaletteUtil.PaletteTone.TONE_93 to PaletteUtil.PaletteTone.TONE_60,
            secondary = PaletteUtil.PaletteTone.TONE_95 to PaletteUtil.PaletteTone.TONE_50
        )
    }

    @JvmStatic
    @Synchronized
    fun isLight(bitmap: Bitmap): Boolean {
        return paletteInstance.isLight(bitmap)
    }

    @JvmStatic
    @Synchronized
    fun isLight(bitmap: Bitmap, rect: Rect): Boolean {
        return paletteInstance.isLight(bitmap, rect)
    }

    @JvmStatic
    fun loadFontForView(view: BlendTextView?, fontPath: String, context: Context?) {
        // A null view or context leaves the view unchanged. A font load failure falls back to the
        // default bold typeface.
        try {
            if (view == null || context == null) {
                return
            }
            val assetManager = context.assets
            val typeface = Typeface.createFromAsset(assetManager, fontPath)
            view.setTypeface(typeface, Typeface.BOLD)
        } catch (e: Exception) {
            DefaultLogger.e(TAG, fontPath + " load failed: " + e.message)
            view?.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD)
        }
    }
}
