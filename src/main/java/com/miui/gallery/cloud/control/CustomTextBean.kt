package com.miui.gallery.cloud.control

/**
 * data class默认提供了 equals、hashCode 和 toString 方法的实现，这些实现覆盖了所有属性。
 */
data class CustomTextBean (
    val language: String,
    val text: String
)
