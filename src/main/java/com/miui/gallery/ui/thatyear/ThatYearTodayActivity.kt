/*
 * Shows the that-year-today page, whose fragment is declared in the layout, and forwards tap-share
 * queries to that fragment. The fragment is looked up only after setContentView inflates the
 * layout.
 */
package com.miui.gallery.ui.thatyear

import android.os.Bundle

import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.share.tapshare.TapShareData
import com.miui.gallery.ui.thatyear.fragment.ThatYearTodayPageFragment
import com.miui.gallery.util.BaseBuildUtil

class ThatYearTodayActivity : BaseActivity() {
    private var mThatYearTodayPageFragment: ThatYearTodayPageFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_that_year_today)
        // The nullable cast leaves the field null when no fragment is found, so tap share then
        // reports unsupported and returns no data.
        mThatYearTodayPageFragment =
            supportFragmentManager.findFragmentById(R.id.that_year_today) as ThatYearTodayPageFragment?
    }

    public override fun isSupportTapShare(): Boolean =
        mThatYearTodayPageFragment != null && BaseBuildUtil.isSupportShare()

    public override fun getTapShareData(): TapShareData? =
        mThatYearTodayPageFragment?.getTapShareData()

    override fun getFragmentContainerId(): Int {
        return android.R.id.content
    }

    companion object
}
