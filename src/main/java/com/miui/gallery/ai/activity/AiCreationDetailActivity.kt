/*
 * Shows AiCreationFragment and, on back press, passes the event on to it after the default
 * handling runs.
 */
package com.miui.gallery.ai.activity

import com.miui.gallery.ai.fragment.AiCreationFragment

class AiCreationDetailActivity : AiBaseFragmentContainerActivity<AiCreationFragment>() {
    override fun getTargetFragmentClass(): Class<AiCreationFragment> {
        return AiCreationFragment::class.java
    }

    override fun onBackPressed() {
        super.onBackPressed()

        val fragmentManager = supportFragmentManager
        // This is the same tag the base class used when it added the fragment.
        val fragmentTag = getTargetFragmentClass().simpleName
        val fragment = fragmentManager.findFragmentByTag(fragmentTag)
        (fragment as AiCreationFragment).handleBackPress()
    }
}
