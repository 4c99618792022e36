/*
 * Drives HDR brightening and dimming through display-level calls made by HdrUtils, using state
 * kept in the HdrManager's wrapper. refreshItemDisplay checks whether the current item is an HDR
 * photo. If it is, it sets mHasChangeWholeDisplay, computes the bright region via updateHdrBright
 * (checkInvalidState, then calculateBrightRect, then handleWatermarkPadding), and turns on
 * whole-display mode unless the page is in multi or free window. updateHdrDimmer returns early
 * until that flag is set; it then marks overlay views as dim regions, sharing per-view RectF
 * objects with the bright path through mDisplayRectFArray, keyed by view hash code. After destroy
 * drops the manager, every method that reads it returns without acting.
 */
package com.miui.gallery.ui.photoPage.hdr.strategy

import android.graphics.PointF
import android.graphics.RectF
import android.os.Binder
import android.os.IBinder
import android.os.ServiceManager
import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.miui.gallery.R
import com.miui.gallery.model.BaseDataItem
import com.miui.gallery.ui.PhotoPageItem
import com.miui.gallery.ui.photoPage.hdr.HdrManager
import com.miui.gallery.ui.photoPage.hdr.HdrParameterWrapper
import com.miui.gallery.ui.photoPage.hdr.HdrUtils
import com.miui.gallery.util.ExifUtil
import com.miui.gallery.util.logger.DefaultLogger

/**
 * hdrManager is a nullable var so that destroy can release it, and each method that reads it
 * checks for null first.
 */
class FrameworkHdrStrategy(private var hdrManager: HdrManager?) : HdrStrategy {
    /**
     * Smallest change in slip progress that is sent again; with a last progress of 0.50, a new
     * 0.51 is skipped (difference 0.01) while 0.52 is sent.
     */
    private val SLIP_REFRESH_ACCURACY = 0.015f
    val tag = "FrameworkHdrStrategy"
    /**
     * Last progress actually sent in updateHdrBrightRatio; it starts at 0, so a first value within
     * 0.015 of 0 is not sent.
     */
    private var mLastSlippingProgress = 0f
    /**
     * Display service binder, looked up on the first setWholeDisplayEnable call that gets past the
     * early returns and reused afterwards.
     */
    private var mIDisplayManager: IBinder? = null
    /**
     * Scratch rectangle and offset point filled by HdrUtils.getGlobalVisibleRectF; they are reused
     * across calls, so their values only hold until the next call.
     */
    private val mGlobalVisibleRect = RectF()
    private val mGlobalVisiblePoint = PointF()
    /**
     * Scratch buffer for getLocationOnScreen in the dimmer visibility check.
     */
    private val mEnterViewPosition = IntArray(2)

    override fun setWholeDisplayEnable(enable: Boolean, force: Boolean, isPaused: Boolean) {
        if (hdrManager == null) return
        // Skips the call when the state is unchanged, unless force asks for it to be sent again.
        if (!force && enable == hdrManager!!.wrapper.mWholeDisplayEnable) {
            return
        }
        // A paused page may switch the display off but not on; the stored flag is left as it was,
        // so a later call with the same enable value still gets through.
        if (enable && isPaused) {
            DefaultLogger.w("HDR=Manager::",
                    "$tag current page has pause, didn't need to open display!")
            return
        }
        hdrManager!!.wrapper.mWholeDisplayEnable = enable
        // The token is created once and kept in the wrapper, so every enable and disable call
        // passes the same Binder.
        if (hdrManager!!.wrapper.mToken == null) {
            hdrManager!!.wrapper.mToken = Binder()
        }
        if (mIDisplayManager == null) {
            mIDisplayManager = ServiceManager.getService("display")
        }
        HdrUtils.setWholeDisplayEnable(enable, mIDisplayManager, hdrManager!!.wrapper.mToken)
    }

