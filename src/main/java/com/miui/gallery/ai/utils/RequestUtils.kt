package com.miui.gallery.ai.utils

import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair

fun createNameValuePairParams(): List<NameValuePair> {
    return ArrayList()
}

/**
 * Adds only when the receiver is an ArrayList. Any other list is returned unchanged.
 */
fun List<NameValuePair>.append(key: String, value: String) = apply {
    if (this is ArrayList) {
        add(BasicNameValuePair(key, value))
    }
}
