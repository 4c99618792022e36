/*
 * Routes a data request to a fetcher chosen by its table_type value and keeps one cached fetcher
 * per type. fetchData rejects a null bundle or a missing type. buildFetcher returns the cached
 * instance or creates and stores a new one. release empties the cache, so later requests build
 * fresh fetcher instances.
 */
package com.miui.gallery.search.data

import android.os.Bundle
import android.util.SparseArray
import com.miui.gallery.util.logger.DefaultLogger

object QueryDataHelper {
    @JvmField
    val mFetchMap = SparseArray<IAlgoDataFetcher>()

    fun fetchData(fetch: Bundle?): Bundle {
        fetch?: return Bundle.EMPTY
        val type = fetch.getInt("table_type", -1)
        if (type == -1) { //invalid type
            DefaultLogger.e("QueryDataHelper", "type is invalid")
            return Bundle.EMPTY
        }
        val fetcher = buildFetcher(type)
        if (fetcher == null) {
            DefaultLogger.e("QueryDataHelper", "fetcher is null, type is $type")
            return Bundle.EMPTY
        }
        return fetcher.fetchData(fetch)
    }

    fun buildFetcher(type: Int): IAlgoDataFetcher? {
        DefaultLogger.w("QueryDataHelper", "request table type is $type")
        var fetcher: IAlgoDataFetcher? = mFetchMap.get(type)
        if (fetcher != null) return fetcher
        // Types 0 to 4 create OcrDataFetcher, TagDataFetcher, ClipDataFetcher, FaceDataFetcher and
        // QualityDataFetcher. Any other type returns null and nothing is cached for it.
        fetcher = when (type) {
            0 -> OcrDataFetcher()
            1 -> TagDataFetcher()
            2 -> ClipDataFetcher()
            3 -> FaceDataFetcher()
            4 -> QualityDataFetcher()
            else -> null
        }
        if (fetcher != null) {
            mFetchMap.set(type, fetcher)
        }
        return fetcher
    }

    fun release() {
        mFetchMap.clear()
    }
}
