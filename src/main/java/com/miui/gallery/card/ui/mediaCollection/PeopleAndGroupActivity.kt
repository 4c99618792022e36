/*
 * Hosts the people-and-group fragment in the activity_media_collection layout, opts into tap
 * sharing and hands each share data request to that fragment.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.os.Bundle
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.share.tapshare.TapShareData

class PeopleAndGroupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_collection)
    }


    fun getCurrentFragment(): PeopleAndGroupFragment? {
        return supportFragmentManager.findFragmentById(R.id.fragment_media_collection) as PeopleAndGroupFragment?
    }

    override fun isSupportTapShare(): Boolean = true

    override fun getTapShareData(): TapShareData? {
        // Yields null when no fragment sits in the fragment_media_collection container.
        return getCurrentFragment()?.getTapShareData()
    }
}
