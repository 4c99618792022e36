/*
 * Shows the theme picker fragment by naming only its class to the generic fragment container base.
 */
package com.miui.gallery.ai.activity

import com.miui.gallery.ai.fragment.AiThemePickerFragment

class AiThemePickActivity : AiBaseFragmentContainerActivity<AiThemePickerFragment>() {


    override fun getTargetFragmentClass(): Class<AiThemePickerFragment> = AiThemePickerFragment::class.java
}
