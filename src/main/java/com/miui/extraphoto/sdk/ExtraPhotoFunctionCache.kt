/*
 * Caches, as integer preferences, whether four extra photo features are supported, where -1 means
 * not yet stored, 1 means supported and 0 means unsupported. cacheExtraPhotoSupport takes a key
 * string and a boolean, turns the boolean into 1 or 0 through getCacheValueBySupport, and writes
 * it under that key. getExtraPhotoSupportCache reads the value back. hasCache reports true only
 * once all four keys have been written.
 */
package com.miui.extraphoto.sdk

import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.util.logger.DefaultLogger

object ExtraPhotoFunctionCache : BaseGalleryPreferences() {
    /**
     * These four strings serve both as preference keys and as the method names accepted by
     * cacheExtraPhotoSupport and getExtraPhotoSupportCache.
     */
    private const val SUPPORT_REFOCUS_PHOTO = "refocus_support"
    private const val SUPPORT_DOCPHOTO = "docphoto_support"
    private const val SUPPORT_MOTIONPHOTO = "motionphoto_support"
    private const val SUPPORT_AUTOCROP = "autocrop_support"

    private const val TAG = "ExtraPhotoFunctionCache"

    @JvmStatic
    fun hasCache(): Boolean {
        // Each getter falls back to -1 for a key never written, so a single missing feature makes
        // this false.
        return (isSupportRefocus() != -1
                && isSupportDocPhoto() != -1
                && isSupportMotionPhoto() != -1
                && isSupportAutoCrop() != -1)
    }

    fun isSupportRefocus(): Int {
        return PreferenceHelper.getInt(SUPPORT_REFOCUS_PHOTO, -1)
    }

    fun setSupportRefocus(flag: Int) {
        PreferenceHelper.putInt(SUPPORT_REFOCUS_PHOTO, flag)
    }

    fun isSupportDocPhoto(): Int {
        return PreferenceHelper.getInt(SUPPORT_DOCPHOTO, -1)
    }

    fun setSupportDocPhoto(flag: Int) {
        PreferenceHelper.putInt(SUPPORT_DOCPHOTO, flag)
    }

    fun isSupportMotionPhoto(): Int {
        return PreferenceHelper.getInt(SUPPORT_MOTIONPHOTO, -1)
    }

    fun setSupportMotionPhoto(flag: Int) {
        PreferenceHelper.putInt(SUPPORT_MOTIONPHOTO, flag)
    }

    fun isSupportAutoCrop(): Int {
        return PreferenceHelper.getInt(SUPPORT_AUTOCROP, -1)
    }

    fun setSupportAutoCrop(flag: Int) {
        PreferenceHelper.putInt(SUPPORT_AUTOCROP, flag)
    }

    @JvmStatic
    fun cacheExtraPhotoSupport(method: String, flag: Boolean) {
        DefaultLogger.w(TAG, "scache %s , %b", method, flag)
        // A method string matching none of the four keys is ignored and nothing is written.
        when (method) {
            SUPPORT_REFOCUS_PHOTO -> setSupportRefocus(getCacheValueBySupport(flag))
            SUPPORT_DOCPHOTO -> setSupportDocPhoto(getCacheValueBySupport(flag))
            SUPPORT_MOTIONPHOTO -> setSupportMotionPhoto(getCacheValueBySupport(flag))
            SUPPORT_AUTOCROP -> setSupportAutoCrop(getCacheValueBySupport(flag))
        }
    }

    @JvmStatic
    fun getExtraPhotoSupportCache(method: String): Int {
        // An unknown method name yields -1, the same value as a known key that has not been stored
        // yet.
        val value = when (method) {
            SUPPORT_REFOCUS_PHOTO -> isSupportRefocus()
            SUPPORT_DOCPHOTO -> isSupportDocPhoto()
            SUPPORT_MOTIONPHOTO -> isSupportMotionPhoto()
            SUPPORT_AUTOCROP -> isSupportAutoCrop()
            else -> -1
        }
        DefaultLogger.w(TAG, "gcache %s , %d", method, value)
        return value
    }

    /**
     * For example, true gives 1 and false gives 0, so a stored value never collides with the -1
     * that means absent.
     */
    fun getCacheValueBySupport(support: Boolean): Int {
        return if (support) 1 else 0
    }
}
