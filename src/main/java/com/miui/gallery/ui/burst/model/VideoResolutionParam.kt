package com.miui.gallery.ui.burst.model

/** The size of the burst's first shot, from which the resolution dialog offers the video sizes. */
data class VideoResolutionParam(val width: Int, val height: Int)
