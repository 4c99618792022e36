/*
 * Callback telling the receiver whether the segment button should appear checked.
 */
package com.miui.gallery.ui.photoPage.imagesegment

interface ImageSegmentButtonStatusListener {
    fun updateButtonChecked(checked: Boolean)
}
