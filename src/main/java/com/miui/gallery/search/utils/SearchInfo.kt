/*
 * Immutable carrier for one search request's text, identifiers, domain and timeout.
 */
package com.miui.gallery.search.utils

data class SearchInfo (
    val body: String,
    val client: String,
    val query_id: String,
    val session_id: String,
    val nlubody: String,
    val domain: String,
    val timeout: Long
)