    override fun refreshItemDisplay(item: PhotoPageItem?) {
        // Nothing happens when the manager is gone or HDR is off.
        if (hdrManager == null || !hdrManager!!.isHdrEnable) {
            return
        }
        if (item == null || item.dataItem == null) {
            return
        }
        val baseDataItem = item.dataItem
        val photoView = item.photoView
        val isHdrImage = hdrManager!!.checkHdrPhoto(baseDataItem)
        // An HDR photo sets the flag that updateHdrDimmer and checkInvalidState require, gets its
        // bright region and then whole-display mode; a non-HDR photo only has its bright region
        // cleared, and without a photo view nothing changes.
        if (photoView != null) {
            if (isHdrImage) {
                hdrManager!!.wrapper.mHasChangeWholeDisplay = true
                updateHdrBright(item, baseDataItem, photoView)

                // 多窗口或自由窗口下，不需要设置该接口
                if (!(hdrManager!!.wrapper.mIsInMultiWindow || hdrManager!!.wrapper.mIsInFreeWindow)) {
                    setWholeDisplayEnable(true, false, hdrManager!!.wrapper.mHasPause)
                }
                return
            } else {
                HdrUtils.setHdrBrightRegion(photoView, false)
            }
        }
    }

    /**
     * 动态改变Dimmer
     */
    override fun updateHdrDimmer(view: View?, mode: Int, ratio: Float) {
        if (hdrManager == null) {
            return
        }
        if (!hdrManager!!.isHdrEnable) {
            return
        }

        if (view == null || view.visibility == View.GONE) {
            DefaultLogger.d("HDR=Manager::", "current view is null or gone")
            return
        }

        // reject slide
        if (!hdrManager!!.wrapper.mHasChangeWholeDisplay) {
            return
        }
        // No dimming during slideshow, slip gestures, multi window or free window.
        if (hdrManager!!.wrapper.mIsSlideShow
                || hdrManager!!.wrapper.mIsSlipped
                || hdrManager!!.wrapper.mIsInMultiWindow) {
            return
        }
        if (hdrManager!!.wrapper.mIsInFreeWindow) {
            return
        }

        // get global visible rectF
        var rectF: RectF? = null
        // Reuses the per-view rectangle from mDisplayRectFArray, the same map calculateBrightRect
        // uses, creating and storing one on first use.
        if (hdrManager!!.wrapper.mDisplayRectFArray.indexOfKey(view.hashCode()) >= 0) {
            rectF = hdrManager!!.wrapper.mDisplayRectFArray[view.hashCode()]
        }
        if (rectF == null) {
            rectF = RectF()
            hdrManager!!.wrapper.mDisplayRectFArray.put(view.hashCode(), rectF)
        }
        HdrUtils.getGlobalVisibleRectF(view, rectF, mGlobalVisiblePoint)
        // get view visibility
        var isVisible = view.visibility == View.VISIBLE && view.height > 0 // special type
        // For the three special entry views, visibility comes from the special_type_enter
        // container's visibility and alpha instead, and a rectangle clipped at a screen edge is
        // widened back to the view's full width.
        if (view.id == R.id.special_type_enter_middle
                || view.id == R.id.special_type_enter_right_right
                || view.id == R.id.special_type_enter_right_left) {
            val specialParent = getSpecialParent(view)
            specialParent?.let {
                isVisible = specialParent.visibility == View.VISIBLE && specialParent.alpha > 0.0f
                // for top view region correct
                if (view.width > 0 && view.width > rectF.width()) {
                    // Clipped at the left edge: left moves out so the rectangle is view.width wide
                    // while right is kept, e.g. visible 0..40 for a 100-wide view becomes -60..40.
                    if (rectF.left == 0.0f) {
                        rectF[rectF.left + rectF.width() - view.width, rectF.top, rectF.right] = rectF.bottom
                    } else if (rectF.right == hdrManager!!.wrapper.mScreenWidth.toFloat()) {
                        rectF[rectF.left, rectF.top, rectF.right + view.width - rectF.width()] = rectF.bottom
                    }
                }
            }
            // view is outside the screen
            view.getLocationOnScreen(mEnterViewPosition)
            // A screen position with both coordinates at or below zero counts as off-screen.
            if (mEnterViewPosition[0] <= 0 && mEnterViewPosition[1] <= 0) {
                isVisible = false
            }
        }

        // check dimmer region is error
        if (rectF.height() >= hdrManager!!.wrapper.mScreenHeight / 2) {
            DefaultLogger.d("HDR=Manager::",
                    "Dim region error, current view height is " + rectF.height() + ", screen height is " + hdrManager!!.wrapper.mScreenHeight)
            return
        }

        // Mode 0 sends only the region and visibility; mode 1 adds ratio with 0 as the second
        // value; mode 2 passes ratio for both; any other mode sends nothing.
        when (mode) {
            0 -> {
                HdrUtils.setHdrDimRegion(view, rectF, isVisible)
            }
            1 -> {
                HdrUtils.setHdrDimRegion(view, rectF, isVisible, ratio, 0.0f)
            }
            2 -> {
                HdrUtils.setHdrDimRegion(view, rectF, isVisible, ratio, ratio)
            }
        }
    }

