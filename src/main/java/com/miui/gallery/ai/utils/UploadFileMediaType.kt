package com.miui.gallery.ai.utils

import okhttp3.MediaType

/**
 * A function value. Each call parses the octet-stream type again.
 */
private val UploadFileMediaType= {
    MediaType.parse("application/octet-stream")
}
