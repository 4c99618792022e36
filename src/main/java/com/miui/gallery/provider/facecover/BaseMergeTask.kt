/*
 * Template for merge tasks: run calls doMerge only when isValid returns true, and otherwise does
 * nothing.
 */
package com.miui.gallery.provider.facecover

import org.json.JSONException

abstract class BaseMergeTask {

    abstract fun isValid(): Boolean

    @Throws(JSONException::class)
    abstract fun doMerge()

    @Throws(JSONException::class)
    fun run() {
        if (!this.isValid()) return
        this.doMerge()
    }
}
