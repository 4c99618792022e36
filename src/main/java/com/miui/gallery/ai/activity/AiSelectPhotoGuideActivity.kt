/*
 * Hosts the photo selection guide fragment and, on each resume, releases the photo filter state
 * only when the intent carries key_force_to_guide as true; a missing intent or extra counts as
 * false.
 */
package com.miui.gallery.ai.activity

import com.miui.gallery.ai.fragment.AiSelectPhotoGuideFragment
import com.miui.gallery.ai.utils.PhotoFilterUtil

class AiSelectPhotoGuideActivity : AiBaseFragmentContainerActivity<AiSelectPhotoGuideFragment>() {

    override fun getTargetFragmentClass(): Class<AiSelectPhotoGuideFragment> = AiSelectPhotoGuideFragment::class.java

    override fun onResume() {
        super.onResume()
        intent?.let {
            if (it.getBooleanExtra("key_force_to_guide", false)) {
                PhotoFilterUtil.release()
            }
        }
    }

    companion object {

    }
}
