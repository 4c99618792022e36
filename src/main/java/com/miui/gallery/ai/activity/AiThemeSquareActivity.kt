/*
 * Shows the theme square fragment by naming only its class to the generic fragment container base.
 */
package com.miui.gallery.ai.activity

import com.miui.gallery.ai.fragment.AiThemeSquareFragment

class AiThemeSquareActivity : AiBaseFragmentContainerActivity<AiThemeSquareFragment>() {

    override fun getTargetFragmentClass(): Class<AiThemeSquareFragment> = AiThemeSquareFragment::class.java
}
