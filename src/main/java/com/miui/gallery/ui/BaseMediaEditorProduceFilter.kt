/*
 * Decides whether a list of checked gallery items can go to a media editor, given the MIME types
 * it accepts and a minimum and maximum item count. isSupported() first prunes the list in place
 * with filter(), then checks what is left. If nothing is left it shows the unsupported toast, and
 * if the count falls outside the range it shows the out-of-range hook. Otherwise it returns true,
 * reporting how many items were dropped if any were. Subclasses can override the two failure
 * hooks.
 */
package com.miui.gallery.ui

import android.content.Context
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter.CheckedItem
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ToastUtils

/**
 * 支持的类型有几种
 * 只支持图片
 * 只支持视频
 * 既支持图片也支持视频
 */
open class BaseMediaEditorProduceFilter(
    checkedItems: MutableList<CheckedItem>,
    range: IntArray,
    supportedMimeTypeList: MutableList<String>
) {
    var mContext: Context = GalleryApp.sGetAndroidContext()
    /**
     * Holds the caller's list itself, not a copy, so filtering inside isSupported() removes items
     * from that list too.
     */
    var mCheckItems: MutableList<CheckedItem> = checkedItems

    /**
     * Read as an inclusive range: index 0 is the fewest items allowed and index 1 the most.
     */
    var mSupportMimeRange: IntArray = range

    // 为空代表什么都不支持
    var mSupportedMimeTypeList = mutableListOf<String>().apply { addAll(supportedMimeTypeList) }

    fun isSupported(): Boolean {
        val fileCountBeforeFilter = mCheckItems.size
        filter(mCheckItems)
        val fileCountDiff = fileCountBeforeFilter - mCheckItems.size

        if (mCheckItems.isEmpty()) {
            showUnsupportedToast()
            return false
        }
        // This runs after the empty check, so an empty result always gets the unsupported toast,
        // even when index 0 is 0. For example, with range [1, 9], ten remaining items fail here.
        if (mCheckItems.size < mSupportMimeRange[0] || mCheckItems.size > mSupportMimeRange[1]) {
            showOutOfRangeToast()
            return false
        }
        // Example: 5 items go in and 2 are removed, leaving 3 inside range [1, 9]. The method then
        // shows the filtered-count toast for 2 and returns true.
        if (fileCountDiff >0) {
            showFilterFinishToast(fileCountDiff)
        }
        return true
    }

    open fun showUnsupportedToast() {
        ToastUtils.makeText(mContext, mContext.getString(R.string.unsupport_type))
    }

    open fun showOutOfRangeToast() {
        throw NullPointerException()
    }

    fun showFilterFinishToast(fileCountDiff: Int) {
        ToastUtils.makeText(
            mContext,
            ResourceUtils.getQuantityString(
                R.plurals.pic_to_pdf_filter_count, fileCountDiff,
                fileCountDiff
            )
        )
    }

    fun filter(checkedItems: MutableList<CheckedItem>) {
        if (mSupportedMimeTypeList.isEmpty()) {
            checkedItems.clear()
            return
        }
        checkedItems.removeIf { checkedItem ->
            val containVideoType = mSupportedMimeTypeList.contains("video/*")
            val containImageType = mSupportedMimeTypeList.contains("image/*")
            val isVideo = checkedItem.mimeType.startsWith("video/")
            val isImage = checkedItem.mimeType.startsWith("image/")
            when {
                containVideoType && containImageType -> !isVideo && !isImage
                containVideoType -> !isVideo
                containImageType -> !isImage
                else -> !mSupportedMimeTypeList.contains(checkedItem.mimeType)
            }
        }
    }
}
