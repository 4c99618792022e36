/*
 * Shows a long-pressed view above a full-window mask with a popup menu beside it, and tears all of
 * it down again. show rejects views that are mostly clipped or covered by the action bar. It then
 * adds a MaskView to the decor overlay, lifts the view through Ghost and opens a PopupMenu placed
 * by GalleryContextMenuStrategy. The menu's pre-dismiss callback calls dismiss, which hides the
 * mask, removes the overlay and ghost, and notifies the visibility listener. mMaskView, mView and
 * mPopupMenu hold the current session; null means there is nothing to tear down.
 */
package com.miui.gallery.ui.mask

import android.app.Activity
import android.graphics.Rect
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.R
import com.miui.gallery.ui.longpress.strategy.GalleryContextMenuStrategy
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.logger.DefaultLogger
import miuix.appcompat.widget.PopupMenu
import miuix.core.util.MiuiBlurUtils
import miuix.internal.util.LiteUtils

class Mask(
    private val mConfiguration: Configuration,
    private val mOnVisibilityChangedListener: MaskLayerBuilder.OnVisibilityChangedListener?,
    private val mOnMenuItemListener: MaskLayerBuilder.OnMenuItemListener?
) {
    private var mMaskView: MaskView? = null
    private var mView: View? = null
    private var mPopupMenu: PopupMenu? = null
    private var menuStrategy: GalleryContextMenuStrategy? = null

    @UiThread
    @Synchronized
    fun show(activity: FragmentActivity, view: View) {
        // 可见区域的宽高都超过View的2/3时才显示
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        // Example: a view 300 high with 200 visible is skipped, since 200 <= 200.
        if (rect.height() <= view.height * 2 / 3f || rect.width() <= view.width * 2 / 3f) {
            return
        }
        if (FragmentJumpUtil.isNCMode(activity)) {
            // 检测内容是否被ActionBar遮挡
            val actionBarContainer: View? = activity.findViewById(R.id.action_bar_container)
            if (actionBarContainer != null && rect.top < actionBarContainer.height) {
                // 允许被遮挡的高度为View高度的1/3
                val targetMaxHeight = view.height / 3
                val douHeight = actionBarContainer.height - targetMaxHeight
                if (douHeight < 0) {
                    if (rect.height()
                            .toDouble() - actionBarContainer.height <= view.height * 0.6
                    ) {
                        DefaultLogger.d(TAG, "big view is blocked")
                        return
                    }
                } else if (rect.top < douHeight) {
                    DefaultLogger.d(TAG, "view is blocked")
                    return
                }
            }
        }
        // 构建一个MaskView, 添加并显示
        val maskView = MaskView(this, activity)
        val decorView = view.rootView as ViewGroup
        // Views in a ViewGroupOverlay are not laid out by the parent, so the mask is sized to the
        // decor bounds by hand.
        maskView.layout(
            decorView.left,
            decorView.top,
            decorView.right,
            decorView.bottom
        )
        decorView.overlay.add(maskView)
        // 让蒙层下方的View可见
        Ghost.addGhost(view, decorView)
        maskView.show()
        // 显示菜单
        showPopMenu(activity, view)

        mMaskView = maskView
        mView = view
    }

    private fun showPopMenu(activity: Activity, view: View?) {
        if (view == null || activity.isFinishing) {
            return
        }
        val margin = ConvertUtils.dp2px(16)
        // Each menu gets a new strategy; dismiss destroys it, so its cached positions do not carry
        // over to the next menu.
        menuStrategy = GalleryContextMenuStrategy(margin, view)
        PopupMenu(activity, view).also {
            mPopupMenu = it
            // The popup adds no window dimming of its own.
            it.setDimAmount(0f)
            it.window.isClippingEnabled = true
            it.setStrategy(menuStrategy)
            it.inflate(mConfiguration.menuRes)
            mConfiguration.prepareMenuBlock?.invoke(it)
            it.show()
            mOnVisibilityChangedListener?.onShow()
            it.setOnMenuItemClickListener { menuItem: MenuItem ->
                mOnMenuItemListener?.onMenuClickItem(menuItem)
                // Returning true reports every click as handled.
                true
            }
            it.setOnDismissListener {
                DefaultLogger.d("MenuPop", "mask onDismiss")
            }
            // Dismissing the menu also tears down the mask through dismiss().
            it.setOnPreDismissListener {
                DefaultLogger.d("MenuPop", "mask onPreDismiss")
                dismiss()
            }
        }
    }


    @UiThread
    fun dismiss() {
        dismiss(true)
    }

    val isMenuShowing: Boolean
        get() {
            return mPopupMenu?.isShowing == true
        }

    fun dismissPopMenu() {
        mPopupMenu?.dismiss()
    }

    internal fun dismiss(animation: Boolean) {
        val popupMenu = mPopupMenu
        // Clearing the menu and strategy first means a re-entry from the pre-dismiss callback
        // finds nothing left to dismiss.
        if (popupMenu != null) {
            menuStrategy?.destroy()
            menuStrategy = null
            mPopupMenu = null
        }
        // With no mask shown, only the captured menu is dismissed.
        val maskView = mMaskView ?: run {
            popupMenu?.dismiss()
            return
        }
        // 隐藏MaskView, 在动画结束后移除
        if (animation) {
            maskView.hide {
                // The blur is cleared only when blur effects are enabled and the lite strategy is
                // off.
                if (MiuiBlurUtils.isEffectEnable(maskView.context) && !LiteUtils.isCommonLiteStrategy()) {
                    MiuiBlurUtils.clearBackgroundBlur(maskView)
                }
                onDismiss(maskView)
            }
        } else {
            maskView.setHide()
            onDismiss(maskView)
        }
        // mMaskView is cleared before popupMenu.dismiss(), so the nested dismiss() from the
        // pre-dismiss callback returns early instead of hiding the mask twice.
        mMaskView = null
        popupMenu?.dismiss()
    }

    private fun onDismiss(maskView: MaskView) {
        // The mask is removed from the overlay only if it is still attached.
        if (maskView.parent != null) {
            (mView?.rootView as? ViewGroup)?.overlay?.remove(maskView)
        }
        // mView is cleared after use, so the ghost removal and onDismiss run once for each shown
        // view.
        mView?.let {
            Ghost.removeGhost(it)
            mOnVisibilityChangedListener?.onDismiss()
        }
        mView = null
    }

    companion object {
        private const val TAG = "Mask"
    }

}
