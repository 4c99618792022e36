/*
 * Hosts AiImageManagerFragment inside the shared fragment-container base activity, naming it as
 * the target class and setting the image-manager title after base creation.
 */
package com.miui.gallery.ai.activity

import android.os.Bundle

import com.miui.gallery.R
import com.miui.gallery.ai.fragment.AiImageManagerFragment

class AiImageManagerActivity :AiBaseFragmentContainerActivity<AiImageManagerFragment>(){
    override fun getTargetFragmentClass(): Class<AiImageManagerFragment> {
        return AiImageManagerFragment::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.ai_image_manager_title)
    }
}
