package com.miui.gallery.util

/**
 * The log tag of the receiver: its class's simple name (a companion object's is its outer class's).
 */
fun Any.getTAG(): String {
    val cls = javaClass
    val outer = cls.enclosingClass
    return if (outer != null && cls.simpleName == "Companion") outer.simpleName else cls.simpleName
}
