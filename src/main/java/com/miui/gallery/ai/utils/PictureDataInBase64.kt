/*
 * Fetches one training-set image through RequestUtils.getImageInTrainSet, synchronously on the
 * calling thread, and turns the returned Base64 string into a Bitmap. A non-zero error code,
 * missing data, or bytes BitmapFactory cannot decode all yield null.
 */
package com.miui.gallery.ai.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64

import com.miui.gallery.share.AsyncResult

internal val PictureDataInBase64 = { trainId: String, pictureHash: String ->
    val asyncResult: AsyncResult<*> = RequestUtils.getImageInTrainSet(trainId,pictureHash)
    var base64Bitmap: Bitmap? = null
    if (asyncResult.mError == 0) {
        asyncResult.mData?.let { base64Data ->
            val decoded = Base64.decode(base64Data as String, Base64.NO_WRAP)
            base64Bitmap =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) BitmapFactory.decodeByteArray(
                    decoded,
                    0,
                    decoded.size
                ) else null
        }
    }
    base64Bitmap
}
