/*
 * Builds a new list of every WidgetFontColorEnum font colour on each call, keeping the order of
 * the enum's constants.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract.WidgetFontColorEnum

/**
 * 按 [WidgetFontColorEnum] 的顺序返回所有字体颜色值
 */
internal object FontColorListProvider : Function0<List<Int>> {

    override fun invoke(): List<Int> {
        val colorList = ArrayList<Int>()
        for (colorEnum in WidgetFontColorEnum.values()) {
            colorList.add(colorEnum.fontColor)
        }
        return colorList
    }
}
