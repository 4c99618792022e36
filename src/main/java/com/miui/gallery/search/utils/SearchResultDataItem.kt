/*
 * Immutable search result record; content_uri defaults to an empty string and source to "NA".
 */
package com.miui.gallery.search.utils

data class SearchResultDataItem(
    @JvmField val content_id: Int,
    @JvmField val content_uri:String? = "",
    @JvmField val extra:Extra,
    @JvmField val query_id:String,
    @JvmField val session_id:String,
    @JvmField val source:String = "NA"
)
