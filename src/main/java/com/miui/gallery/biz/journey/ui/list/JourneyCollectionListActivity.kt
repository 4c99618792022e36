/*
 * Shows the yearly journey list by setting its layout as content; it keeps no state or logic of
 * its own.
 */
package com.miui.gallery.biz.journey.ui.list

import android.os.Bundle
import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity

/**
 * 旅程年度列表页面
 */
class JourneyCollectionListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_journey_list)
    }


}
