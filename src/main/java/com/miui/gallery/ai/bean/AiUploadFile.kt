/*
 * Groups one upload file's path, size and SHA-1 text with its per-image entries and per-block file
 * entries.
 */
package com.miui.gallery.ai.bean

import java.util.ArrayList

data class AiUploadFile(
    var filePath: String,
    var fileSize: Long,
    var sha1: String,
    var imageList: ArrayList<AiUploadBaseImageInfo>,
    var blockInfo: List<AiUploadBaseFileInfo>
)
