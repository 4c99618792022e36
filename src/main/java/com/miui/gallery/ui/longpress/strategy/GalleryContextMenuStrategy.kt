/*
 * Positions a popup menu above, below or beside a target view, depending on the free space inside
 * the decor bounds and safe insets. The popup framework calls getXInWindow and getYInWindow with a
 * shared PopupWindowSpec. Both methods enlarge the spec's final size by ANIMATION_MARGIN and move
 * the returned position back by half of it, so the padding is split evenly on each side. A view
 * scaled above 1 is measured from its own window position and matrix instead of the spec's anchor
 * bounds. Some chosen positions are cached; in landscape a nonzero cached value is returned
 * directly until destroy resets it.
 */
package com.miui.gallery.ui.longpress.strategy

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import com.miui.gallery.util.assistant.CommonUtil
import miuix.popupwidget.internal.strategy.PopupWindowSpec
import miuix.popupwidget.internal.strategy.PopupWindowStrategy
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class GalleryContextMenuStrategy(margin: Int, view: View) : PopupWindowStrategy() {
    /**
     * Gap in pixels kept between the target bounds and the popup; it is also subtracted from the
     * free space measured above and below.
     */
    private var mMargin = 0
    private var targetView: View? = view
    /**
     * Last x chosen by the side placement; 0 means nothing is cached, so a real position of 0 is
     * never reused.
     */
    private var mXLocation = 0
    /**
     * Last y chosen by getYInWindow, reused in landscape while it is nonzero.
     */
    private var mYLocation = 0
    /**
     * Extra pixels added to the popup width and height; the position moves back by half, leaving
     * 35 pixels of padding on each side.
     */
    private val ANIMATION_MARGIN = 70
    private val HALF_ANIMATION_MARGIN = ANIMATION_MARGIN / 2

    init {
        setMargin(margin)
    }

    fun setMargin(margin: Int) {
        mMargin = margin
    }

    override fun getXInWindow(windowSpec: PopupWindowSpec): Int {
        if (targetView == null) return 0
        var bounds: Rect
        val targetViewMatrixX: Float = targetView?.getScaleX() ?: 1.0f
        // In landscape a cached side position skips all measuring, so a moved view keeps the old x
        // until destroy clears the cache.
        return if (CommonUtil.isScreenLandScape(targetView?.context) && mXLocation != 0) {
            mXLocation - HALF_ANIMATION_MARGIN
        } else {
            // 区分缩放view和普通弹窗
            if (targetViewMatrixX > 1) {
                // For a scaled-up view the bounds come from getLeft/getTop plus the unscaled width
                // and height, not from the spec's anchor bounds.
                val left = getLeft(targetView!!)
                val top = getTop(targetView!!)
                val right = left + targetView!!.width
                val bottom = top + targetView!!.height
                bounds = Rect(left, top, right, bottom)
            } else {
                bounds = windowSpec.mAnchorViewBounds
            }
            val decorViewBounds = windowSpec.mDecorViewBounds
            val safeInsets = windowSpec.mSafeInsets
            val windowWidth = windowSpec.mFinalPopupWidth
            val windowHeight = windowSpec.mFinalPopupHeight
            val topRemain = bounds.top - decorViewBounds.top - safeInsets.top
            // bottomRemain already has the margin subtracted, while topRemain gets it in the test
            // below, so both sides are compared with the margin reserved.
            val bottomRemain =
                decorViewBounds.bottom - bounds.bottom - safeInsets.bottom - mMargin
            if (windowHeight < topRemain - mMargin || windowHeight < bottomRemain) {
                // 上方或下方空间足够，按默认策略摆放
                windowSpec.mGravity =
                    if (windowSpec.layoutDirection == View.LAYOUT_DIRECTION_LTR) Gravity.LEFT else Gravity.RIGHT
                // The base strategy computes x using the gravity set above; shifting by 35 and
                // widening by 70 keep the content at that x inside the padded window.
                val x = super.getXInWindow(windowSpec) - HALF_ANIMATION_MARGIN
                windowSpec.mFinalPopupWidth += ANIMATION_MARGIN
                return x
            } else {
                // 上下空间都不足，左右摆放
                val referLocation = IntArray(2)
                targetView?.getLocationOnScreen(referLocation)
                // referLeft is the target's screen x relative to the decor, while referRight is
                // the right edge of the bounds.
                val referLeft: Int = referLocation.get(0) - decorViewBounds.left
                val referRight = bounds.right
                windowSpec.mFinalPopupWidth += ANIMATION_MARGIN
                val x: Int
                // Example: margin 48, popup width 300, target at screen x 500 and decor left 0
                // gives 300 < 452, so x = 500 - 48 - 300 = 152, which is cached, and 117 is
                // returned. Otherwise the popup goes to bounds.right plus the margin, with no
                // check against the right edge.
                if (windowWidth < (referLeft - mMargin)) {
                    // 横向向左摆放
                    x = referLocation.get(0) - mMargin - windowWidth
                    mXLocation = x
                    x - HALF_ANIMATION_MARGIN
                } else {
                    // 横向向右摆放
                    x = referRight + mMargin
                    mXLocation = x
                    x - HALF_ANIMATION_MARGIN
                }
            }
        }
    }

    override fun getYInWindow(windowSpec: PopupWindowSpec): Int {
        if (targetView == null) return 0
        var bounds: Rect
        val targetViewMatrixX: Float = targetView?.getScaleX() ?: 1.0f
        if (CommonUtil.isScreenLandScape(targetView?.context) && mYLocation != 0) {
            return mYLocation - HALF_ANIMATION_MARGIN
        }
        if (targetViewMatrixX > 1) {
            val left = getLeft(targetView!!)
            val top = getTop(targetView!!)
            val right = left + targetView!!.width
            val bottom = top + targetView!!.height
            bounds = Rect(left, top, right, bottom)
        } else {
            bounds = windowSpec.mAnchorViewBounds
        }
        val decorViewBounds = windowSpec.mDecorViewBounds
        val safeInsets = windowSpec.mSafeInsets
        val windowHeight = windowSpec.mFinalPopupHeight
        // If getXInWindow already ran on this spec, this width already includes its
        // ANIMATION_MARGIN.
        val windowWidth = windowSpec.mFinalPopupWidth
        // The height read above is the unpadded one; the spec now holds it plus ANIMATION_MARGIN,
        // and the branches below may overwrite it with a clamped height.
        windowSpec.mFinalPopupHeight = windowHeight + ANIMATION_MARGIN
        // The first choice is above the target. Example: top 800, margin 48 and height 400 give y
        // 352; with decor top plus inset at 100 the popup fits, so 317 is returned.
        var y: Int = bounds.top - mMargin - windowHeight
        if (y < decorViewBounds.top + safeInsets.top) {
            val topRemain: Int = bounds.top - decorViewBounds.top - safeInsets.top - mMargin
            val bottomRemain: Int =
                decorViewBounds.bottom - bounds.bottom - safeInsets.bottom - mMargin
            // When either side can hold the full height, the roomier side wins. Below keeps
            // min(height, bottomRemain). Above pins the window to the top limit and sizes it to
            // the gap that ends one margin above the target.
            if (bottomRemain >= windowHeight || topRemain >= windowHeight) {
                var finalY: Int
                if (bottomRemain > topRemain) {
                    finalY = bounds.bottom + mMargin
                    windowSpec.mFinalPopupHeight = min(
                        windowHeight.toDouble(),
                        bottomRemain.toDouble()
                    ).toInt() + ANIMATION_MARGIN
                } else {
                    finalY = decorViewBounds.top + safeInsets.top
                    windowSpec.mFinalPopupHeight =
                        bounds.top - mMargin - decorViewBounds.top + ANIMATION_MARGIN
                }
                mYLocation = finalY
                return finalY - HALF_ANIMATION_MARGIN
            } else {
                // 上下空间都不足，左右摆放
                val assumeTop = max(bounds.top, decorViewBounds.top)
                min(
                    bounds.bottom,
                    decorViewBounds.bottom
                )
                // finalY aligns a side-placed popup with the target's top, kept below the top
                // inset.
                val finalY = max(
                    decorViewBounds.top + safeInsets.top,
                    assumeTop
                )
                val referLocation = IntArray(2)
                targetView?.getLocationOnScreen(referLocation)
                val referLeft: Int = referLocation.get(0) - decorViewBounds.left
                val referRight: Int = decorViewBounds.right - mMargin - bounds.right
                // If the popup fits beside the view on neither side, it falls back to the same
                // above/below sizing, even though the full height does not fit there.
                if (windowWidth > referLeft - mMargin && windowWidth > referRight) {
                    val windowY: Int
                    if (bottomRemain > topRemain) {
                        // View下方纵向摆放
                        windowY = bounds.bottom + mMargin
                        windowSpec.mFinalPopupHeight =
                            min(
                                windowHeight.toDouble(),
                                bottomRemain.toDouble()
                            ).toInt() + ANIMATION_MARGIN
                    } else {
                        // View上方纵向摆放
                        windowY = decorViewBounds.top + safeInsets.top
                        windowSpec.mFinalPopupHeight =
                            bounds.top - mMargin - decorViewBounds.top + ANIMATION_MARGIN
                    }
                    mYLocation = windowY
                    return windowY - HALF_ANIMATION_MARGIN
                }
                mYLocation = finalY
                return finalY - HALF_ANIMATION_MARGIN
            }
        } else {
            mYLocation = y
            return y - HALF_ANIMATION_MARGIN // 上方纵向摆放
        }
    }

    /**
     * Takes the view's window x minus the x that its own matrix maps the origin to, clamps the
     * result at 0 and rounds it. Example: window x 200 and a mapped origin x of -10 give 210.
     */
    fun getLeft(iView: View): Int {
        val location = IntArray(2)
        iView.getLocationInWindow(location)
        val locationOnScreenLeft = location[0]
        val matrix = iView.matrix // 获取View的Matrix
        val srcPointLocation = floatArrayOf(0f, 0f)
        matrix?.mapPoints(srcPointLocation)
        val dstPointLocation = srcPointLocation
        return ((locationOnScreenLeft - dstPointLocation[0]).coerceAtLeast(0f)).roundToInt()
    }

    /**
     * Same computation as getLeft, on the vertical axis.
     */
    fun getTop(iView: View): Int {
        val location = IntArray(2)
        iView.getLocationInWindow(location)
        val locationOnScreenTop = location[1]
        val matrix = iView.matrix // 获取View的Matrix
        val srcPointLocation = floatArrayOf(0f, 0f)
        matrix?.mapPoints(srcPointLocation)
        val dstPointLocation = srcPointLocation
        return ((locationOnScreenTop - dstPointLocation[1]).coerceAtLeast(0f)).roundToInt()
    }


    /**
     * Drops the target and clears both caches; after this, both getters return 0.
     */
    fun destroy() {
        targetView = null
        mXLocation = 0
        mYLocation = 0
    }

}
