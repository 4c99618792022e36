package com.miui.gallery.ui

import android.view.KeyEvent
import android.view.KeyboardShortcutInfo
import com.miui.gallery.GalleryApp
import com.miui.gallery.R

/**
 * The keyboard shortcuts that the list pages offer: Ctrl+A selects all, Delete (or Forward Delete)
 * deletes the checked items. Pages list them in their shortcut groups and hand their key events here.
 */
class KeyboardShortcutGroupManager private constructor() {

    interface OnKeyShortcutCallback {
        fun onSelectAllPressed(): Boolean = false

        fun onDeletePressed(): Boolean = false
    }

    val selectAllShortcutInfo: KeyboardShortcutInfo
        get() = KeyboardShortcutInfo(
            GalleryApp.sGetAndroidContext().getString(R.string.select_all),
            KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON
        )

    val deleteShortcutInfo: List<KeyboardShortcutInfo>
        get() {
            val label = GalleryApp.sGetAndroidContext().getString(R.string.delete)
            return listOf(
                KeyboardShortcutInfo(label, KeyEvent.KEYCODE_DEL, 0),
                KeyboardShortcutInfo(label, KeyEvent.KEYCODE_FORWARD_DEL, 0)
            )
        }

    fun onKeyShortcut(keyCode: Int, event: KeyEvent?, callback: OnKeyShortcutCallback?): Boolean {
        if (callback == null) {
            return false
        }
        return when (keyCode) {
            KeyEvent.KEYCODE_A -> event != null && event.isCtrlPressed && callback.onSelectAllPressed()
            KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_FORWARD_DEL -> callback.onDeletePressed()
            else -> false
        }
    }

    companion object {
        private val INSTANCE = KeyboardShortcutGroupManager()

        @JvmStatic
        fun getInstance(): KeyboardShortcutGroupManager = INSTANCE
    }
}
