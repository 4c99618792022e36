/*
 * Hosts the person album picker fragment, logs a view event with the entry source and sets the
 * title on creation, and releases the photo filter state on every resume.
 */
package com.miui.gallery.ai.activity

import android.os.Bundle
import com.miui.gallery.R
import com.miui.gallery.ai.fragment.AiPersonAlbumFragment
import com.miui.gallery.ai.utils.PhotoFilterUtil
import com.miui.gallery.analytics.TrackController

class AiPersonAlbumActivity : AiBaseFragmentContainerActivity<AiPersonAlbumFragment>() {

    override fun getTargetFragmentClass(): Class<AiPersonAlbumFragment> = AiPersonAlbumFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val properties = hashMapOf<String, Any>()
        properties["tip"] = "403.120.0.1.31472"
        // A missing intent or extra is logged as an empty string, so the event never carries null.
        properties["enter_source"] = intent?.getStringExtra("enter_source") ?: ""
        TrackController.trackView(properties)
        title = getString(R.string.ai_select_people_title)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including returns from later screens, not only on the first start.
        PhotoFilterUtil.release()
    }

    companion object {

    }
}
