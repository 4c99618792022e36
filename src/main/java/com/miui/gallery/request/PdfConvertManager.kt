/*
 * Exposes PDF-conversion entry points as static methods for Java callers. Every check here returns
 * false whatever its arguments, and convert returns without using its inputs or ever calling the
 * ConvertListener.
 */
package com.miui.gallery.request

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.adapter.CheckableAdapter

object PdfConvertManager {
    interface ConvertListener {
    }

    @JvmStatic
    fun isValid(context: Context, flag: Boolean): Boolean {
        return false
    }

    @JvmStatic
    fun isSupportType(type: String?): Boolean {
        return false
    }

    @JvmStatic
    fun previewCheck(activity: FragmentActivity, checkItems: List<CheckableAdapter.CheckedItem>): Boolean {
        return false
    }

    @JvmStatic
    fun convert(activity: FragmentActivity, imgPaths: List<String>, outputPath: String, flag: Boolean, convertListener: ConvertListener) {
    }
}
