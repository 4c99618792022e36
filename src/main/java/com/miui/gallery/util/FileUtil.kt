/*
 * Checks whether a non-empty path names an existing file; null or empty paths yield false.
 */
package com.miui.gallery.util

import java.io.File

object FileUtil {
    fun fileExist(filePath: String?): Boolean {
        return if (!filePath.isNullOrEmpty()) {
            File(filePath).exists()
        } else false
    }
}
