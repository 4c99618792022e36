/*
 * Passes the photo adapter's drag and delete callbacks to the editor fragment's view model,
 * logging each event and recording statistics.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.common.WidgetStatisticsHelper
import com.miui.gallery.gallerywidget.ui.editor.adapter.WidgetEditorPhotoAdapter
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.glide.util.DefaultLogger

class PhotoAdapterActionListener(private val fragment: CustomWidgetEditorFragment<*>) :
    WidgetEditorPhotoAdapter.OnActionListener {

    override fun onMove(from: Int, to: Int) {
        WidgetStatisticsHelper.statisticsWidgetEditorDragPhoto()
        DefaultLogger.d(
            "CustomImageEditorFragment",
            "onMove $from -> $to"
        )
        // Only the drop position is passed on, and it becomes the current selection index.
        fragment.mViewModel.updateCurrentSelectPhotoIndex(to)
    }

    override fun onDelete(position: Int) {
        DefaultLogger.d(
            "CustomImageEditorFragment",
            "onDelete $position"
        )
        fragment.mViewModel.onPhotoDeleted(position)
        // Read after onPhotoDeleted, so the statistic uses the list the view model holds at that
        // point; a null list counts as 0.
        val list = fragment.mViewModel.imageEntityDataList.value as ArrayList<ImageEntity>?
        WidgetStatisticsHelper.statisticsWidgetEditorDeletePhoto(
            list?.size ?: 0,
            fragment.mViewModel.widgetSize
        )
    }
}
