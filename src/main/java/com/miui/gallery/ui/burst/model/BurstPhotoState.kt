package com.miui.gallery.ui.burst.model

import com.miui.gallery.R
import com.miui.gallery.model.BaseDataSet

/**
 * 连拍预览页面的业务状态model
 */
data class BurstPhotoState(
        val data: BaseDataSet? = null,
        /**
         * 标记是否为一卡多连拍，
         */
        val isTimed: Boolean = false,
        /**页面标题*/
        val pageTitle: Int = R.string.burst_preview_title,
        /**
         * 选中item的下标位置及选中状态
         */
        val selectPair: Pair<Int, Boolean> = Pair(0, false),
        /**
         * 操作选项
         */
        val currentOption: BurstPhotoOption? = null
)
