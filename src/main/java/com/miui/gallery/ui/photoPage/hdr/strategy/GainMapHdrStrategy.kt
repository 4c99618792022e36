/*
 * Handles HDR by switching the hosting activity's window to HDR color mode and enabling gain-map
 * gamma, instead of marking screen regions. openHdrMode reaches the activity through the pager
 * view kept in the HdrManager wrapper and only acts while the manager is still set, which destroy
 * clears. The other methods do nothing.
 */
package com.miui.gallery.ui.photoPage.hdr.strategy

import android.content.pm.ActivityInfo
import android.view.View
import android.view.Window
import com.miui.gallery.ui.PhotoPageItem
import com.miui.gallery.ui.photoPage.hdr.HdrManager
import com.miui.gallery.ui.photoPage.hdr.HdrUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.photoview.ItemViewInfo

class GainMapHdrStrategy(
    private var hdrManager : HdrManager?
) : HdrStrategy {
    val tag = "GainMapHdrStrategy"
    override fun openHdrMode(isOpen: Boolean, item: PhotoPageItem) {
        hdrManager?.let {
            // Only opening is handled; closing leaves the window mode as it is.
            if (!isOpen) {
                return
            }

            // 照片详情页HDR支持
            item.dataItem.setXdrSupport(true)

            // The item was already marked as XDR-capable above, so that holds even when the window
            // cannot be reached.
            if (it.wrapper.mViewPager == null) {
                return
            }

            // 设置窗口为HDR模式
            val context: View = it.wrapper.mViewPager.get()?:return
            val activity = ItemViewInfo.getActivityFromView(context)?: return
            if (activity.isFinishing) {
                return
            }
            val window: Window? = activity.window
            // A window already in HDR mode is left alone, so gamma is only set when the mode
            // actually switches.
            if (window == null || window.colorMode == ActivityInfo.COLOR_MODE_HDR) {
                return
            }
            DefaultLogger.w("HDR=Manager::", tag + " openHdrColorMode: 开启 hdr colorMode")
            window.colorMode = ActivityInfo.COLOR_MODE_HDR
            HdrUtils.setGainMapGammaEnable(window)
        }
    }

    override fun refreshItemDisplay(item: PhotoPageItem?) {

        // 增益图方案下无需处理

    }

    override fun setWholeDisplayEnable(enable: Boolean, force: Boolean, isPaused: Boolean) {

        // 增益图方案下无需处理

    }

    override fun updateHdrDimmer(view: View?, mode: Int, ratio: Float) {
        // 增益图方案下无需处理

    }

    override fun updateHdrBrightRatio(progress: Float, item: PhotoPageItem?) {
        // 增益图方案下无需处理

    }

    override fun onLayoutChange() {

        // 增益图方案下无需处理

    }

    override fun destroy() {
        // Only drops the reference; the window's color mode is not changed here.
        hdrManager?.let {

            hdrManager = null
        }
    }


}
