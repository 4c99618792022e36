package com.miui.gallery.gallerywidget.custom.ui

import android.graphics.Bitmap

/** Hears the bitmap that [EditorBitmapLoader] decoded for the editor (null when the photo can't be read). */
fun interface BitmapCallback {
    fun onBitmapLoaded(bitmap: Bitmap?)

    /** What to decode: a large thumbnail (bounded by twice the screen width) or the whole original picture. */
    enum class Type {
        LARGE_THUMB,
        ORIGIN_PIC
    }
}
