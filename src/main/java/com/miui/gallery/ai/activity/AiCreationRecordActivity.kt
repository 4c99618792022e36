/*
 * Shows AiCreationRecordFragment and releases PhotoFilterUtil when the activity is destroyed.
 */
package com.miui.gallery.ai.activity

import com.miui.gallery.ai.fragment.AiCreationRecordFragment
import com.miui.gallery.ai.utils.PhotoFilterUtil

class AiCreationRecordActivity : AiBaseFragmentContainerActivity<AiCreationRecordFragment>() {
    override fun getTargetFragmentClass(): Class<AiCreationRecordFragment> {
        return AiCreationRecordFragment::class.java
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the base teardown finishes first.
        PhotoFilterUtil.release()
    }
}
