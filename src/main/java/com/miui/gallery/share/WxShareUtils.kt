/*
 * shareToWx ignores its arguments and returns an AsyncResult created from -2.
 */
package com.miui.gallery.share

import android.content.Context

class WxShareUtils {
    companion object {
        fun shareToWx(ctx: Context,
                            webShareUrl: String,
                            titleText: String,
                            albumName: String, userNameID: String
        ): AsyncResult<Int> {
            return AsyncResult.create(-2)
        }
    }
}
