/*
 * Shows photo page items in HDR by driving the platform HDR hooks in HdrUtils: openHdrMode
 * switches the activity window to HDR color mode, and refreshItemDisplay asks the HdrManager
 * whether the item is an HDR photo before setting the force-HDR flag and headroom.
 * setForceHdrImageBounds maps the item's hdrMessage paddings onto the displayed drawable, and
 * onLayoutChange reruns it for the current item. Images whose bitmap carries a gainmap get forced
 * HDR turned off instead. Every call that needs the manager returns early once destroy has cleared
 * it.
 */
package com.miui.gallery.ui.photoPage.hdr.strategy

import android.graphics.RectF
import android.view.View
import com.miui.gallery.ui.PhotoPageItem
import com.miui.gallery.ui.photoPage.hdr.HdrManager
import com.miui.gallery.ui.photoPage.hdr.HdrUtils
import com.miui.gallery.util.ExifUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.photoview.ItemViewInfo

class MixHdrStrategy : HdrStrategy {
    val tag: String = "MixHdrStrategy"
    var hdrManager: HdrManager?

    constructor(hdrManager: HdrManager?) : super() {
        this.hdrManager = hdrManager
    }

    override fun openHdrMode(enable: Boolean, item: PhotoPageItem) {
        if (hdrManager == null) {
            return
        }
        if (hdrManager?.wrapper?.mViewPager == null) {
            return
        }
        // The pager view is reached through a reference that can already be cleared; if it is,
        // nothing changes.
        val pagerView = hdrManager?.wrapper?.mViewPager?.get() ?: return
        if (item.photoView == null) {
            return
        }

        val activity = ItemViewInfo.getActivityFromView(pagerView)
        if (activity == null || activity.isFinishing) {
            return
        }

        val window = activity.window
        // Returns when the window is already in HDR mode, so the color mode is set and logged only
        // once per window.
        if (window == null || window.colorMode == android.content.pm.ActivityInfo.COLOR_MODE_HDR) {
            return
        }
        DefaultLogger.w("HDR=Manager::", "$tag openHdrColorMode: 开启 hdr colorMode")
        window.colorMode = android.content.pm.ActivityInfo.COLOR_MODE_HDR
    }

    override fun onLayoutChange() {
        hdrManager?.photoPagerHelper?.get()?.currentItem?.let { setForceHdrImageBounds(it) }
    }
    override fun setWholeDisplayEnable(enable: Boolean, force: Boolean, dimmer: Boolean) {
    }

    override fun refreshItemDisplay(item: PhotoPageItem?) {
        DefaultLogger.d("HDR=Manager::", "$tag  refreshItemDisplay")
        val manager = hdrManager ?: return
        if (item == null || item.photoView == null) return
        if (item.dataItem == null) return
        val bitmap = item.photoView.imageBitmap
        // A bitmap with a gainmap gets forced HDR turned off, and no bounds or headroom are
        // applied to it.
        if (bitmap != null && bitmap.hasGainmap()) {
            HdrUtils.setForceHdr(item.photoView, false)
            DefaultLogger.d("HDR=Manager::", "${item.dataItem.originalPath}  refreshItemDisplay hasGainmap return")

            return
        }
        setForceHdrImageBounds(item)
        // The !! holds because a null dataItem already returned above.
        val hdrPhoto = manager.checkHdrPhoto(item.dataItem!!)

        DefaultLogger.w("HDR=Manager::", "refreshItemDisplay hdrPhoto $hdrPhoto  ${item.dataItem.originalPath}")
        manager.wrapper.mHasChangeWholeDisplay = true
        HdrUtils.setForceHdrHeadroom(item.photoView, 2.25f)
        HdrUtils.setForceHdr(item.photoView, hdrPhoto)
    }

    fun setForceHdrImageBounds(item: PhotoPageItem?) {
        if (item?.dataItem == null) return
        val dataItem = item.dataItem
        // Without hdrMessage or a drawable, no bounds are set and the view keeps its earlier ones.
        val hdrMessage = dataItem!!.hdrMessage
        if (item.photoView.drawable == null || hdrMessage == null) return
        var drawableHeight = item.photoView.drawable.intrinsicHeight
        var drawableWidth = item.photoView.drawable.intrinsicWidth
        try {
            // 用原图参数计算图片是否被裁剪缩放
            val maxSize = if (ExifUtil.isWidthHeightRotated(dataItem.getOrientation())) {
                drawableHeight * 1.0f / dataItem.getWidth()
            } else {
                drawableHeight * 1.0f / dataItem.getHeight()
            }
            // 坐标映射到当前展示
            val outerBounds = RectF(0f, 0f, drawableWidth * 1.0f, drawableHeight * 1.0f)

            if (item.photoView.imageBitmap != null && item.photoView.imageBitmap.hasGainmap()) {
                DefaultLogger.d(
                    "HDR=Manager::",
                    "${item.dataItem?.originalPath}  setForceHdrImageBounds outer hasGainmap return "
                )
                HdrUtils.setForceHdr(item.photoView, false)
                HdrUtils.setForceHdrImageBounds(item.photoView, outerBounds, outerBounds)
                return
            }

            // The inner rectangle is inset by the scaled paddingX on both sides, by paddingY at
            // the top and by maskHeight at the bottom.
            val mixtureBound = RectF(
                hdrMessage.paddingX * maxSize,
                hdrMessage.paddingY * maxSize,
                drawableWidth * 1.0f - hdrMessage.paddingX * maxSize,
                drawableHeight * 1.0f - hdrMessage.maskHeight * maxSize
            )

            DefaultLogger.d(
                "HDR=Manager::",
                "${item.dataItem?.originalPath}  setForceHdrImageBounds outer $outerBounds inner $mixtureBound"
            )
            HdrUtils.setForceHdrImageBounds(item.photoView, outerBounds, mixtureBound)
        } catch (e: Exception) {
            DefaultLogger.e("HDR=Manager::", "${item.tag} setForceHdrImageBounds error " + e)
        }
    }

    override fun updateHdrBrightRatio(progress: Float, item: PhotoPageItem?) {
        DefaultLogger.d("HDR=Manager::", "updateHdrBrightRatio progress $progress  photoView ${item?.photoView}")
        if (item == null) return
        // The progress value is passed unchanged as the HDR mix ratio, and an item without a photo
        // view is skipped.
        item.photoView?.let { HdrUtils.setForceHdrMixRatio(it, progress) }
    }

    /**
     * Once the manager is cleared, openHdrMode and refreshItemDisplay return at once, and
     * onLayoutChange does nothing.
     */
    override fun destroy() {
        if (hdrManager != null) {
            hdrManager = null
        }
    }

    override fun updateHdrDimmer(hdrView: View?, mode: Int, ratio: Float) {

    }

}
