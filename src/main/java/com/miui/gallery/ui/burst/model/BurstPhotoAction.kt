/*
 * Defines every action the burst preview can receive as one sealed hierarchy, so a when over it
 * can be exhaustive. Actions that need data are classes carrying it, such as a position with a
 * selected flag, or a resolution level with its resolution; actions without data are singleton
 * objects.
 */
package com.miui.gallery.ui.burst.model

import com.miui.gallery.model.BaseDataSet
import com.miui.gallery.video.timeburst.Resolution
import com.miui.gallery.video.timeburst.ResolutionLevel

/**
 * Each subclass carries only its own payload; SelectOption's type defaults to null when none is
 * given.
 */
sealed class BurstPhotoAction {
    /**
     * 已提供初始化数据
     */
    class UpdateData(val data: BaseDataSet?) : BurstPhotoAction()

    /**
     * 更新 page 标题
     */
    class UpdateTitle(val isTimed: Boolean) : BurstPhotoAction()

    /**
     * 一卡多连拍item勾选状态改变
     */
    class SelectItem(val position: Int, val selected: Boolean) : BurstPhotoAction()

    /**
     * 一键全选
     */
    class SelectItems(val selected: Boolean) : BurstPhotoAction()

    /**
     * 下载取消
     */
    object CancelDownload : BurstPhotoAction()

    /**
     * 放弃保存
     */
    object Discard : BurstPhotoAction()

    /**
     * 保存到相册
     */
    object Save : BurstPhotoAction()

    /**
     * 选择了某一项操作
     */
    class SelectOption(val type: BurstPhotoOption? = null) : BurstPhotoAction()

    /**
     * 压缩方案更改
     */
    class CompressVideo(val resolutionLevel: ResolutionLevel, val resolution: Resolution) : BurstPhotoAction()

    /**
     * 取消视频生成
     */
    object CancelExportVideo : BurstPhotoAction()
}
