/*
 * Thin helpers over DefaultLogger. The extension forms log the receiver string and return it, so a
 * value can be logged inline inside an expression.
 */
package com.miui.gallery.util.logger

/**
 * Empty content logs the receiver alone; otherwise content comes first, so "42".logd(TAG, "id")
 * logs "id 42".
 */
fun String.logd(tag: String, content: String = ""): String {
    DefaultLogger.d(tag, if (content.isEmpty()) this else "$content $this")
    return this
}

fun String.logi(tag: String, content: String = ""): String {
    DefaultLogger.i(tag, if (content.isEmpty()) this else "$content $this")
    return this
}

fun String.logw(tag: String, content: String = ""): String {
    DefaultLogger.w(tag, if (content.isEmpty()) this else "$content $this")
    return this
}

/**
 * The plain forms that most callers use: logw(message, tag) logs the message under the tag.
 */
fun logd(content: String, tag: String) {
    DefaultLogger.d(tag, content)
}

fun logi(content: String, tag: String) {
    DefaultLogger.i(tag, content)
}

fun logw(content: String, tag: String) {
    DefaultLogger.w(tag, content)
}
