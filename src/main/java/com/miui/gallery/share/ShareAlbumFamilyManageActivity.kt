/*
 * Hosts the home album selection screen by giving the base activity a
 * ShareAlbumHomeSelectFragment.
 */
package com.miui.gallery.share

class ShareAlbumFamilyManageActivity : ShareAlbumBaseActivity() {

    private val TAG = "ShareAlbumFamilyManageActivity"

    override fun createFragment(): ShareAlbumBaseFragment {
        return ShareAlbumHomeSelectFragment()
    }
}
