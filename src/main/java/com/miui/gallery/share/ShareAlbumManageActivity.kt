/*
 * Hosts the share album manage screen and passes activity results on to the manage fragment it
 * created.
 */
package com.miui.gallery.share

import android.content.Intent

class ShareAlbumManageActivity : ShareAlbumBaseActivity() {

    private val TAG = "ShareAlbumManageActivity"

    /**
     * Set in createFragment. While it is still null, results are not passed on.
     */
    private var mManageFragment: ShareAlbumBaseFragment? = null

    override fun createFragment(): ShareAlbumBaseFragment {
        return ShareAlbumManageFragment().also {
            mManageFragment = it
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mManageFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