    /**
     * Returns the special_type_enter container for an entry view: the grandparent for the two
     * right-side entries, the direct parent for the middle one, or null when the layout does not
     * match or the id is another.
     */
    fun getSpecialParent(view: View): View? {
        if (view.id == R.id.special_type_enter_right_right
                || view.id == R.id.special_type_enter_right_left) {
            val parent = view.parent
            if (parent != null && parent.parent is View) {
                val grandParent = parent.parent as View
                if (grandParent.id == R.id.special_type_enter) {
                    return grandParent
                }
            }
        } else if (view.id == R.id.special_type_enter_middle) {
            val parent = view.parent
            if (parent is View && parent.id == R.id.special_type_enter) {
                return parent
            }
        }
        return null
    }

    override fun openHdrMode(isOpen: Boolean, item: PhotoPageItem) {}

    override fun updateHdrBrightRatio(progress: Float, item: PhotoPageItem?) {
        if (item?.dataItem == null) {
            return
        }
        if (Math.abs((progress - mLastSlippingProgress).toDouble()) <= SLIP_REFRESH_ACCURACY) {
            return
        }
        HdrUtils.setHdrBrightRatio(item.photoView, progress)
        // Stored only after sending, so small skipped changes add up until they pass the
        // threshold.
        mLastSlippingProgress = progress
    }

    /**
     * Recomputes the bright region of a photo: once the state checks pass, the rectangle is
     * computed and then inset for watermark padding, which finally enables the region.
     */
    fun updateHdrBright(item: PhotoPageItem?, dataItem: BaseDataItem?, view: PhotoView?) {
        if (hdrManager == null) {
            return
        }
        val attacher = view?.attacher
        if (checkInvalidState(view, item, dataItem, hdrManager!!.wrapper, attacher)) {
            return
        }

        val wrapper = hdrManager!!.wrapper
        // Stops quietly if the pager reference has been cleared.
        val viewPager: View = wrapper.mViewPager.get() ?: return
        val rectF = calculateBrightRect(view!!, viewPager, hdrManager!!.wrapper, attacher!!)
                ?: return
        handleWatermarkPadding(view, dataItem, rectF, hdrManager!!.wrapper)
    }

    /**
     * Returns true when the bright region must not be computed; the mode and missing-attacher
     * cases also switch the region off, while missing inputs or an unset display flag leave it
     * untouched.
     */
    fun checkInvalidState(view: PhotoView?, item: PhotoPageItem?, dataItem: BaseDataItem?, wrapper: HdrParameterWrapper, attacher: PhotoViewAttacher?): Boolean {
        if (view == null || item == null || dataItem == null || wrapper.mViewPager == null) {
            return true
        }
        if (!wrapper.mHasChangeWholeDisplay) {
            return true
        }
        if (wrapper.mIsSlideShow || wrapper.mIsSlipped || wrapper.mIsInMultiWindow) {
            HdrUtils.setHdrBrightRegion(view, false)
            return true
        }
        if (wrapper.mIsInFreeWindow) {
            HdrUtils.setHdrBrightRegion(view, false)
            return true
        }
        if (attacher == null) {
            HdrUtils.setHdrBrightRegion(view, false)
            return true
        }
        return false
    }

