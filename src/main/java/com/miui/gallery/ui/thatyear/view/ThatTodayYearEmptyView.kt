/*
 * Shows an empty-state picture of up to three thumbnails that spread apart with spring animations.
 * bindImage stores the paths, loads them into the left, middle and right image views, and picks a
 * one-, two- or three-image animation whenever the number of paths changes; show and hide replay
 * or reset the animation for that last number. The image views are found only in onFinishInflate,
 * so show, hide and bindImage check checkViewInit first, and bindImage posts its work when the
 * views are missing. Sizes and vertical offsets shrink to 60% when this view's height is under
 * 320dp, and they are worked out again each time an animation starts.
 */
package com.miui.gallery.ui.thatyear.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import com.miui.gallery.R
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.logger.DefaultLogger
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

class ThatTodayYearEmptyView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * The same drawable serves as the error and fallback image. An intrinsic size of -1 means it
     * has no size of its own, so it fills whatever bounds the image view gives it.
     */
    private val mErrorBg = ShapeDrawable().apply {
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = ResourceUtils.getColor(R.color.album_empty_cover_background)
        intrinsicWidth = -1
        intrinsicHeight = -1
    }

    /**
     * autoClone makes any later change to these options work on a copy, so the one shared instance
     * stays as built here for all three views.
     */
    private val mGuideRequestOptions: GlideOptions = GlideOptions()
        .centerCrop()
        .placeholder(null)
        .error(mErrorBg)
        .fallback(mErrorBg)
        .autoClone()

    /**
     * Every start state puts its view back at its layout position, unrotated and fully
     * transparent. hideAnimInternal and the two- and one-image animations snap views to these
     * states to hide them.
     */
    private val mLeftStartAnimState = AnimState("leftStart").apply {
        add(ViewProperty.TRANSLATION_X, 0f)
        add(ViewProperty.TRANSLATION_Y, 0f)
        add(ViewProperty.ROTATION, 0f)
        add(ViewProperty.ALPHA, 0f)
    }
    /**
     * The three-image end states place the left image up and to the left, tilted -15 degrees, the
     * middle one up, and the right one up and to the right, tilted 5 degrees, all fully opaque.
     */
    private val mLeftEndAnimState = AnimState("leftEnd").apply {
        add(ViewProperty.TRANSLATION_X, -ConvertUtils.dp2px(55F).toFloat())
        add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(50.57F).toFloat())
        add(ViewProperty.ROTATION, -15f)
        add(ViewProperty.ALPHA, 1f)
    }
    /**
     * This state and mTwoMiddleEndAnimState are the two-image layout. Each end-state getter below
     * sets TRANSLATION_Y again before the state is used, so the Y given here is replaced.
     */
    private val mTwoLeftEndAnimState = AnimState("leftEnd").apply {
        add(ViewProperty.TRANSLATION_X, -ConvertUtils.dp2px(45F).toFloat())
        add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(50.57F).toFloat())
        add(ViewProperty.ROTATION, -15f)
        add(ViewProperty.ALPHA, 1f)
    }
    private val mMiddleStartAnimState = AnimState("middleStart").apply {
        add(ViewProperty.TRANSLATION_X, 0f)
        add(ViewProperty.TRANSLATION_Y, 0f)
        add(ViewProperty.ROTATION, 0f)
        add(ViewProperty.ALPHA, 0f)
    }
    private val mMiddleEndAnimState = AnimState("middleEnd").apply {
        add(ViewProperty.TRANSLATION_X, ConvertUtils.dp2px(10.63F).toFloat())
        add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(100.8F).toFloat())
        add(ViewProperty.ROTATION, 0f)
        add(ViewProperty.ALPHA, 1f)
    }
    private val mTwoMiddleEndAnimState = AnimState("middleEnd").apply {
        add(ViewProperty.TRANSLATION_X, ConvertUtils.dp2px(45F).toFloat())
        add(ViewProperty.TRANSLATION_Y, ConvertUtils.dp2px(93.83F).toFloat())
        add(ViewProperty.ROTATION, 5f)
        add(ViewProperty.ALPHA, 1f)
    }
    private val mRightStartAnimState = AnimState("rightStart").apply {
        add(ViewProperty.TRANSLATION_X, 0f)
        add(ViewProperty.TRANSLATION_Y, 0f)
        add(ViewProperty.ROTATION, 0f)
        add(ViewProperty.ALPHA, 0f)
    }
    private val mRightEndAnimState = AnimState("rightEnd").apply {
        add(ViewProperty.TRANSLATION_X, ConvertUtils.dp2px(65.47F).toFloat())
        add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(58.57F).toFloat())
        add(ViewProperty.ROTATION, 5f)
        add(ViewProperty.ALPHA, 1f)
    }

    /**
     * The shared setDelay(150) holds back the whole move. Inside it, X and rotation wait a further
     * 116 ms. The alpha delays of none, 183 and 200 in the left, middle and right configs make the
     * fade-in run from left to middle to right.
     */
    private val mLeftConfig = AnimConfig().apply {
        setSpecial(ViewProperty.TRANSLATION_X, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(0.98f, 0.42f))
            setDelay(116)
        })
        setSpecial(ViewProperty.TRANSLATION_Y, FolmeEase.spring(0.98f, 0.59f))
        setSpecial(ViewProperty.ROTATION, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(1f, 0.33f))
            setDelay(116)
        })
        setSpecial(ViewProperty.ALPHA, FolmeEase.quadOut(100))
        setDelay(150)
    }

    private val mMiddleConfig = AnimConfig().apply {
        setSpecial(ViewProperty.TRANSLATION_X, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(0.98f, 0.42f))
            setDelay(116)
        })
        setSpecial(ViewProperty.TRANSLATION_Y, FolmeEase.spring(1f, 0.63f))
        setSpecial(ViewProperty.ROTATION, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(1f, 0.33f))
            setDelay(116)
        })
        setSpecial(ViewProperty.ALPHA, AnimSpecialConfig().apply {
            setEase(FolmeEase.quadOut(100))
            setDelay(183)
        })
        setDelay(150)
    }

    private val mRightConfig = AnimConfig().apply {
        setSpecial(ViewProperty.TRANSLATION_X, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(0.98f, 0.42f))
            setDelay(116)
        })
        setSpecial(ViewProperty.TRANSLATION_Y, FolmeEase.spring(0.98f, 0.59f))
        setSpecial(ViewProperty.ROTATION, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(1f, 0.33f))
            setDelay(116)
        })
        setSpecial(ViewProperty.ALPHA, AnimSpecialConfig().apply {
            setEase(FolmeEase.quadOut(100))
            setDelay(200)
        })
        setDelay(150)
    }


    /**
     * Holds the number of paths last passed to refreshView, starting at 0. It picks the animation
     * that show and hide replay, and it stops refreshView from animating again when only the
     * images change.
     */
    private var mLastCount: Int = 0

    private val mOneLeftConfig = AnimConfig().apply {
        setSpecial(ViewProperty.SCALE_X, FolmeEase.spring(1f, 0.45f))
        setSpecial(ViewProperty.SCALE_Y, FolmeEase.spring(1f, 0.45f))
        setSpecial(ViewProperty.ALPHA, FolmeEase.sinOut(150))
        setDelay(150)
    }

    /**
     * The translation and rotation are zeroed as well as scale and alpha. This pulls the left
     * image back from an earlier fanned position before it grows from 0.9 to full scale.
     */
    private val mOneLeftStartAnimState = AnimState("oneLeftStart").apply {
        add(ViewProperty.SCALE_X, 0.9f)
        add(ViewProperty.SCALE_Y, 0.9f)
        add(ViewProperty.ALPHA, 0f)
        add(ViewProperty.TRANSLATION_X, 0f)
        add(ViewProperty.TRANSLATION_Y, 0f)
        add(ViewProperty.ROTATION, 0f)
    }

    private val mOneLeftEndAnimState = AnimState("oneLeftEnd").apply {
        add(ViewProperty.SCALE_X, 1f)
        add(ViewProperty.SCALE_Y, 1f)
        add(ViewProperty.ALPHA, 1f)
    }

    private val mTwoLeftConfig = AnimConfig().apply {
        setSpecial(ViewProperty.TRANSLATION_X, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(0.98f, 0.42f))
            setDelay(116)
        })
        setSpecial(ViewProperty.TRANSLATION_Y, FolmeEase.spring(0.98f, 0.59f))
        setSpecial(ViewProperty.ROTATION, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(1f, 0.55f))
            setDelay(116)
        })
        setSpecial(ViewProperty.ALPHA, FolmeEase.sinOut(150))
        setDelay(150)
    }

    /**
     * This config matches mMiddleConfig except that rotation uses a stiffer 0.55 spring and alpha
     * fades over 233 ms instead of 100.
     */
    private val mTwoMiddleConfig = AnimConfig().apply {
        setSpecial(ViewProperty.TRANSLATION_X, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(0.98f, 0.42f))
            setDelay(116)
        })
        setSpecial(ViewProperty.TRANSLATION_Y, FolmeEase.spring(1f, 0.63f))
        setSpecial(ViewProperty.ROTATION, AnimSpecialConfig().apply {
            setEase(FolmeEase.spring(1f, 0.55f))
            setDelay(116)
        })
        setSpecial(ViewProperty.ALPHA, AnimSpecialConfig().apply {
            setEase(FolmeEase.quadOut(233))
            setDelay(183)
        })
        setDelay(150)
    }

    private var mIvLeft: ImageFilterView? = null
    private var mIvMiddle: ImageView? = null
    private var mIvRight: ImageView? = null
    private var mLeftBig = false

    private val mData = arrayListOf<String>()
    /**
     * The small size is the normal size times 0.6: 145dp × 0.6 = 87dp. It matches the 60% scaling
     * used for short views elsewhere.
     */
    private val mNormalSize: Int = ConvertUtils.dp2px(145F)
    private val mSmallSize: Int = ConvertUtils.dp2px(87F)


    init {
        init()

    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_that_year_today_day_empty_view, this)
    }

    /**
     * The image views are resolved here rather than in init. Until this runs, checkViewInit is
     * false and every animation method does nothing.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mIvLeft = findViewById(R.id.iv_left)
        mIvMiddle = findViewById(R.id.iv_middle)
        mIvRight = findViewById(R.id.iv_right)

        refreshOtherIconSize()
    }

    /**
     * Replays the entrance animation for the last bound count. With a count of 0, or any count
     * above 3, nothing happens.
     */
    fun show() {
        if (checkViewInit()) {
            showAnimInternal(mLastCount)
        }
    }

    /**
     * Snaps all three images back to their start states without animating. The count is logged but
     * does not change what is reset.
     */
    fun hide() {
        if (checkViewInit()) {
            hideAnimInternal(mLastCount)
        }
    }

    /**
     * A list equal element by element to the stored one is ignored, so the same paths bound again
     * neither reload images nor restart the animation. When the views are not ready yet, the
     * caller's list is captured and refreshView runs on a later message-loop pass.
     */
    fun bindImage(pathList: List<String>) {
        if (isSame(mData, pathList)) {
            DefaultLogger.d(TAG, "bindImage: pathList is same, return")
            return
        }
        mData.clear()
        mData.addAll(pathList)
        if (checkViewInit()) {
            refreshView(pathList)
        } else {
            post {
                refreshView(pathList)
            }
        }
    }

    /**
     * Returns true only when both lists have the same size and equal strings at every index, so
     * the same paths in a different order count as different.
     */
    fun isSame(list: List<String>, list1: List<String>): Boolean {
        if (list.size != list1.size) {
            return false
        }
        list.forEachIndexed { index, s ->
            if (s != list1[index]) {
                return false
            }
        }
        return true
    }

    /**
     * Paths at indexes 0, 1 and 2 go to the left, middle and right views, and any later paths are
     * ignored. The animation runs only when the count changes. For example, going from 2 paths to
     * 3 runs showThreeAnim, but replacing 3 paths with 3 others only swaps the images.
     */
    fun refreshView(list: List<String>) {
        list.forEachIndexed { index, path ->
            when (index) {
                0 -> {
                    BindImageHelper.bindImage(path, DownloadType.THUMBNAIL, mIvLeft, mGuideRequestOptions, null)
                }
                1 -> {
                    BindImageHelper.bindImage(path, DownloadType.THUMBNAIL, mIvMiddle, mGuideRequestOptions, null)
                }
                2 -> {
                    BindImageHelper.bindImage(path, DownloadType.THUMBNAIL, mIvRight, mGuideRequestOptions, null)
                }
            }
        }

        if (list.size != mLastCount) {
            showAnimInternal(list.size)
        }
        mLastCount = list.size
    }

    /**
     * Only counts 1 to 3 have an animation. For other counts, such as 0 after an empty list,
     * nothing is animated.
     */
    fun showAnimInternal(count: Int) {
        DefaultLogger.d(TAG, "showAnimInternal: $count")
        when (count) {
            1 -> showOneAnim()
            2 -> showTwoAnim()
            3 -> showThreeAnim()
        }
    }

    fun hideAnimInternal(count: Int) {
        DefaultLogger.d(TAG, "hideAnimInternal: $count")
        if (checkViewInit()) {
            Folme.useAt(mIvLeft).state().setTo(mLeftStartAnimState)
            Folme.useAt(mIvMiddle).state().setTo(mMiddleStartAnimState)
            Folme.useAt(mIvRight).state().setTo(mRightStartAnimState)
        }
    }

    // The end states shrink their vertical offset to 60% on short windows.
    private fun getLeftEndAnimState(): AnimState {
        if (isWindowHeightSmallSize()) {
            mLeftEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(50.57F) * 0.6F)
        } else {
            mLeftEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(50.57F).toFloat())
        }
        return mLeftEndAnimState
    }

    private fun getTwoLeftEndAnimState(): AnimState {
        if (isWindowHeightSmallSize()) {
            mTwoLeftEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(50.57F) * 0.6F)
        } else {
            mTwoLeftEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(50.57F).toFloat())
        }
        return mTwoLeftEndAnimState
    }

    private fun getMiddleEndAnimState(): AnimState {
        if (isWindowHeightSmallSize()) {
            mMiddleEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(100.8F) * 0.6F)
        } else {
            mMiddleEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(100.8F).toFloat())
        }
        return mMiddleEndAnimState
    }

    private fun getTwoMiddleEndAnimState(): AnimState {
        if (isWindowHeightSmallSize()) {
            mTwoMiddleEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(93.83F) * 0.6F)
        } else {
            mTwoMiddleEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(93.83F).toFloat())
        }
        return mTwoMiddleEndAnimState
    }

    private fun getRightEndAnimState(): AnimState {
        if (isWindowHeightSmallSize()) {
            mRightEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(58.57F) * 0.6F)
        } else {
            mRightEndAnimState.add(ViewProperty.TRANSLATION_Y, -ConvertUtils.dp2px(58.57F).toFloat())
        }
        return mRightEndAnimState
    }

    /**
     * The views are resized before the animations start, so the offsets apply to the new sizes.
     * Each image moves from its current values, which may be left over from an earlier layout.
     */
    fun showThreeAnim() {
        if (checkViewInit()) {
            refreshLeftIconSize(false)
            refreshOtherIconSize()
            Folme.useAt(mIvLeft).state().to(getLeftEndAnimState(), mLeftConfig)
            Folme.useAt(mIvMiddle).state().to(getMiddleEndAnimState(), mMiddleConfig)
            Folme.useAt(mIvRight).state().to(getRightEndAnimState(), mRightConfig)
        }
    }

    /**
     * The right image is hidden at once, and only the left and middle images move into the
     * two-image layout.
     */
    fun showTwoAnim() {
        if (checkViewInit()) {
            refreshLeftIconSize(false)
            refreshOtherIconSize()
            Folme.useAt(mIvRight).state().setTo(mRightStartAnimState)
            Folme.useAt(mIvLeft).state().to(getTwoLeftEndAnimState(), mTwoLeftConfig)
            Folme.useAt(mIvMiddle).state().to(getTwoMiddleEndAnimState(), mTwoMiddleConfig)
        }
    }

    /**
     * The left image is made large and then snapped to a transparent 0.9 scale before it animates.
     * Because of that order, it always grows in from its layout position, even when it was fanned
     * out before.
     */
    fun showOneAnim() {
        if (checkViewInit()) {
            refreshLeftIconSize(true)
            refreshOtherIconSize()
            Folme.useAt(mIvMiddle).state().setTo(mMiddleStartAnimState)
            Folme.useAt(mIvRight).state().setTo(mRightStartAnimState)
            Folme.useAt(mIvLeft).state().setTo(mOneLeftStartAnimState)
            Folme.useAt(mIvLeft).state().to(mOneLeftEndAnimState, mOneLeftConfig)
        }
    }

    fun checkViewInit(): Boolean {
        return mIvLeft != null && mIvMiddle != null && mIvRight != null
    }


    /**
     * When big, the left image is 272×204dp, or 60% of that (about 163×122dp) on a short view.
     * Otherwise it is the same square size as the other two. The layout params are assigned back
     * so that the view lays out again.
     */
    fun refreshLeftIconSize(leftBig: Boolean) {
        if (mIvLeft == null) return
        mLeftBig = leftBig

        (mIvLeft!!.layoutParams as LayoutParams).apply {
            if (mLeftBig) {
                if (isWindowHeightSmallSize()) {
                    width = (ConvertUtils.dp2px(272F) * 0.6F).toInt()
                    height = (ConvertUtils.dp2px(204F) * 0.6F).toInt()
                } else {
                    width = ConvertUtils.dp2px(272F)
                    height = ConvertUtils.dp2px(204F)
                }
            } else {
                width = if (isWindowHeightSmallSize()) {
                    mSmallSize
                } else {
                    mNormalSize
                }
                height = if (isWindowHeightSmallSize()) {
                    mSmallSize
                } else {
                    mNormalSize
                }
            }
        }.also {
            mIvLeft!!.layoutParams = it
        }
    }

    /**
     * The middle and right images are always square: 145dp, or 87dp when the view is short.
     */
    fun refreshOtherIconSize() {
        if (mIvLeft == null || mIvRight == null) return

        (mIvMiddle!!.layoutParams as LayoutParams).apply {
            width = if (isWindowHeightSmallSize()) {
                mSmallSize
            } else {
                mNormalSize
            }
            height = if (isWindowHeightSmallSize()) {
                mSmallSize
            } else {
                mNormalSize
            }

        }.also {
            mIvMiddle!!.layoutParams = it
        }

        (mIvRight!!.layoutParams as LayoutParams).apply {
            width = if (isWindowHeightSmallSize()) {
                mSmallSize
            } else {
                mNormalSize
            }
            height = if (isWindowHeightSmallSize()) {
                mSmallSize
            } else {
                mNormalSize
            }

        }.also {
            mIvRight!!.layoutParams = it
        }
    }

    /**
     * This uses this view's own height, not the window's. Before the first layout the height is 0,
     * which counts as not small, so the first sizes come out normal.
     */
    fun isWindowHeightSmallSize(): Boolean {
        return height > 0 && height < ConvertUtils.dp2px(320f)
    }

    /**
     * show is posted rather than called here. It then replays the animation for mLastCount with
     * sizes and offsets based on whatever height the view has when the post runs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        post {
            show()
        }
    }

    companion object {
        private const val TAG = "ThatTodayYearEmptyView"
    }
}
