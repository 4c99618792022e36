/*
 * Answers whether the on-device AI core provider can serve gallery search and which algorithms it
 * covers, and relays suggested guide words, init and search queries to that provider. Each
 * capability check first calls refreshAiCoreSupportResult, which reuses the cached
 * AiCoreSupportData for five minutes before asking the provider again. The category classes read
 * single bits of the cached supportAlgoType. The guide word, init and query calls go straight to
 * the provider without the cache, and any failure is logged and turned into an empty or null
 * result.
 */
package com.miui.gallery.search.utils.depend

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.miui.gallery.GalleryApp
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.logger.DefaultLogger

object AiCoreSupportHelper {
    /**
     * 判断是否查询全量搜索的结果，没有中间状态。
     */
    fun isSupportAiCoreFullSearch(): Boolean {
        refreshAiCoreSupportResult()
        // Only the migrated flag counts here, so a device that supports migration but has not
        // finished it still gets false.
        return coreSupportData.isMigrated
    }

    /**
     * 判断是否支持core的搜索
     */
    fun isSupportCoreAiSearch(): Boolean {
        refreshAiCoreSupportResult()
        // True once migration is supported or already done. For example isSupportMigrate=false
        // with isMigrated=true still returns true.
        return coreSupportData.isSupportMigrate || coreSupportData.isMigrated
    }

    /**
     * 判断是否需要混合core+本地的结果
     */
    fun shouldMergeCoreAndLocalAiResult(): Boolean {
        refreshAiCoreSupportResult()
        // True only in the in-between state: migration is supported but not yet complete. After
        // migration, isSupportAiCoreFullSearch takes over.
        return coreSupportData.isSupportMigrate && !coreSupportData.isMigrated
    }

    fun isSupportUseAiCoreAlgo(): Boolean {
        refreshAiCoreSupportResult()
        return coreSupportData.isSupportMigrate
    }

    /**
     * 是否支持clip算法
     */
    fun isAiCoreSupportClipAlgo(): Boolean {
        return isSupportByCategory(clipSupportCategory)
    }

    /**
     * 是否支持OCR算法
     */
    fun isAiCoreSupportOCRAlgo(): Boolean {
        return isSupportByCategory(ocrSupportCategory)
    }

    /**
     * 是否支持Tag算法
     */
    fun isAiCoreSupportTagAlgo(): Boolean {
        return isSupportByCategory(tagSupportCategory)
    }

    /**
     * 是否支持Face算法
     */
    fun isAiCoreSupportFaceAlgo(): Boolean {
        return isSupportByCategory(faceSupportCategory)
    }

    /**
     * 是否支持Quality算法
     */
    fun isAiCoreSupportQualityAlgo(): Boolean {
        return isSupportByCategory(qualitySupportCategory)
    }

    /**
     * 是否支持IaaCrop算法
     */
    fun isAiCoreSupportIaaCropAlgo(): Boolean {
        return isSupportByCategory(iaaCropSupportCategory)
    }


    /**
     * Refreshes the cache if needed, then hands the cached supportAlgoType bit mask to the given
     * category.
     */
    private fun isSupportByCategory(category: AbsSupportCategory): Boolean {
        refreshAiCoreSupportResult()
        return category.isSupport(coreSupportData.supportAlgoType)
    }

    data class AiCoreSupportData(
        /**
         * 当前支持返回结果
         */
        val status: Int,
        /**
         * 是否迁移完成
         */
        val isMigrated: Boolean,
        /**
         * 是否支持算法迁移
         */
        val isSupportMigrate: Boolean,
        /**
         * 当前支持迁移的算法类型
         */
        val supportAlgoType: Int
    )

    /**
     * Time of the last finished check in milliseconds. Its starting value of 0 makes the first
     * query refresh.
     */
    private var mLastCheckSupportAiClipTime = 0L

    /**
     * Fallback state with nothing supported, used when the feature is switched off, the provider
     * package is missing, or the call throws.
     */
    private val originalCoreSupportData = AiCoreSupportData(-2002, false, false, 0)
    private var coreSupportData: AiCoreSupportData = originalCoreSupportData

