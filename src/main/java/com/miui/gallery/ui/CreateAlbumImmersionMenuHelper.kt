/*
 * Builds a menu popup with two entries, creating an album and creating a shared album, and passes
 * the chosen entry to a single listener. showMenu() creates the PhoneImmersionMenu once, with this
 * helper as its listener, and reuses it afterwards. The menu then calls back onCreateImmersionMenu
 * to add the two items and onImmersionMenuSelected on a tap. A shared-album choice passes a local
 * album-count limit check first. Before the privacy policy is agreed, it also needs confirmation
 * in a dialog.
 */
package com.miui.gallery.ui

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.miui.gallery.R
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.miui.gallery.widget.menu.ImmersionMenu
import com.miui.gallery.widget.menu.ImmersionMenuItem
import com.miui.gallery.widget.menu.ImmersionMenuListener
import com.miui.gallery.widget.menu.PhoneImmersionMenu
import java.lang.ref.WeakReference

class CreateAlbumImmersionMenuHelper(activity: FragmentActivity, fm: FragmentManager) :
    ImmersionMenuListener {
    interface OnItemClickListener {
        fun onClick(itemId: Int)
    }

    /**
     * Weak references do not keep the activity or fragment manager from being garbage-collected.
     * Each entry point that uses the activity checks get() and returns early with a warning once
     * it is gone.
     */
    private val mActivity = WeakReference(activity)
    private val fragmentManager = WeakReference(fm)
    private var immersionMenu: PhoneImmersionMenu? = null
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * 显示沉浸式菜单
     *
     * @param anchorView  顶部anchor控件
     * @param fenceLayout 围栏控件，沉浸式菜单尽量控制在此控件中显示，可以为null
     */
    fun showMenu(anchorView: View, fenceLayout: ViewGroup?) {
        if (mActivity.get() == null) {
            "empty context, ignore".logw(TAG)
            return
        }
        // Created once on first show and reused on later calls, so dismissMenu() and isShowing()
        // see the same popup.
        if (immersionMenu == null) {
            immersionMenu = PhoneImmersionMenu(mActivity.get(), this)
        }
        // The fence is applied only when one is given. A null fenceLayout leaves any fence set by
        // an earlier call in place.
        fenceLayout?.let {
            immersionMenu?.setFenceDecor(it)
        }
        immersionMenu?.setHasShadow(false)
        immersionMenu?.show(anchorView, null)
    }

    fun dismissMenu() {
        if (immersionMenu?.isShowing == true) {
            immersionMenu?.dismiss()
        }
    }

    fun isShowing(): Boolean {
        return immersionMenu?.isShowing == true
    }

    override fun onPrepareImmersionMenu(menu: ImmersionMenu?): Boolean {
        return false
    }

    override fun onCreateImmersionMenu(menu: ImmersionMenu?) {
        if (mActivity.get() == null) {
            "empty context when create".logw(TAG)
            return
        }
        menu?.add(
            R.id.menu_create_album,
            mActivity.get()!!.getString(R.string.create_new_album)
        )
        menu?.add(
            R.id.menu_create_share_album,
            mActivity.get()!!.getString(R.string.create_new_share_album)
        )
    }

    override fun onImmersionMenuSelected(menu: ImmersionMenu?, item: ImmersionMenuItem?) {
        if (mActivity.get() == null) {
            "empty context when click".logw(TAG)
            return
        }
        when (item?.itemId) {
            R.id.menu_create_album -> {
                mOnItemClickListener?.onClick(R.id.menu_create_album)
            }
            R.id.menu_create_share_album -> {
                // Policy not yet agreed: the album-count limit is checked first, so a blocked user
                // never sees the dialog. The listener is called only from the dialog's confirm
                // button, not directly.
                if (!GalleryPreferences.ShareAlbum.isShareAlbumPrivacyPolicyAgreed()) {
                    if (ShareAlbumHelper.isTooManyShareAlbums()) {
                        "cannot create share album since too many share albums local".logi(TAG)
                        ToastUtils.makeText(
                            mActivity.get(),
                            R.string.share_album_risk_control_too_many_albums
                        )
                        return
                    }
                    val dialogFragment = ShareAlbumPrivacyDialogFragment()
                    dialogFragment.setOnConfirmClickListener(object :
                        ShareAlbumPrivacyDialogFragment.OnConfirmClickListener {
                        override fun onClick() {
                            DefaultLogger.i("AlbumTabFragment", "confirm agree share album privacy dialog")
                            mOnItemClickListener?.onClick(R.id.menu_create_share_album)
                        }
                    })
                    // If the fragment manager has been collected, no dialog is shown and the
                    // listener is never called.
                    fragmentManager.get()?.let {
                        dialogFragment.showAllowingStateLoss(
                            it,
                            "ShareAlbumPrivacyDialogFragment"
                        )
                    }
                } else {
                    // Policy already agreed: the same limit check applies, and if it passes the
                    // listener is called right away without a dialog.
                    if (ShareAlbumHelper.isTooManyShareAlbums()) {
                        "cannot create share album since too many share albums local".logi(
                            TAG
                        )
                        ToastUtils.makeText(
                            mActivity.get(),
                            R.string.share_album_risk_control_too_many_albums
                        )
                        return;
                    }
                    mOnItemClickListener?.onClick(R.id.menu_create_share_album)
                }
            }
            else -> {
                "unrecognized id ${item?.itemId}".logw(
                    TAG
                )
            }
        }
    }

    companion object {
        private const val TAG = "CreateAlbumImmersionMenuHelper"
    }
}
