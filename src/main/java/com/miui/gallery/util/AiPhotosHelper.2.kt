package com.miui.gallery.util

import java.util.ArrayList
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair

/**
 * Backed by ArrayList so append adds to this same list in place rather than copying it.
 */
fun createNameValuePairParams(): List<NameValuePair> {
    return ArrayList<NameValuePair>()
}

// Only mutable ArrayList instances get the new pair; other lists are returned unchanged.
fun List<NameValuePair>.append(key: String, value: String): List<NameValuePair> {
    val result = this
    if (this is ArrayList) {
        this.add(BasicNameValuePair(key, value))
    }
    return result
}
