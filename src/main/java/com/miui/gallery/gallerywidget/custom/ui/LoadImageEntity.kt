/*
 * Loads one image into the custom widget editor. A blocking dialog appears when depth-of-field is
 * on and the view model holds no segmentation cache for the image; otherwise a lighter progress
 * indicator appears, and the editor and plugin are cleared. The photo, bounded to 720x1280, and
 * the segmentation bitmap, only when depth-of-field is on, are fetched in parallel on the IO
 * dispatcher. Results are applied only if the entity is still the current image, restoring crop,
 * font, color, position, text and depth switch before the final editor update.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.graphics.Bitmap

import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CustomImageEditorFragment.loadImageEntity(
    imageEntity: ImageEntity
) {
    if (imageEntity.editParam.isDofEnable && !mViewModel.hasImageSegmentCache(imageEntity)) {
        toggleLoadingDialogShow(true)
    } else {
        toggleImageLoadingProgressShow(true)
    }
    // Old bitmaps are dropped and the plugin stopped before loading, so nothing from the previous
    // image stays on screen.
    mEditorView.setBitmap(null)
    mWidgetEditorPlugin.setDofBitmap(null)
    mWidgetEditorPlugin.stop()

    suspend fun loadPhotoTask(imageEntity: ImageEntity): Bitmap? {
        val bitmap = GalleryWidgetUtils.getBitmap(
            imageEntity.cacheFilePath,
            720,
            1280,
            true
        )

        return bitmap
    }

    suspend fun loadSegmentTask(imageEntity: ImageEntity): Bitmap? {
        return loadSegmentBitmap(
            targetImageEntity = imageEntity
        )
    }

    // Index 0 is always the photo and index 1 exists only when depth-of-field is on; both tasks
    // run concurrently and awaitAll keeps that order.
    val results = coroutineScope {
        listOf(
            async(Dispatchers.IO) { loadPhotoTask(imageEntity) },
        ).run {
            if(imageEntity.editParam.isDofEnable) {
                plus(async(Dispatchers.IO) { loadSegmentTask(imageEntity) })
            } else {
                this
            }
        }.awaitAll()
    }

    val bitmap = results[0]
    val segmentBitmap = if (results.size > 1) {
        results[1]
    } else null

    hideAllLoadingDialog()
    // Loading dialogs close in every case, but the result is dropped if another image became
    // current during the load.
    if (mViewModel.currentImageData.value == imageEntity) {
        if (bitmap != null) {
            mEditorView.setBitmap(bitmap)
            mWidgetEditorPlugin.also {
                it.setDofBitmap(segmentBitmap)
                it.updateEditorParam(mViewModel.currentImageEditorParam)
                it.adjustCropArea()

                imageEntity.cropInfo?.let { cropInfo ->
                    if (cropInfo.isNotEmpty()) {
                        DefaultLogger.w("CustomWidgetEditorFragment", "imageEntity.cropInfo[${cropInfo.contentToString()}]")
                        it.setImageCropInfo(imageEntity.cropInfo)
                    }
                }
                it.start()
            }
            imageEntity.editParam?.let {
                mWidgetFontTypeAdapter.setSelectedItem(it.widgetFontTypeEnum)
                val selectedFontColor = it.widgetFontColorEnum.getColorByHSLLightness(it.fontColorHSLLightness)
                // This color's slot is overwritten with the shade from the saved lightness, so the
                // adapter shows the stored variant.
                fontColorList[it.fontColorEnumValue] = selectedFontColor
                mWidgetFontColorAdapter.setSelectedItem(it.fontColorEnumValue)
                mWidgetTextPositionAdapter.setSelectedItem(it.widgetTextPositionEnum)
                mEtWidgetText.setText(it.text)
                mSbDof.isChecked = it.isDofEnable
            }
            // When depth is requested but no segment came back, the view model may report it as
            // unsupported, which returns early and skips updateEditorFromEntity.
            if(imageEntity.editParam.isDofEnable && segmentBitmap == null) {
                mViewModel.apply {
                    if(needToastImageSegmentNotSupported(imageEntity.picPath)) {
                        withContext(Dispatchers.Main) {
                            notifySegmentNotSupported(imageEntity)
                        }
                        return
                    }
                }
            }
            withContext(Dispatchers.Main) {
                updateEditorFromEntity(imageEntity)
            }
        } else {
            onLoadPictureFailed()
        }
    }
}
