package com.miui.gallery.video.timeburst

/** Makes one video of a burst's shots: [compose] starts, [cancel] stops it, [release] frees what it holds. */
interface IBurstPhotoComposer {
    fun setComposeCallback(callback: ComposeCallback?)

    fun compose()

    fun cancel()

    fun release()
}
