package com.miui.gallery.video.timeburst

import android.media.MediaCodecList
import com.miui.gallery.util.logger.DefaultLogger

/**
 * Sizes for a burst's video. Written from its callers (the burst page's resolution dialog).
 */
object Utils {
    private const val TAG = "TimeBurstUtils"

    /**
     * For each level that fits the image (its short side no longer than the image's), the frame size that keeps
     * the image's aspect (even sides, as the encoders want), where an encoder of [mimeType] on this device
     * takes that size. No encoder of that type: no level.
     */
    @JvmStatic
    fun getSupportResolutionList(mimeType: String, imageWidth: Int, imageHeight: Int): Map<ResolutionLevel, Resolution> {
        val result = LinkedHashMap<ResolutionLevel, Resolution>()
        if (imageWidth <= 0 || imageHeight <= 0) {
            return result
        }
        val capabilities = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { it.isEncoder && it.supportedTypes.any { type -> type.equals(mimeType, true) } }
            .mapNotNull {
                try {
                    it.getCapabilitiesForType(mimeType).videoCapabilities
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        if (capabilities.isEmpty()) {
            DefaultLogger.w(TAG, "no encoder for $mimeType")
            return result
        }
        val shortSide = minOf(imageWidth, imageHeight)
        for (level in ResolutionLevel.values()) {
            if (level.shortSide > shortSide) {
                continue
            }
            val scale = level.shortSide.toDouble() / shortSide
            val width = even(imageWidth * scale)
            val height = even(imageHeight * scale)
            if (capabilities.any { it.isSizeSupported(width, height) }) {
                result[level] = Resolution(width, height)
            }
        }
        return result
    }

    private fun even(value: Double): Int = (Math.round(value).toInt() / 2) * 2
}
