/*
 * Loads the entity's picture as a bitmap cropped to the editor's region rectangle and fitted to
 * orientation, with a debug log before and after loading.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.graphics.Bitmap

import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.ui.editor.WidgetEditorManager
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.util.ScreenUtils

internal fun ImageEntity.loadPhotoBitmap(): Bitmap? {
    DefaultLogger.d("CustomWidgetEditorFragment", "loadPhotoTask for $picPath start")

    // The third argument is twice the screen width, e.g. 2160 for a 1080-pixel screen; the result
    // may be null.
    val drawable = GalleryWidgetUtils.getCropBitmapFitOrientation(
        this.picPath,
        WidgetEditorManager.getRegionRect(null),
        ScreenUtils.getScreenWidth() * 2)

    DefaultLogger.d("CustomWidgetEditorFragment", "loadPhotoTask for $picPath finish")

    return drawable
}
