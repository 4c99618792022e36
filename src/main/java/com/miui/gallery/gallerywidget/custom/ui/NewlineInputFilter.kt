/*
 * Input filter that rejects an inserted newline and lets every other edit through.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.text.InputFilter
import android.text.Spanned

/**
 * 禁止输入换行符的[InputFilter]
 */
class NewlineInputFilter : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int,
    ): CharSequence? {
        // Only a source equal to the string "\n" is replaced with empty text; returning null keeps
        // the proposed input unchanged.
        return if ("\n" == source) "" else null
    }
}
