/*
 * Header row of the AI photo selection list, list item type 0. It carries the title, an image to
 * bind with its download URI, download type and optional crop region, a countdown value, the
 * number and file size of chosen photos, and the current selection state. albumName,
 * countDownValue, selectPhotoCount and selectState are var, so the header can be changed in place.
 * equals and hashCode cover all ten fields, so changing any of them, even countDownValue, makes
 * the item unequal to a copy taken before the change.
 */
package com.miui.gallery.ai.bean

import android.net.Uri
import com.miui.gallery.ai.viewmodel.AiSelectPhotoViewModel
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.glide.util.FaceRegionRectF

class AiSelectHeaderItem(
    var albumName: String? = "", //标题名称
    val bindUrl: String? = "",//绑定的图片地址
    val downloadUri: Uri? = Uri.EMPTY,//下载地址
    val downloadType: DownloadType? = DownloadType.THUMBNAIL,//下载类型
    val faceRegionRectF: FaceRegionRectF? = null,//自定义裁剪区域
    var countDownValue: Int = 20,//倒计时值
    var selectPhotoCount: Int = 0,//选择照片个数
    val fileSize: Long = 0,//照片文件大小
    var selectState: AiSelectPhotoViewModel.SelectState = AiSelectPhotoViewModel.SelectState.NONE,//选择状态
    val isUpdateImage: Boolean = false,//是否更新数据
) : AiSelectItem(0) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiSelectHeaderItem) return false

        if (albumName != other.albumName) return false
        if (bindUrl != other.bindUrl) return false
        if (downloadUri != other.downloadUri) return false
        if (downloadType != other.downloadType) return false
        if (faceRegionRectF != other.faceRegionRectF) return false
        if (countDownValue != other.countDownValue) return false
        if (selectPhotoCount != other.selectPhotoCount) return false
        if (fileSize != other.fileSize) return false
        if (selectState != other.selectState) return false
        if (isUpdateImage != other.isUpdateImage) return false

        return true
    }

    /**
     * The mutable fields feed the hash. If an item is changed while it is a HashSet member or a
     * HashMap key, it stays filed under its old hash and lookups no longer find it.
     */
    override fun hashCode(): Int {
        var result = albumName?.hashCode() ?: 0
        result = 31 * result + (bindUrl?.hashCode() ?: 0)
        result = 31 * result + (downloadUri?.hashCode() ?: 0)
        result = 31 * result + (downloadType?.hashCode() ?: 0)
        result = 31 * result + (faceRegionRectF?.hashCode() ?: 0)
        result = 31 * result + countDownValue
        result = 31 * result + selectPhotoCount
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + selectState.hashCode()
        // A Boolean adds 1 for true and 0 for false.
        result = 31 * result + (if (isUpdateImage) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AiSelectHeaderItem(albumName=$albumName, bindUrl=$bindUrl, downloadUri=$downloadUri, downloadType=$downloadType, faceRegionRectF=$faceRegionRectF, countDownValue=$countDownValue, selectPhotoCount=$selectPhotoCount, fileSize=$fileSize, selectState=$selectState, isUpdateImage=$isUpdateImage)"
    }


}
