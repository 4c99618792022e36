/*
 * Pulls the hex-and-dash ID between "/images/<segment>/create/" and "?" out of a URL, returning an
 * empty string when there is no match.
 */
package com.miui.gallery.glide.util

object GlideUtils {

    fun extractIdFromUrl(url: String): String {
        if (url.isEmpty()) {
            return ""
        }
        // 正则表达式匹配 create/ 和 ? 之间的 ID
        val regex = """/images/[^/]+/create/([a-fA-F0-9-]+)\?""".toRegex()
        return regex.find(url)?.groups?.get(1)?.value ?: ""
    }
}
