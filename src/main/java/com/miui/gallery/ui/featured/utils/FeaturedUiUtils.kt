/*
 * Computes the featured screens' layout measurements: header, status bar and action bar heights,
 * and dp-to-pixel conversion. It also holds a left-side position check for grids and a cover
 * loader for card-license albums. getHeadHeight builds on the other height helpers. In
 * small-window or multi-window mode it uses a fixed dimension plus the status bar. Otherwise it
 * adds the action bar, the status bar and, only in NC mode, the top cutout. The object reads the
 * app display density once when it initializes and keeps a mutable peopleItemWidth that callers
 * share.
 */
package com.miui.gallery.ui.featured.utils

import android.app.Activity
import android.content.Context
import android.view.ContextThemeWrapper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.model.dto.Album
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ScreenUtils
import miuix.core.util.WindowUtils

object FeaturedUiUtils {
    /**
     * Font scales at or above this value make isFixedFontSize return true.
     */
    const val LARGE_FONT_LAYOUT_LIMIT = 1.5
    var correctDensity = 0.0f
    var peopleItemWidth = 0

    init {
        // Read from the application context on first use of the object; dp2px uses this value
        // until something reassigns correctDensity.
        correctDensity = GalleryApp.sGetAndroidContext().resources.displayMetrics.density
    }


    @JvmStatic
    fun isFixedFontSize(context: Context): Boolean {
        return context.resources.configuration.fontScale >= LARGE_FONT_LAYOUT_LIMIT
    }

    /**
     * 获取actionBar高度
     */
    fun getActionBarHeight(context: Context): Int {
        // Only an Activity, given directly or as the base of a ContextThemeWrapper, can supply an
        // action bar height; any other context yields 0.
        return if (context is Activity) {
            MiscUtil.getActionBarHeight(context as Activity?)
        } else if (context is ContextThemeWrapper && context.getBaseContext() is Activity) {
            MiscUtil.getActionBarHeight(context.getBaseContext() as Activity)
        } else {
            0
        }
    }

    fun getHeadHeight(context: Context): Int {
        if (ScreenUtils.isSmallWindowMode(context) || ScreenUtils.isWindowModeMultiWindow(context)) {
            // Pads keep the split action bar plus the status bar, while other devices subtract 10
            // dp converted through ScreenUtils.dpToPixel.
            return if (BaseBuildUtil.isPad()) {
                getFeaturedDefaultSplitActionBarHeight(context) + getStatusBarHeight(context)
            } else {
                getFeaturedDefaultSplitActionBarHeight(context) + getStatusBarHeight(context) - ScreenUtils.dpToPixel(
                    10f
                ).toInt()
            }
        }
        val actionbarHeight = getActionBarHeight(context)
        val statusHeight = getStatusBarHeight(context)
        val isNcMode: Boolean =
            FragmentJumpUtil.isNCMode(if (context is Activity) context else null) as Boolean
        val display = WindowUtils.getDisplay(context)
        // Height of the top cutout's bounding rectangle, or 0 when the display reports no cutout.
        var cutoutHeight: Int = display.getCutout()?.boundingRectTop?.height() ?: 0
        // 仅在NC模式下计入刘海高度
        if (!isNcMode) {
            cutoutHeight = 0
        }
        return actionbarHeight + statusHeight + cutoutHeight
    }

    fun getStatusBarHeight(context: Context): Int {
        // The status bar counts as 0 only when all five checks hold: landscape, not the fold's
        // inner screen, not multi-window, not NC mode and not a small window. In any other case
        // the height is read through the application context.
        val statusBarHeight = if ((
                    MiscUtil.isLandMode(context) && !BaseBuildUtil.isFoldInternalScreen() &&
                            !ScreenUtils.isWindowModeMultiWindow(context) &&
                            !(FragmentJumpUtil.isNCMode(context as? Activity) as Boolean) &&
                            !ScreenUtils.isSmallWindowMode(
                                context
                            )
                    )
        ) {
            0
        } else {
            MiscUtil.getStatusBarHeight(GalleryApp.sGetAndroidContext())
        }
        return statusBarHeight
    }

    fun dp2px(dpValue: Int): Int {
        // Adds 0.5 before truncating so the result rounds to nearest, e.g. 5 dp at density 2.75
        // gives 13.75 + 0.5 = 14.25, so 14 px.
        return (dpValue * correctDensity + 0.5).toInt()
    }

    fun getFeaturedDefaultSplitActionBarHeight(context: Context): Int {
        val id = R.dimen.featured_action_bar_default_height
        return context.resources.getDimensionPixelSize(id)
    }


    // position:当前的位置
    fun isLiftPosition(position: Int, spanCount: Int): Boolean {
        // With spanCount 3, position 2 is in the first row and even, so true. Position 4 gives 0
        // != 1, so true. Position 5 gives 1 == 1, so false. A negative spanCount always uses the
        // first-row parity rule.
        if (position == 0 || position == 1 || position == spanCount) return false// 第一行或第一项忽略
        return if (spanCount < 0 || position < spanCount) { // 第一行
            position % 2 == 0 // 左边
        } else { // 非第一行
            position % 2 != spanCount % 2
        }
    }


    fun setCardLicenseCover(target: ImageView, albumId: Long?) {
        // Only card-license albums get this cover; for a null or other id the ImageView is left
        // untouched.
        if (albumId != null && Album.isCardLicenseAlbum(albumId)){
            // SIZE_ORIGINAL on both sides makes Glide load the drawable at its own pixel size
            // rather than resizing it to the view.
            val requestOption = RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            if (BaseBuildUtil.isPad()){
                Glide.with(target)
                    .load(R.drawable.ic_card_license_album_cover_pad)
                    .apply(requestOption)
                    .into(target)
            }else{
                Glide.with(target)
                    .load(R.drawable.ic_card_license_album_cover)
                    .apply(requestOption)
                    .into(target)
            }
        }
    }
}
