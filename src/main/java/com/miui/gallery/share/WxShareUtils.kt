package com.miui.gallery.share

import android.content.Context

class WxShareUtils {
    companion object {
        fun shareToWx(ctx: Context,
                            webShareUrl: String,
                            titleText: String,
                            albumName: String, userNameID: String
        ): AsyncResult<Int> {
            var asyncResult: AsyncResult<Int> = AsyncResult.create(-2)
            return asyncResult
        }
    }
}
