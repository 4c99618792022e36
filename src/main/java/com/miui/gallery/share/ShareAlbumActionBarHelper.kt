/*
 * Switches the action bar's icons, status-bar appearance and background according to scroll
 * offset, night mode, whether there is a cover image, and the bar alpha. refreshTopBar first calls
 * checkUseLightRes, which stores dark or light drawable ids for the back icon and the more menu.
 * It then calls doRefreshTopBar, which sets the status-bar icon appearance and swaps the
 * background between transparent and opaque. isTopBarShowing works as a latch, so the background
 * swap and the animation run only when the state flips.
 */
package com.miui.gallery.share

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.miui.gallery.R
import com.miui.gallery.ui.actionBar.BaseCommonActionBarHelper
import com.miui.gallery.ui.actionBar.SimpleThemeActionBarHelper
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.MiscUtil

import miuix.appcompat.app.AppCompatActivity

class ShareAlbumActionBarHelper constructor(
    val activity: AppCompatActivity,
    config: BaseCommonActionBarHelper.ThemeConfig
) : SimpleThemeActionBarHelper(activity, config) {
    fun refreshTopBar(alpha: Float, offsetY: Int, hasCoverImage: Boolean, forceTransparent: Boolean = false) {
        // With forceTransparent the given alpha is ignored and 0 is used, so the bar is handled as
        // fully transparent.
        val newAlpha: Float = if (forceTransparent) 0f else alpha
        // This runs before doRefreshTopBar, so any icon refresh there already uses the newly
        // chosen drawable ids.
        checkUseLightRes(offsetY, hasCoverImage)
        doRefreshTopBar(newAlpha, offsetY, hasCoverImage)
    }

    fun doRefreshTopBar(alpha: Float, offsetY: Int, hasCoverImage: Boolean) {
        // The bar counts as opaque only when alpha equals 1 under floatEquals, so 0.99 still
        // counts as translucent.
        mIsShowTranslucentStatusBar = !BaseMiscUtil.floatEquals(alpha, 1f)
        // In this branch the status bar is light only while the bar is opaque; otherwise it is
        // always light.
        if ((offsetY > 0 || MiscUtil.isNightMode(activity) || hasCoverImage)) {
            val windowInsetsController: WindowInsetsControllerCompat? = ViewCompat.getWindowInsetsController(mHomeIcon)
            windowInsetsController?.isAppearanceLightStatusBars = !mIsShowTranslucentStatusBar
        } else {
            val windowInsetsController: WindowInsetsControllerCompat? = ViewCompat.getWindowInsetsController(mHomeIcon)
            windowInsetsController?.isAppearanceLightStatusBars = true
        }
        if (mIsShowTranslucentStatusBar) {
            // Repeated scroll calls in the same state do nothing; only a change between states
            // does the work.
            if (isTopBarShowing) {
                refreshHomeIconAndColor()
                mTranslucentActionBarBg.alpha = 0
                refreshActionBarBg()
                isTopBarShowing = false
            }
        } else {
            if (!isTopBarShowing) {
                refreshHomeIconAndColor()
                mTranslucentActionBarBg.alpha = 255
                refreshActionBarBg()
                startRefreshAnim()
                isTopBarShowing = true
            }
        }
    }

    fun checkUseLightRes(offsetY: Int, hasCoverImage: Boolean) {
        var modify = false
        if ((offsetY > 0 || MiscUtil.isNightMode(activity) || hasCoverImage)) {
            // `== true` turns the nullable result into a Boolean, and `or` collects changes from
            // both setters.
            modify = modify or (setHomeIconDarkRes(R.drawable.miuix_appcompat_action_bar_back_dark) == true)
            modify = modify or (setHomeMenuDarkRes(R.drawable.miuix_appcompat_action_mode_immersion_more_dark) == true)
        } else {
            modify = modify or (setHomeIconDarkRes(R.drawable.miuix_appcompat_action_bar_back_light) == true)
            modify = modify or (setHomeMenuDarkRes(R.drawable.miuix_appcompat_action_mode_immersion_more_light) == true)
        }
        if (modify) {
            refreshHomeIconAndColor()
        }
    }

    fun setHomeIconDarkRes(res: Int): Boolean? {
        // This returns true only when the id actually changes, so icons are redrawn once per real
        // change.
        if (HOME_ICON_DARk_RES != res) {
            HOME_ICON_DARk_RES = res
            return true
        }
        return false
    }

    fun setHomeMenuDarkRes(res: Int): Boolean? {
        if (HOME_MENU_DARK_RES != res) {
            HOME_MENU_DARK_RES = res
            return true
        }
        return false
    }
}
