package com.miui.gallery.ui.photoPage.hdr.strategy

import android.view.View
import com.miui.gallery.ui.PhotoPageItem

/**
 * HDR display hooks for the photo page. An implementation may leave any hook empty, as the
 * gain-map one does, and destroy() only releases the manager reference.
 */
interface HdrStrategy {

    /**
     * 打开 hdr 模式
     * @param isOpen 用于判断hdr状态
     * @param item 用于存放当前图片信息
     */
    fun openHdrMode(isOpen: Boolean, item: PhotoPageItem)

    /**
     * 设置整屏 hdr 显示开关
     * @param enable 是否开启
     * @param force 状态未变化时也重新设置
     * @param isPaused 当前页面是否已暂停
     */
    fun setWholeDisplayEnable(enable: Boolean, force: Boolean, isPaused: Boolean)

    /**
     * 刷新当前图片的 hdr 显示
     */
    fun refreshItemDisplay(item: PhotoPageItem?)

    /**
     * 更新 view 区域的 hdr dimmer
     * @param view 需要更新的区域
     * @param mode 指定更新内容
     * @param ratio 指定更新进度
     */
    fun updateHdrDimmer(view: View?, mode: Int, ratio: Float)

    /**
     * 随着 slip 渐变的随动更新
     * @param progress slip 进度
     * @param item 用于存放当前图片信息
     */
    fun updateHdrBrightRatio(progress: Float, item: PhotoPageItem?)

    /**
     * 布局变化时调用
     */
    fun onLayoutChange()

    /**
     * 释放持有的 HdrManager
     */
    fun destroy()
}
