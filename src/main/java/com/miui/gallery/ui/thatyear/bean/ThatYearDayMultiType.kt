package com.miui.gallery.ui.thatyear.bean

/**
 * 对应ThatYearDayMultiBean的三种状态： 内容、空 item、桩
 * 对应到内容列表，如果列表是空的，就显示空状态。否则显示内容，内容的最后一个item，是一个全屏的空 item，用于自动向上和向下滑动整页。
 */
enum class ThatYearDayMultiType(val value: Int) {
    CONTENT(1), // 内容
    EMPTY(2), // 空
    /**
     * STUB is always the last item that refresh() adds, after content or empty.
     */
    STUB(3) // 桩(用于调整 上滑 下滑 一页)
}
