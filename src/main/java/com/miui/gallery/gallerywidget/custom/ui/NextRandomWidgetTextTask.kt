/*
 * Replaces the widget text field with the view model's next random text, puts the cursor at its
 * end and records a statistics event.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.common.WidgetStatisticsHelper

internal suspend fun CustomImageEditorFragment.fillNextRandomWidgetText() {
    val randomWidgetText = mViewModel.getNextRandomWidgetText()
    mEtWidgetText.setText(randomWidgetText)
    mEtWidgetText.setSelection(randomWidgetText.length)
    WidgetStatisticsHelper.statisticsWidgetEditorUpdateText(mViewModel.widgetSize)
}
