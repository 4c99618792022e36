/*
 * Builds a shared table from an asset CSV that links a search text key to an Android string or
 * string-array resource, and uses it to show that key in the current locale. ensureInit fills the
 * table once under a lock. getMatchOsText looks up a key and returns it unchanged for Chinese.
 * Otherwise it returns the cached resource text, reloading it from resources when the default
 * language differs from the cached one. Entries are updated in place to record the latest language
 * and text.
 */
package com.miui.gallery.search.utils

import android.text.TextUtils
import ch.qos.logback.core.util.CloseUtil
import com.miui.gallery.GalleryApp
import com.miui.gallery.util.TextTools
import com.miui.gallery.util.logger.DefaultLogger
import java.io.InputStreamReader
import java.util.Locale

object SearchTextResMapUtil {
    @JvmField
    val resultMap: MutableMap<String, SearchTextResMap> = LinkedHashMap()

    @Volatile
    private var initialized = false

    /**
     * searchText caches the resolved text for currentOsLanguage. valueIndex is -1 for a plain
     * string resource, otherwise an index into a string-array resource.
     */
    data class SearchTextResMap(
        var searchText: String,
        val searchResStr: String,
        var currentOsLanguage: String,
        val valueIndex: Int
    )

    fun ensureInit() {
        if (initialized) return
        synchronized(SearchTextResMapUtil::class.java) {
            // Inside the lock, a non-empty table also counts as loaded, so a thread that waited on
            // the lock returns without parsing again.
            if (resultMap.isNotEmpty()) return
            val startTime = System.currentTimeMillis()
            val currentLanguage = Locale.getDefault().language
            val fileResult =
                readAssetsCSVFile("guideword_text_res_map.csv")
            fileResult.forEach { content ->
                if (content.startsWith("#")) {
                    return@forEach
                }
                // Fields are split on plain commas. A line is either "key,stringName" or
                // "key,arrayName,index", for example "cat,search_cat" or "cat,search_items,2".
                val resMap = content.split(",")
                when (resMap.size) {
                    2 -> getStringByResName(resMap[1])?.let {
                        resultMap[resMap[0]] = SearchTextResMap(it, resMap[1], currentLanguage, -1)
                    }
                    3 -> {
                        // A non-numeric index or an unresolved resource skips the line without
                        // logging.
                        val index = resMap[2].toIntOrNull() ?: return@forEach
                        val resMatchText = getArrayTextByResName(resMap[1], index) ?: return@forEach
                        resultMap[resMap[0]] =
                            SearchTextResMap(resMatchText, resMap[1], currentLanguage, index)
                    }
                    else -> {
                        DefaultLogger.w("SearchTextResMapUtil", "ensureInit: $content is invalid")
                    }
                }
            }
            DefaultLogger.w(
                "SearchTextResMapUtil",
                "init cost time is ${System.currentTimeMillis() - startTime}"
            )
            initialized = true
        }
    }

    fun getMatchOsText(originText: String): String {
        ensureInit()
        val resMap = resultMap[originText] ?: return originText
        if (isChineseLanguage()) {
            return originText
        }
        val currentLanguage = Locale.getDefault().language
        if (TextUtils.equals(currentLanguage, resMap.currentOsLanguage)) {
            return resMap.searchText
        }
        // If the lookup fails, the original text is returned and the entry keeps its old language,
        // so the next call retries.
        val resMatchText = if (resMap.valueIndex != -1) {
            getArrayTextByResName(resMap.searchResStr, resMap.valueIndex)
        } else {
            getStringByResName(resMap.searchResStr)
        } ?: return originText
        resMap.currentOsLanguage = currentLanguage
        resMap.searchText = resMatchText
        return resMap.searchText
    }

    fun getStringByResName(resName: String): String? {
        val stringId = GalleryApp.sGetAndroidContext().resources.getIdentifier(
            resName,
            "string",
            GalleryApp.sGetAndroidContext().packageName
        )
        // getIdentifier returns 0 when no resource of that name and type exists, hence the check
        // for a positive id.
        if (stringId > 0) {
            return GalleryApp.sGetAndroidContext().getString(stringId)
        }
        return null
    }

    fun getArrayTextByResName(resName: String, index: Int): String? {
        val arrayId = GalleryApp.sGetAndroidContext().resources.getIdentifier(
            resName,
            "array",
            GalleryApp.sGetAndroidContext().packageName
        )
        if (arrayId > 0) {
            val stringArray =
                GalleryApp.sGetAndroidContext().resources.getStringArray(arrayId)
            // An index outside the array returns null instead of throwing.
            if (stringArray.isNotEmpty() && index in stringArray.indices) {
                return stringArray[index]
            }
        }
        return null
    }

    fun isChineseLanguage(): Boolean {
        return TextTools.isZhCNLanguage()
    }

    fun readAssetsCSVFile(fileName: String): Set<String> {
        // LinkedHashSet drops duplicate lines while keeping file order. A missing asset makes open
        // throw, and the exception propagates out of this method and ensureInit.
        val fileResult = LinkedHashSet<String>()
        var reader: InputStreamReader? = null
        try {
            reader =
                InputStreamReader(GalleryApp.sGetAndroidContext().resources.assets.open(fileName))
            fileResult.addAll(reader.readLines())
        } finally {
            CloseUtil.closeQuietly(reader)
        }
        return fileResult
    }
}
