/*
 * Gets the next random text from the view model, shows it in the widget text field, and records a
 * text-update statistic for the widget size.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.common.WidgetStatisticsHelper

/**
 * 更新下个随机文案到界面
 */
internal suspend fun applyNextRandomWidgetText(fragment: CustomImageEditorFragment) {
    val nextRandomText = fragment.mViewModel.getNextRandomWidgetText()

    fragment.mEtWidgetText.setText(nextRandomText)

    // Puts the cursor after the last character, e.g. offset 5 for five characters.
    fragment.mEtWidgetText.setSelection(nextRandomText.length)

    WidgetStatisticsHelper.statisticsWidgetEditorUpdateText(fragment.mViewModel.widgetSize)
}
