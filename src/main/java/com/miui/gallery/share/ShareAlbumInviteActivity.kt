/*
 * Shows the invite screen by having the base activity host a ShareAlbumInviteFragment.
 */
package com.miui.gallery.share

class ShareAlbumInviteActivity : ShareAlbumBaseActivity() {
    override fun createFragment(): ShareAlbumInviteFragment {
        return ShareAlbumInviteFragment()
    }
}
