/*
 * Hosts a StoryDetailFragment in a layout with the action bar hidden, and answers tap-share
 * requests by handing them to that fragment.
 */
package com.miui.gallery.biz.story.detail

import android.os.Bundle
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.share.tapshare.TapShareData

class StoryDetailActivity : BaseActivity() {
    private lateinit var detailFragment: StoryDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appCompatActionBar?.hide(true)

        setContentView(R.layout.activity_story_detail)
        // On first creation the fragment is added under a fixed tag; after recreation the fragment
        // manager restores it, so the existing instance is found by that same tag instead of
        // adding a second one.
        if(savedInstanceState == null) {
            detailFragment = StoryDetailFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_detail_story, detailFragment, "StoryDetailFragment")
                .commitAllowingStateLoss()
        } else {
            detailFragment = supportFragmentManager.findFragmentByTag("StoryDetailFragment") as StoryDetailFragment
        }
    }

    override fun isSupportTapShare(): Boolean {
        return true
    }

    override fun getTapShareData(): TapShareData {
        return detailFragment.getTapShareData()
    }


}
