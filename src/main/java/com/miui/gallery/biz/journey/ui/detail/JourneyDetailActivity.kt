/*
 * Full-screen host for the journey detail fragment: it hides the action bar, inflates the
 * container layout and then reuses or adds the fragment. Tap-share requests are answered by asking
 * that fragment for its data.
 */
package com.miui.gallery.biz.journey.ui.detail

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.share.tapshare.TapShareData

class JourneyDetailActivity : BaseActivity() {

    private var mJourneyDetailFragment: JourneyDetailFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (appCompatActionBar != null) {
            appCompatActionBar!!.hide(true)
        }
        setContentView(R.layout.activity_media_journey)
        // After recreation the fragment manager may already hold the fragment, so it is looked up
        // first to avoid adding a second copy.
        mJourneyDetailFragment = supportFragmentManager.findFragmentById(R.id.fragment_media_collection) as? JourneyDetailFragment
        if (mJourneyDetailFragment == null) {
            mJourneyDetailFragment = JourneyDetailFragment()
            var transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fragment_media_collection, mJourneyDetailFragment!!)
            // This commit is allowed even after the activity state has been saved, so the add may
            // not survive a restore.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun isSupportTapShare(): Boolean {
        return true
    }

    override fun getTapShareData(): TapShareData? {
        // Null if the fragment has not been set yet.
        return mJourneyDetailFragment?.getTapShareData()
    }
}
