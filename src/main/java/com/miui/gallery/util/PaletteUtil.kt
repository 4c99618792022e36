/*
 * Reads brightness and palette colours from a bitmap through MiPalette, using one lazily created
 * shared instance. Library setup runs once, when that instance is built; if it throws a
 * LinkageError, every method returns its fallback without calling the library. Each method resets
 * the library before reading, and a brightness of 165 or more counts as light. extractDoubleColor
 * uses that light or dark result to pick one tone from each pair, then reads two colours of the
 * same scheme from the region's main colour. Any exception inside a call gives the same fallback:
 * false for brightness checks and (-1, -1) for colours.
 */
package com.miui.gallery.util

import android.graphics.Bitmap
import android.graphics.Rect
import com.miui.gallery.util.logger.DefaultLogger
import miuix.mipalette.MiPalette

class PaletteUtil {
    /**
     * Each tag is the scheme string passed to getPaletteColor.
     */
    enum class PaletteScheme(val tag: String) {
        PRIMARY("primary"),
        SECONDARY("secondary"),
        TERTIARY("tertiary"),
        NEUTRAL("neutral"),
        NEUTRAL_VARIANT("neutral-variant"),
    }

    /**
     * index is the position passed to getPaletteColor, not the tone number in the name. For
     * example, TONE_40 sends 9.
     */
    enum class PaletteTone(val index: Int) {
        TONE_0(0),
        TONE_4(1),
        TONE_7(2),
        TONE_10(3),
        TONE_12(4),
        TONE_15(5),
        TONE_18(6),
        TONE_20(7),
        TONE_30(8),
        TONE_40(9),
        TONE_50(10),
        TONE_60(11),
        TONE_70(12),
        TONE_80(13),
        TONE_85(14),
        TONE_90(15),
        TONE_93(16),
        TONE_95(17),
        TONE_97(18),
        TONE_98(19),
        TONE_99(20),
        TONE_100(21),
    }

    companion object {

        /**
         * Created on first access, which is also when MiPalette.init runs and available is fixed
         * for the life of the instance.
         */
        val instance: PaletteUtil by lazy { PaletteUtil() }

    }

    /**
     * False where the native MiMainColor library is absent: each call then answers its fallback.
     */
    private val available = try {
        MiPalette.init()
        true
    } catch (e: LinkageError) {
        DefaultLogger.w("PaletteUtil", "palette library absent, default colours: $e")
        false
    }

    fun isLight(bitmap: Bitmap): Boolean {
        if (!available) return false
        try {
            MiPalette.reset()
            val brightness = MiPalette.getBrightness(bitmap)
            val isLight = brightness >= 165
            DefaultLogger.d(
                "PaletteUtil",
                "extractColor -- brightness[${brightness}], isLight[${isLight}]"
            )
            return isLight
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Applies the same 165 threshold, but to the brightness of rect alone rather than the whole
     * bitmap.
     */
    fun isLight(bitmap: Bitmap, rect: Rect): Boolean {
        if (!available) return false
        try {
            MiPalette.reset()
            val brightness = MiPalette.getBrightnessRect(bitmap, rect)
            val isLight = brightness >= 165
            DefaultLogger.d(
                "PaletteUtil",
                "extractColor -- region: ${rect}, brightness[${brightness}], isLight[${isLight}]"
            )
            return isLight
        } catch (e: Exception) {
            return false
        }
    }

    fun extractDoubleColor(
        bitmap: Bitmap, rect: Rect, scheme: PaletteScheme,
        primary: Pair<PaletteTone, PaletteTone>, secondary: Pair<PaletteTone, PaletteTone>
    ): Pair<Int, Int> {
        if (!available) return -1 to -1
        try {
            MiPalette.reset()
            val brightness = MiPalette.getBrightnessRect(bitmap, rect)
            val isLight = brightness >= 165
            DefaultLogger.d(
                "PaletteUtil",
                "extractDoubleColor -- region: ${rect}, brightness[${brightness}], isLight[${isLight}]"
            )
            // Both returned colours derive from this single main colour of rect and differ only in
            // scheme tone.
            val mainColorRect = MiPalette.getMainColorRect(bitmap, rect)
            // Pair.first is used for dark regions and Pair.second for light ones. For example,
            // with primary = (TONE_80, TONE_30) and a region brightness of 200, the result is
            // light, so TONE_30 is picked and index 8 is sent.
            val toneA = (if (isLight) primary.second else primary.first).index
            val toneB = (if (isLight) secondary.second else secondary.first).index
            val colorA = MiPalette.getPaletteColor(mainColorRect, scheme.tag, toneA)
            val colorB = MiPalette.getPaletteColor(mainColorRect, scheme.tag, toneB)
            DefaultLogger.w(
                "PaletteUtil",
                "extractDoubleColor -- result[${Integer.toHexString(colorA)}]-[${
                    Integer.toHexString(colorB)
                }]"
            )
            return colorA to colorB
        } catch (e: Exception) {
            return -1 to -1
        }
    }

}
