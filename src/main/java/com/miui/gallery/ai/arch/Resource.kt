/*
 * Pairs a Status with optional data so observers get both in one value; error accepts a message
 * but stores only status and data.
 */
package com.miui.gallery.ai.arch

/**
 * Describes the request operation
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
) {
    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(status = Status.SUCCESS, data = data)
        }

        fun <T> error(msg: String, data: T?): Resource<T> {
            return Resource(status = Status.ERROR, data = data)
        }

        fun <T> loading(data: T): Resource<T> {
            return Resource(status = Status.LOADING, data = data)
        }
    }
}
