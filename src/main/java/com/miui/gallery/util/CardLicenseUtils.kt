/*
 * Decides whether the card license feature is on and stamps its album's creation and update times.
 * Each stamp writes one current time both to preferences and to the cached album row with the
 * fixed id 2147383643, as dateTaken or as dateModified.
 */
package com.miui.gallery.util

import android.content.ContentValues

import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.search.utils.algodata.AlgoDataManager
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper
import com.miui.gallery.util.logger.DefaultLogger

object CardLicenseUtils {
    private val TAG = CardLicenseUtils.javaClass.simpleName

    fun cardLicenseEnable(): Boolean {
        //   全球版：不启用
        //   读图plan满足：算法满足开启名片功能、全场景算法
        //  aicore支持新版分类板能打标算法支持查询算法
        if (BuildUtil.isGlobal()) {
            return false
        }
        val algoSupportResult = AlgoDataManager.getInstance().isAlgoSupportReadScene()
        val aiCoreSupportResult = AiCoreSupportHelper.isAiCoreSupportTagAlgo()
        DefaultLogger.i(
            TAG,
            "cardLicenseEnable algoSupportResult = $algoSupportResult, aiCoreSupportResult = $aiCoreSupportResult"
        )
        // Both checks are evaluated and logged before they are combined, so neither is skipped
        // when the other fails.
        return algoSupportResult && aiCoreSupportResult
    }

    fun updateCardLicenseAlbumCreateTimeIndex() {
        // One timestamp feeds both the preference and the cache, so the two stay equal.
        val nowTime = System.currentTimeMillis()
        GalleryPreferences.CardLicense.setCardLicenseAlbumCreateTimeIndex(nowTime)
        val contentValues = ContentValues()
        contentValues.put("dateTaken", nowTime)
        AlbumCacheManager.getInstance()
            .update(2147383643L, contentValues)
    }

    fun updateCardLicenseAlbumUpdateTimeIndex() {
        val nowTime = System.currentTimeMillis()
        GalleryPreferences.CardLicense.setCardLicenseAlbumUpdateTimeIndex(nowTime)
        val contentValues = ContentValues()
        contentValues.put("dateModified", nowTime)
        AlbumCacheManager.getInstance()
            .update(2147383643L, contentValues)
    }
}
