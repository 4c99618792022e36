/*
 * Base picker fragment for album detail screens with a back decor. onCreate reads album flags and
 * the cover replacement albums from the arguments, and onDone returns those albums with the view
 * model's saved result to the caller and then finishes. A select-all keyboard shortcut is
 * advertised and routed to mISelectAllDecor, which subclasses must set before the shortcut fires.
 */
package com.miui.gallery.picker.wrapper

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.KeyboardShortcutInfo
import android.view.Menu
import com.miui.gallery.R
import com.miui.gallery.analytics.TimeMonitor
import com.miui.gallery.model.dto.Album
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail
import com.miui.gallery.picker.albumdetail.ISelectAllDecor
import com.miui.gallery.picker.albumdetail.ItemStateListener
import com.miui.gallery.picker.albumdetail.ShowSortImmersionMenuListener
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.decor.BackDecor
import com.miui.gallery.picker.decor.Decor
import com.miui.gallery.picker.helper.PickTrackUtil
import com.miui.gallery.ui.KeyboardShortcutGroupManager

open class PickAlbumDetailBaseWrapper : BaseWrapperPickerFragment() {

    lateinit var mAlbumDetailImpl:IPickAlbumDetail
    lateinit var mISelectAllDecor: ISelectAllDecor
    var mShowSortMenuListener: ShowSortImmersionMenuListener? = null
    /**
     * Written only in this class, from the arguments; subclasses can read it.
     */
    protected var mIsAiAlbum = false
        private set

    val isBabyAlbum: Boolean
        get() = mIsBabyAlbum
    private var mIsBabyAlbum = false
    /**
     * Albums from the launching arguments, passed back unchanged in the result of onDone.
     */
    private val operationsAlbum: ArrayList<Album> = ArrayList()
    protected val mShortcutCallback: PickAlbumDetailKeyboardShortcutCallback =
        PickAlbumDetailKeyboardShortcutCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            mIsBabyAlbum = arguments.getBoolean("baby_album", false)
            mIsAiAlbum = arguments.getBoolean("ai_album", false)
            val parcelableArrayList: ArrayList<Parcelable>? =
                arguments.getParcelableArrayList("extra_operation_albums_when_replace_cover")
            if (parcelableArrayList != null) {
                for (data in parcelableArrayList) {
                    // Entries that are not Album are dropped.
                    if (data is Album) {
                        operationsAlbum.add(data)
                    }
                }
            }
        }
    }

    override fun onCreateDecor(): Decor {
        return BackDecor(this)
    }

    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_Picker_BackDecor
    }

    override fun onProvideKeyboardShortcuts(
        data: MutableList<KeyboardShortcutGroup>?,
        menu: Menu?,
        deviceId: Int
    ) {
        // Adds a "picker" group holding the select-all shortcut ahead of the groups that super
        // appends.
        val shortcutsInfo: MutableList<KeyboardShortcutInfo> =ArrayList()

        shortcutsInfo.add(KeyboardShortcutGroupManager.getInstance().selectAllShortcutInfo)
        data?.add(
            KeyboardShortcutGroup(
                "picker",
                shortcutsInfo
            )
        )
        super.onProvideKeyboardShortcuts(data, menu, deviceId)
    }

    override fun onKeyShortcutEvent(event: KeyEvent): Boolean {
        // The manager handles the event first with mShortcutCallback; super only sees events it
        // does not consume.
        return (KeyboardShortcutGroupManager.getInstance().onKeyShortcut(
            event.keyCode,
            event,
            mShortcutCallback
        )
                || super.onKeyShortcutEvent(event))
    }

    val mItemStateListener: ItemStateListener?
        get() = null

    inner class PickAlbumDetailKeyboardShortcutCallback :
        KeyboardShortcutGroupManager.OnKeyShortcutCallback {
        override fun onSelectAllPressed(): Boolean {
            // mISelectAllDecor is lateinit, so it must be assigned before this shortcut is
            // pressed, or an exception is thrown.
            mISelectAllDecor.selectAll()
            return true
        }
    }

    override fun onDone(resultCode: Int) {
        PickTrackUtil.trackCompleteClick(mActivity, mViewModel)
        // Starts a time monitor only for from type 1014.
        if (mViewModel.mFromType == 1014) {
            TimeMonitor.createNewTimeMonitor("403.7.0.1.13792")
        }

        // Carries the view model's saved extras plus the cover replacement albums read in
        // onCreate.
        val result: Intent = Intent().apply {
            putExtras(mViewModel.saveResult())
            putExtra(
                "extra_operation_albums_when_replace_cover",
                operationsAlbum
            )
        }
        // The result is set before finish so the caller receives it.
        setResult(resultCode, result)
        finish()
    }
}
