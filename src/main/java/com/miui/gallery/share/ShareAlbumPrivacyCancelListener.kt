/*
 * When the privacy dialog's cancel button is clicked, it finishes the activity the dialog belongs
 * to through FragmentJumpUtil.
 */
package com.miui.gallery.share

import com.miui.gallery.ui.ShareAlbumPrivacyDialogFragment
import com.miui.gallery.util.FragmentJumpUtil

class ShareAlbumPrivacyCancelListener(val dialog: ShareAlbumPrivacyDialogFragment) : ShareAlbumPrivacyDialogFragment.OnCancelClickListener {
    override fun onClick() {
        FragmentJumpUtil.finish(dialog.activity)
    }
}
