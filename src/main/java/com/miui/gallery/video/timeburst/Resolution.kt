package com.miui.gallery.video.timeburst

/** A video frame size in pixels. */
data class Resolution(val width: Int, val height: Int)
