/*
 * Hosts AiFreeCreationFragment and adds nothing beyond the base container's fragment setup.
 */
package com.miui.gallery.ai.activity

import com.miui.gallery.ai.fragment.AiFreeCreationFragment

class AiFreeCreationActivity:AiBaseFragmentContainerActivity<AiFreeCreationFragment>() {
    override fun getTargetFragmentClass(): Class<AiFreeCreationFragment> {
        return AiFreeCreationFragment::class.java
    }
}