    fun calculateBrightRect(view: PhotoView, viewPager: View?, wrapper: HdrParameterWrapper, attacher: PhotoViewAttacher): RectF? {
        // Per-view rectangle shared with updateHdrDimmer, created on first use.
        var rectF = wrapper.mDisplayRectFArray[view.hashCode()]
        if (rectF == null) {
            rectF = RectF()
            wrapper.mDisplayRectFArray.put(view.hashCode(), rectF)
        }
        val displayRect = view.displayRect
        val baseDisplayRect = view.baseDisplayRect
        // Without display rectangles the region is switched off, and the null result makes
        // updateHdrBright stop.
        if (displayRect == null || baseDisplayRect == null) {
            HdrUtils.setHdrBrightRegion(view, false)
            return null
        }

        // During an animation that is not translate-only, the wrapper's clip rectangle is used as
        // it is.
        if (wrapper.mIsAnim && !wrapper.mIsTranslateOnly) {
            rectF.set(wrapper.mClipRectF)
        } else {
            // Otherwise the image display rectangle is moved into screen coordinates by the view's
            // global offset.
            rectF.set(displayRect)
            HdrUtils.getGlobalVisibleRectF(view, mGlobalVisibleRect, mGlobalVisiblePoint)
            rectF.offset(mGlobalVisiblePoint.x, mGlobalVisiblePoint.y)

            val viewWidth = view.width * 1.0f
            val rectWidth = rectF.width()
            // When not zoomed in, or while slipping, the width is narrowed about its center to the
            // smaller of view and image width; a 1200-wide rectangle centered at 540 in a
            // 1080-wide view becomes 0..1080.
            if (viewWidth > 0 && (view.scale <= 1.0f || attacher.isSlipping)) {
                val minWidth = Math.min(viewWidth, rectWidth) / 2
                rectF[rectF.centerX() - minWidth, rectF.top, rectF.centerX() + minWidth] = rectF.bottom
            }

            // While slipping, the height is clamped to the pager's visible area if the pager is
            // shorter.
            if (attacher.isSlipping && wrapper.mViewPager != null) {
                HdrUtils.getGlobalVisibleRectF(viewPager, mGlobalVisibleRect, mGlobalVisiblePoint)
                if (mGlobalVisibleRect.height() < rectF.height()) {
                    rectF[rectF.left, mGlobalVisibleRect.top, rectF.right] = mGlobalVisibleRect.bottom
                }
            }
        }
        return rectF
    }

    fun handleWatermarkPadding(view: PhotoView?, dataItem: BaseDataItem?, rectF: RectF, wrapper: HdrParameterWrapper) {
        // padding watermark region
        if (dataItem?.hdrMessage != null && dataItem.hdrMessage.maskHeight > 0 && dataItem.height > 0) {
            // During motion playback the region is switched off and the view padding is not set.
            if (wrapper.mIsMotionPlay) {
                HdrUtils.setHdrBrightRegion(view, false)
                return
            }
            // The stored width is used when the orientation swaps axes; a drawable 1000 high for a
            // 4000-high photo gives 0.25, so a mask height of 200 becomes 50.
            val percent = if (ExifUtil.isWidthHeightRotated(dataItem.orientation)) {
                view!!.drawable.intrinsicHeight * 1.0f / dataItem.width
            } else {
                view!!.drawable.intrinsicHeight * 1.0f / dataItem.height
            }
            HdrUtils.setHdrImageViewPadding(view,
                    dataItem.hdrMessage.paddingX * percent,
                    dataItem.hdrMessage.paddingY * percent,
                    dataItem.hdrMessage.paddingX * percent,
                    dataItem.hdrMessage.maskHeight * percent)
        } else {
            HdrUtils.setHdrImageViewPadding(view, 0.0f, 0.0f, 0.0f, 0.0f)
        }
        val attacher = view!!.attacher ?: return
        val displayRect = view.displayRect ?: return
        // only a rotation of 0, 90 or 180 keeps the view padding
        if ((attacher.rotate != 0.0f && Math.abs(attacher.rotate.toDouble()) != 90.0 && Math.abs(attacher.rotate.toDouble()) != 180.0)
                || rectF.width() <= 0.0f || rectF.height() <= 0.0f) {
            HdrUtils.setHdrViewPadding(view, 0.0f, 0.0f)
        } else {
            HdrUtils.setHdrViewPadding(view, (displayRect.width() - rectF.width()) / 2, (displayRect.height() - rectF.height()) / 2)
        }
        // Reached in every case except motion play, so the region is enabled only after the
        // padding is set.
        HdrUtils.setHdrBrightRegion(view, true)
    }

    override fun onLayoutChange() {}

    override fun destroy() {
        // Only drops the reference; no display state is reset here.
        hdrManager?.let {
            hdrManager = null
        }
    }
}
