/*
 * Suspends while the view model fetches segment data for the given image, then crops the segment
 * bitmap file to the editor region and returns it.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.graphics.Bitmap

import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.ui.editor.WidgetEditorManager
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.util.ScreenUtils

/**
 * 加载主体区域bitmap
 */
internal suspend fun CustomImageEditorFragment.loadSegmentBitmap(targetImageEntity: ImageEntity): Bitmap? {
    val imageSegmentData = mViewModel.requestImageSegmentData(targetImageEntity)
    // Null segment data and data without a result both give null rather than a bitmap.
    return if (imageSegmentData?.hasResult() == true) {
        GalleryWidgetUtils.getCropBitmapFitOrientation(
            imageSegmentData.segmentBitmapFilePath,
            WidgetEditorManager.getRegionRect(null),
            ScreenUtils.getScreenWidth() * 2,
            true
        )
    } else {
        null
    }
}