    private fun refreshAiCoreSupportResult() {
        // Throttle: while fewer than 300000 ms have passed since the last check, callers see the
        // cached data unchanged.
        if (!isRequestTimeOut()) {
            return
        }
        // A global setting of 1 turns the AI core off. This is read before taking the lock, and
        // the switched-off state is cached for the full interval.
        val disableAICore = Settings.Global.getInt(
            GalleryApp.sGetAndroidContext().contentResolver,
            "gallery_not_support_ai_core",
            0
        )
        if (disableAICore == 1) {
            DefaultLogger.w("AiCoreSupportHelper", "gallery not user ai core")
            coreSupportData = originalCoreSupportData
            mLastCheckSupportAiClipTime = System.currentTimeMillis()
            return
        }
        synchronized(this) {
            if (!BaseMiscUtil.isPackageInstalled("com.xiaomi.aicr")) {
                DefaultLogger.w("AiCoreSupportHelper", "aicr is not installed")
                coreSupportData = originalCoreSupportData
                mLastCheckSupportAiClipTime = System.currentTimeMillis()
                return
            }
            try {
                // The provider method is_support is called with Capability=1 and scope=1. The same
                // pair goes with the guide word request.
                val aiCoreBundleResult = GalleryApp.sGetAndroidContext().contentResolver.call(AI_CORE_URI, "is_support", "com.miui.gallery",
                    Bundle().apply {
                        putInt("Capability", 1)
                        putInt("scope", 1)
                    })
                // A null bundle leaves the previous coreSupportData in place, but the timestamp
                // below still moves forward, so no retry happens for five minutes.
                if (aiCoreBundleResult != null) {
                    val isSupportMigrate = aiCoreBundleResult.getBoolean("is_support_migrate", false)
                    val isMigrated = aiCoreBundleResult.getBoolean("is_migrated", false)
                    val supportAlgoType = aiCoreBundleResult.getInt("support_algo_type", 0)
                    val status: Int = aiCoreBundleResult.getInt("Status",-2002)
                    DefaultLogger.w("AiCoreSupportHelper", "isSupport status:$status, isSupportMigrate:$isSupportMigrate, isMigrated:$isMigrated, supportAlgoType:$supportAlgoType")
                    coreSupportData = AiCoreSupportData(status, isMigrated, isSupportMigrate, supportAlgoType)
                }
                mLastCheckSupportAiClipTime = System.currentTimeMillis()
            } catch (e: Exception) {
                DefaultLogger.e("AiCoreSupportHelper", e)
                coreSupportData = originalCoreSupportData
                // Resetting the timestamp to 0 makes the next capability check retry at once
                // instead of waiting out the interval.
                mLastCheckSupportAiClipTime = 0L
            }
        }
    }

    fun swapGuideWords(type: Int): List<SearchGuideWord> {
        return getGuideWordListAndCount(type, true).first
    }

    fun getGuideWordListAndCount(type: Int, isSwap: Boolean): Pair<List<SearchGuideWord>, Int> {
        // clickSource is 2 for a swap request and 1 otherwise. type is sent as needSuggestCount.
        val bundle = getGuideWords(type, if (isSwap) 2 else 1)
        val guideWords: MutableList<SearchGuideWord> = mutableListOf()
        var count = 0
        bundle?.let {
            // The count comes from the provider as its own value and can differ from the size of
            // the list. With a null bundle the result is an empty list with count 0.
            count = it.getInt("suggest_query_count")
            // A missing list becomes an empty list rather than failing.
            val bundleList = it.getParcelableArrayList("suggest_query_list", Bundle::class.java) ?: mutableListOf()
            guideWords.addAll(bundleList.map { b->
                val word = SearchGuideWord()
                word.setShowWordName(b.getString("suggest_query"))
                word.setLevel(b.getInt("queryLevel"))
                // Marks each word as coming from the core so that callers can tell it from local
                // suggestions.
                word.setFromCore(true)
                word
            })
        }
        return Pair(guideWords, count)
    }

    /**
     * Any exception from the provider call is logged and returned as null, which
     * getGuideWordListAndCount treats as no suggestions.
     */
    private fun getGuideWords(type: Int, source: Int): Bundle? {
        val extraBundle = Bundle()
        extraBundle.putInt("Capability", 1)
        extraBundle.putInt("scope", 1)
        extraBundle.putInt("needSuggestCount", type)
        extraBundle.putInt("clickSource", source)
        return try {
            GalleryApp.sGetAndroidContext().contentResolver.call(AI_CORE_URI, "get_suggest_query", "com.miui.gallery", extraBundle)
        } catch (e: Exception) {
            DefaultLogger.w("AiCoreSupportHelper", "getGuideWords exception $e")
            null
        }
    }

