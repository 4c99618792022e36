/*
 * After a successful media editor install, the view model rechecks the editor status, passing
 * true.
 */
package com.miui.gallery.card.ui.mediaCollection

import com.miui.gallery.util.market.MediaEditorInstaller

class InstallCallbackListener(private val fragment: PeopleAndGroupFragment) : MediaEditorInstaller.Callback {

    override fun onInstallSuccess() {
        fragment.viewModel.checkMediaEditorStatus(true)
    }

}
