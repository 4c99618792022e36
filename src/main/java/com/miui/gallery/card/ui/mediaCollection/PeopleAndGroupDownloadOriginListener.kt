/*
 * Reacts to the result of an original-file download check for the fragment's collection. On
 * completion it asks the media editor installer to install if missing, and reloads the fragment's
 * data only when that call reports it installed. A cancel is only logged, and the download start
 * is ignored.
 */
package com.miui.gallery.card.ui.mediaCollection

import com.miui.gallery.util.CheckDownloadOriginHelperForCollection
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.market.MediaEditorInstaller

class PeopleAndGroupDownloadOriginListener(val owner: PeopleAndGroupFragment) : CheckDownloadOriginHelperForCollection.CheckDownloadOriginListener {
    override fun onStartDownload() {

    }

    override fun onComplete() {
        val isInstalled: Boolean = MediaEditorInstaller.getInstance()
            .installIfNotExist(owner.activity, owner.installCallback, false)
        if (isInstalled) {
            owner.viewModel.updateData(true)
        }
    }

    override fun onCanceled() {
        DefaultLogger.w("PeopleAndGroupFragment", "checkDownloadOriginal canceled")
    }

}
