/*
 * Declares a single yes-or-no check for whether a feature category is available.
 */
package com.miui.gallery.provider.support

interface ISupportCategory {
    fun isSupport(): Boolean
}
