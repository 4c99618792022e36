/*
 * Blocks an edit whose inserted text is exactly one newline by returning empty text; returning
 * null keeps any other input unchanged.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.text.InputFilter
import android.text.Spanned

class NoNewlineInputFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        return if ("\n" == source) "" else null
    }
}
