package com.miui.gallery.video.timeburst

/** What a composer tells while it makes a video of a burst: progress 0..100, then one of finish, error or cancel. */
interface ComposeCallback {
    fun onProgress(progress: Int)

    fun onFinish(path: String?)

    fun onError()

    fun onCancel()
}
