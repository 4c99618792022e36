/*
 * Loads the photo for one image entity and, when depth of field is on, its segment bitmap, running
 * both on IO threads in parallel, then puts them into the fragment's editor view and plugin.
 * Before loading, it clears the previous bitmaps, stops the plugin and shows a loading indicator.
 * After both loads finish, it hides the indicator and drops the result if another image became
 * current in the meantime. On success it restores the crop, starts the plugin and syncs the font
 * and position adapters. Last, it records on the main thread whether the photo supports depth of
 * field.
 */
package com.miui.gallery.gallerywidget.custom.ui

import android.graphics.Bitmap

import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.ui.editor.WidgetEditorManager
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.util.ScreenUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadImageEntityTask(
    imageEntity: ImageEntity,
    fragment: CustomImageEditorFragment
) {
    // The heavier loading dialog is chosen only when depth of field is on and the view model has
    // no segment cache for this image; every other case gets the lighter progress indicator.
    if (imageEntity.editParam.isDofEnable && !fragment.mViewModel.hasImageSegmentCache(imageEntity)) {
        fragment.toggleLoadingDialogShow(true)
    } else {
        fragment.toggleImageLoadingProgressShow(true)
    }
    // Clearing both bitmaps and stopping the plugin first keeps the previous image out of the
    // editor while the new one loads.
    fragment.mEditorView.setBitmap(null)
    fragment.mWidgetEditorPlugin.setDofBitmap(null)
    fragment.mWidgetEditorPlugin.stop()

    // The photo task is always added first, so after awaitAll index 0 is the photo and index 1,
    // present only with depth of field on, is the segment bitmap.
    val tasks = mutableListOf<Deferred<Bitmap?>>()
    tasks.add(
        async(Dispatchers.IO) {
            DefaultLogger.d(
                "CustomImageEditorFragment",
                "loadPhotoTask for ${imageEntity.picPath} start"
            )
            // Crops to the editor's region rect and passes twice the screen width as the size
            // argument, for example 2160 on a 1080-pixel-wide screen.
            val bitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(
                imageEntity.picPath,
                WidgetEditorManager.getRegionRect(null),
                ScreenUtils.getScreenWidth() * 2
            )
            DefaultLogger.d(
                "CustomImageEditorFragment",
                "loadPhotoTask for ${imageEntity.picPath} finish"
            )
            bitmap
        }
    )

    var dofBitmap: Bitmap? = null
    if (imageEntity.editParam.isDofEnable) {
        tasks.add(
            async(Dispatchers.IO) {
                DefaultLogger.d(
                    "CustomImageEditorFragment",
                    "loadSegmentTask for ${imageEntity.picPath} start"
                )
                // A null result, or one where hasResult() is false, gives a null segment bitmap,
                // and the photo is later marked as not supporting depth of field.
                val imageSegmentData = fragment.mViewModel.requestImageSegmentData(imageEntity)
                val segmentBitmap = if (imageSegmentData?.hasResult() == true) {
                    GalleryWidgetUtils.getCropBitmapFitOrientation(
                        imageSegmentData.segmentBitmapFilePath,
                        WidgetEditorManager.getRegionRect(null),
                        ScreenUtils.getScreenWidth() * 2,
                        true
                    )
                } else {
                    null
                }
                DefaultLogger.d(
                    "CustomImageEditorFragment",
                    "loadSegmentTask for ${imageEntity.picPath} finish"
                )
                segmentBitmap
            }
        )
    }
    // Suspends until every started task has finished; the results keep the order in which the
    // tasks were added.
    val bitmaps = tasks.awaitAll()
    var bitmap: Bitmap? = bitmaps[0]
    if (bitmaps.size > 1) {
        dofBitmap = bitmaps[1]
    }

    // cancel loading dialog/progress whatever
    fragment.hideAllLoadingDialog()

    // Checked after loading because the current image can change while the tasks run; a stale
    // result is dropped with the loading UI already hidden.
    val isCurrentImage = fragment.mViewModel.currentImageData.value == imageEntity
    if (!isCurrentImage) { // loading doesn't belong to current item
        return
    }

    // Only the photo is required here; a missing segment bitmap is handled further down.
    if (bitmap == null) {
        fragment.onLoadPictureFailed()
        return
    }

    // change photo immediately
    fragment.mEditorView.setBitmap(bitmap)
    // The depth bitmap and params are set and the crop area is adjusted first, so any saved crop
    // info applied next replaces the adjusted area before start() runs.
    fragment.mWidgetEditorPlugin.run {
        setDofBitmap(dofBitmap)
        updateEditorParam(fragment.mViewModel.currentImageEditorParam)
        adjustCropArea()
        // restore crop info
        if (imageEntity.cropInfo != null && imageEntity.cropInfo!!.isNotEmpty()) {
            DefaultLogger.w(
                "CustomImageEditorFragment",
                "imageEntity.cropInfo[${imageEntity.cropInfo!!.contentToString()}]"
            )
            setImageCropInfo(imageEntity.cropInfo!!)
        }
        start()
        // Syncs font type, colour and text position selections with the saved params; the colour
        // list slot for the chosen enum gets the colour derived from the stored HSL lightness.
        imageEntity.editParam?.let {
            fragment.mWidgetFontTypeAdapter.selectedItem = it.widgetFontTypeEnum
            val fontColorEnum = it.widgetFontColorEnum
            val curFontColor = fontColorEnum.getColorByHSLLightness(it.fontColorHSLLightness)
            fragment.fontColorList[it.fontColorEnumValue] = curFontColor
            fragment.mWidgetFontColorAdapter.selectedItem = it.fontColorEnumValue
            fragment.mWidgetTextPositionAdapter.selectedItem = it.widgetTextPositionEnum
            fragment.editParamChanged(it)
        }
    }

    // Without a segment bitmap the photo is marked unsupported; the toast shows only when the view
    // model asks for it.
    if (imageEntity.editParam.isDofEnable && dofBitmap == null) {
        val needToast = fragment.mViewModel.needToastImageSegmentNotSupported(imageEntity.picPath) // doesn't have segment result
        // needToast is computed before switching, and the support flag and toast are then applied
        // on the main thread.
        withContext(Dispatchers.Main) {
            imageEntity.editParam.setPhotoSupportDof(false)
            if (needToast) fragment.toastDofUnSupported()
        }
        return
    }
    // Reached when a segment bitmap exists or when depth of field is off, so the photo is marked
    // as supporting depth of field in both cases.
    withContext(Dispatchers.Main) {
        imageEntity.editParam.setPhotoSupportDof(true)
    }
}