    /**
     * 300000 ms is five minutes. For example, a check at t=1000 is reused until t=301000.
     */
    private fun isRequestTimeOut() = (System.currentTimeMillis() - mLastCheckSupportAiClipTime) >= 300000L

    /**
     * Asks the provider to run init_nls with scope=1 and logs how long the call took. Errors are
     * logged and not rethrown.
     */
    fun initAiCore(context: Context) {
        val st = System.currentTimeMillis()
        val extraBundle = Bundle()
        extraBundle.putInt("scope", 1)
        try {
            context.contentResolver.call(AI_CORE_URI, "init_nls", "com.miui.gallery", extraBundle)
            DefaultLogger.w("AiCoreSupportHelper", "init ai core cost time is ${System.currentTimeMillis() - st}")
        } catch (e: Exception) {
            DefaultLogger.e("AiCoreSupportHelper", e)
        }
    }

    /**
     * The query text goes in as the selection argument. The result is null on failure, and the
     * caller owns any Cursor returned and must close it.
     */
    fun syncQueryFromAiCore(context: Context, query: String): Cursor? {
        return try {
            context.contentResolver.query(QUERY_URI, null, query, null, null, null)
        } catch (e: Exception) {
            DefaultLogger.e("AiCoreSupportHelper", e)
            null
        }
    }

    /**
     * Search queries use the gallery_search path under the same authority as AI_CORE_URI.
     */
    private val QUERY_URI: Uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider/gallery_search")


    private val AI_CORE_URI by lazy {
        Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider")
    }

    /**
     * Each checker is stateless, and one lazily created instance is reused for every call.
     */
    private val clipSupportCategory: ClipSupportByCore by lazy { ClipSupportByCore() }
    private val ocrSupportCategory: OCRSupportByCore by lazy { OCRSupportByCore() }
    private val tagSupportCategory: TagSupportByCore by lazy { TagSupportByCore() }
    private val faceSupportCategory: FaceSupportByCore by lazy { FaceSupportByCore() }
    private val qualitySupportCategory: QualitySupportByCore by lazy { QualitySupportByCore() }
    private val iaaCropSupportCategory: IaaCropSupportByCore by lazy { IaaCropSupportByCore() }

    // Each category checks its own bit in the supported algorithm type mask.
    class ClipSupportByCore : AbsSupportCategory() {
        override fun getSupportStatus(algoType: Int): Boolean {
            // The value -2002 is rejected before any bit test, so it never reads as support.
            if (algoType == -2002) {
                return false
            }
            // Bit 8 means clip. For example, a mask of 0x0C (12) sets both clip (8) and OCR (4),
            // while tag (2) stays false.
            return (algoType and 8) != 0
        }
    }

    class FaceSupportByCore : AbsSupportCategory() {
        override fun getSupportStatus(algoType: Int): Boolean {
            if (algoType == -2002) {
                return false
            }
            // Bit 0x10 means face.
            return (algoType and 0x10) != 0
        }
    }

    class IaaCropSupportByCore : AbsSupportCategory() {
        override fun getSupportStatus(algoType: Int): Boolean {
            if (algoType == -2002) {
                return false
            }
            // Bit 0x80 means IaaCrop.
            return (algoType and 0x80) != 0
        }
    }

    class OCRSupportByCore : AbsSupportCategory() {
        override fun getSupportStatus(algoType: Int): Boolean {
            if (algoType == -2002) {
                return false
            }
            // Bit 4 means OCR.
            return (algoType and 4) != 0
        }
    }

    class QualitySupportByCore : AbsSupportCategory() {
        override fun getSupportStatus(algoType: Int): Boolean {
            if (algoType == -2002) {
                return false
            }
            // Bit 0x20 means quality.
            return (algoType and 0x20) != 0
        }
    }

    class TagSupportByCore : AbsSupportCategory() {
        override fun getSupportStatus(algoType: Int): Boolean {
            if (algoType == -2002) {
                return false
            }
            // Bit 2 means tag.
            return (algoType and 2) != 0
        }
    }
}
