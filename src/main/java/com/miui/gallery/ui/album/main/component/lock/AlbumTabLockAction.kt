package com.miui.gallery.ui.album.main.component.lock

import androidx.fragment.app.Fragment

import com.miui.gallery.R
import com.miui.gallery.util.IntentUtil

import miuix.springback.trigger.BaseTrigger

/**
 * The pull action of the album tab: pulled down past its trigger point, the page opens the private
 * album (through its privacy check). Its enter point is R.dimen.album_action_simple_enter; the page
 * lowers both points in landscape and multi-window.
 */
class AlbumTabLockAction(private val fragment: Fragment) :
    BaseTrigger.SimpleAction(fragment.resources.getDimensionPixelSize(R.dimen.album_action_simple_enter)) {

    override fun onActivated() {}

    override fun onEntered() {}

    override fun onExit() {}

    override fun onTriggered() {
        if (!fragment.isAdded) {
            return
        }
        IntentUtil.enterPrivateAlbum(fragment.requireContext())
    }
}
