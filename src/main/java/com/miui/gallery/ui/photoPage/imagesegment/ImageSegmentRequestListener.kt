/*
 * Callback pair around a segment request; onRequestEnd delivers the resulting ImageSegmentData.
 */
package com.miui.gallery.ui.photoPage.imagesegment

interface ImageSegmentRequestListener {
    fun onRequestStart()

    fun onRequestEnd(data: ImageSegmentData)
}
