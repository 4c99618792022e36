/*
 * Hosts the pinned-collections screen. On creation it sets the window cutout mode, attaches a
 * GalleryPinnedFragment to the window content view and tints the action bar. On Android 15 and
 * later it pads the content view by the horizontal insets, and on every resume it refreshes the
 * back animation.
 */
package com.miui.gallery.pinned.activity

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import com.android.internal.WindowCompat
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.pinned.fragment.GalleryPinnedFragment
import com.miui.gallery.ui.featured.utils.FeaturedJumpUtils

class GalleryPinnedActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setCutoutModeAlways(window, 3)
        startFragment<GalleryPinnedFragment>({GalleryPinnedFragment()},"GalleryPinnedFragment",false,true)
        appCompatActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.gallery_action_bar_bg)))
    }

    override fun onContentInsetChanged(contentInset: Rect) {
        super.onContentInsetChanged(contentInset)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById<View>(android.R.id.content)?.let {
                // Top and bottom padding are forced to 0, which replaces any vertical padding the
                // view already had.
                it.setPadding(contentInset.left, 0, contentInset.right, 0)
            }
        }
    }

    /**
     * The fragment goes straight into the window content view, the same view that
     * onContentInsetChanged pads.
     */
    override fun getFragmentContainerId(): Int = android.R.id.content

    override fun needCancelSharedElementAnimationOnChangedUiMode() = true

    override fun onResume() {
        super.onResume()
        FeaturedJumpUtils.updateBackAnimate(this)
    }
}
