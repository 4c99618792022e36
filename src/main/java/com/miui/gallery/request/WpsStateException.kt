/*
 * An IllegalStateException that also carries an ErrorType category and an integer code alongside
 * its message.
 */
package com.miui.gallery.request

class WpsStateException(val type: ErrorType, val code: Int, message: String) :
    IllegalStateException(message) {
    companion object {}

    enum class ErrorType {
        RETRY, NOT_INSTALL, NOT_SUPPORT, NOT_PERMISSION
    }
}
