/*
 * Shows a selection tip toast at most three times per class name. The count is kept in memory and
 * persisted through PreferenceHelper under the class name itself. Blank names and any name
 * containing an entry of filterList are skipped.
 */
package com.miui.gallery.ui

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.util.ToastUtils

object SelectedModelToastUtil {

    var mCacheTimes = HashMap<String, Int>()
    val filterList = mutableListOf("Pick")

    fun showTips(className: String) {
        if (className.isBlank()) {
            return
        }
        for (it in filterList) {
            if (className.contains(it)) {
                return
            }
        }
        var cacheTime = mCacheTimes[className] ?: 0
        val maxCacheTimes = 3
        // Zero means no count is cached yet in this process, so the stored one is read. For
        // example, a stored 2 allows one more toast, after which 3 stops it.
        if (cacheTime == 0) {
            cacheTime = PreferenceHelper.getInt(className, 0)
        }
        if (cacheTime >= maxCacheTimes) {
            return
        }
        ToastUtils.makeText(GalleryApp.sGetAndroidContext(),
            R.string.tips_for_photo_page_selection)
        cacheTime++
        mCacheTimes[className] = cacheTime
        PreferenceHelper.putInt(className, cacheTime)
    }
}
