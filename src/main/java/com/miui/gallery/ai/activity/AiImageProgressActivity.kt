/*
 * Hosts the image progress fragment in the generic fragment container and hands it window focus
 * changes and back presses, finding it by its class's simple name used as the tag.
 */
package com.miui.gallery.ai.activity

import com.miui.gallery.ai.fragment.AiImageProgressFragment

class AiImageProgressActivity : AiBaseFragmentContainerActivity<AiImageProgressFragment>() {

    override fun getTargetFragmentClass(): Class<AiImageProgressFragment> = AiImageProgressFragment::class.java

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val fragment =
            supportFragmentManager.findFragmentByTag(AiImageProgressFragment::class.java.simpleName)
        if (fragment is AiImageProgressFragment) {
            fragment.fitNavigationBar()
        }

    }

    override fun onBackPressed() {
        val fragment =
            supportFragmentManager.findFragmentByTag(AiImageProgressFragment::class.java.simpleName)
        // Back goes to the fragment's own finish() instead of the default handling; only when no
        // fragment with that tag and type is found does the activity fall back to super.
        if (fragment is AiImageProgressFragment) {
            fragment.finish()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
    }
}
