/*
 * Gives the application/octet-stream MediaType, or null if parsing fails, each time it is invoked.
 */
package com.miui.gallery.ai.utils

import okhttp3.MediaType.Companion.toMediaTypeOrNull

private val UploadFileMediaType= {
    "application/octet-stream".toMediaTypeOrNull()
}
