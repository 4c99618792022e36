/*
 * Sends a search query's text to an external content provider for natural-language parsing, then
 * merges the parsed fields back into the query. getNluResultBundler builds the request bundle and
 * calls the provider. It returns the provider's result bundle, or null. parseQueryInfo reads that
 * bundle and adds "query_nlu_*" params onto the same QueryInfo it returns. Both methods return
 * early, with null or the unchanged query, when AI search is off or the input is empty. Both log
 * and swallow exceptions rather than throwing them.
 */
package com.miui.gallery.search.utils

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.search.core.QueryInfo
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw
import java.util.Arrays

class NluUtil {
    companion object {
        @JvmField
        val URL: Uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider")
        /**
         * Returns null without calling the provider when AI search is disabled or content is null
         * or empty; otherwise it returns the provider's reply, or null if the call throws.
         * notSuggestQuery is inverted into "is_suggest_query", so the default false sends true.
         */
        fun getNluResultBundler(
            content: String?,
            notSuggestQuery: Boolean = false,
            requestPackageName: String? = ""
        ): Bundle? {
            if (!SearchUtils.useAISearch(false)) {
                "not use ai search, skip nlu".logw("NluUtil")
                return null
            }
            if (TextUtils.isEmpty(content)) {
                "content is null, skip nlu".logw("NluUtil")
                return null
            }

            val args: Bundle = Bundle()
            args.apply {
                putString("body", content)
                putInt("Capability", 5001)
                putInt("scope", 1)
                putBoolean("is_suggest_query", !notSuggestQuery)
                putString("sessionId", SearchSessionIdCreator.getSessionId())
                // The package name is sent only when non-empty, so the default "" leaves the key
                // out of the bundle.
                if (requestPackageName.isNullOrEmpty().not()) putString("requestPackageName", requestPackageName)
            }
            return try {
                val t = System.currentTimeMillis()
                // The elapsed time is measured in wall-clock millis around the call and logged
                // inside also, so the provider's result, even null, is returned unchanged.
                GalleryApp.sGetAndroidContext().contentResolver.call(URL, "get_gallery_nlp", "com.miui.gallery", args)
                    .also {
                        SearchLog.w(
                            "NluUtil",
                            "nlu cost time is ${(System.currentTimeMillis() - t)}"
                        )
                    }
            } catch (e: Exception) {
                DefaultLogger.e("NluUtil", "getNluResultBundler error", e)
                null
            }
        }

        /**
         * Mutates the passed query and returns it. If an exception is thrown partway through,
         * params added before the failure stay on the query and the flag is not set.
         */
        fun parseQueryInfo(query: QueryInfo, bundle: Bundle?): QueryInfo {
            if (!SearchUtils.useAISearch(false)) {
                "not use ai search, skip nlu".logw("NluUtil")
                return query
            }
            if (TextUtils.isEmpty(query.getParam("query")) || bundle == null) {
                "content is null, skip nlu".logw("NluUtil")
                return query
            }
            var enable = false
            try {
                bundle.getString("nlubody")?.let {
                    "nlp body: $it".logw("NluUtil")
                    // When the parsed body equals the original query and no location, time text,
                    // person or relation came back, nothing is added. For example, query "cat"
                    // with nlubody "cat" and only a "time" array is still skipped, because the
                    // time array isn't checked here.
                    if (query.getParam("query") == it && bundle.getString("location").isNullOrEmpty() && bundle.getStringArrayList("timeText").isNullOrEmpty() && bundle.getStringArrayList(
                            "person"
                        ).isNullOrEmpty() && bundle.getStringArrayList("relation").isNullOrEmpty()
                    ) {
                        "nlp body is same as origin content, skip nlu".logw("NluUtil")
                        return query
                    }
                    enable = true
                    query.addParam("query_nlu_body", it)
                }
                bundle.getString("location")?.let {
                    "nlp location: $it".logw("NluUtil")
                    enable = true
                    query.addParam("query_nlu_location", it)
                }
                bundle.getLongArray("time")?.let {
                    "nlp timestamp: ${Arrays.toString(it)}".logw("NluUtil")
                    enable = true
                    // Timestamps are joined with commas, so [100, 200] becomes "100,200".
                    query.addParam("query_nlu_time_list", TextUtils.join(",", it.toTypedArray()))
                }
                bundle.getStringArrayList("timeText")?.let {
                    "nlp timestamp text: $it".logw("NluUtil")
                    enable = true
                    query.addParam("query_nlu_time_text", TextUtils.join(",", it.toTypedArray()))
                }
                bundle.getStringArrayList("domain")?.let {
                    "nlp domain: $it".logw("NluUtil")
                    enable = true
                    // Any domain list sets enable, even when no param is added. Only a one-element
                    // list holding "video" adds a domain param.
                    if (it.size == 1 && it.contains("video")) {
                        query.addParam("query_nlu_domain", "video")
                    }
                }
                // The person and relation lists add params only when non-empty and never set
                // enable, so on their own they don't produce the flag.
                bundle.getStringArrayList("person")?.let {
                    "nlp people: $it".logw("NluUtil")
                    if (it.isNotEmpty()) query.addParam(
                        "query_nlu_people_name",
                        TextUtils.join(",", it.toTypedArray())
                    )
                }
                bundle.getStringArrayList("relation")?.let {
                    "nlp people relation: $it".logw("NluUtil")
                    if (it.isNotEmpty()) query.addParam(
                        "query_nlu_people_releation",
                        TextUtils.join(",", it.toTypedArray())
                    )
                }

                // The flag is set only if a body, location, time array, time text or domain list
                // was present.
                if (enable) query.addParam("query_nlu_flag", "true")
            } catch (e: Exception) {
                DefaultLogger.e("NluUtil", "parseQueryInfo error", e)
            }
            return query
        }
    }
}
