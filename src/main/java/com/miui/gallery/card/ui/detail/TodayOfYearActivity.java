/*
 * Activity that sets its action bar title to today_of_year and places TodayOfYearFragmentPage in
 * the window's android.R.id.content container under the tag todayOfYearDetailFragment.
 */
package com.miui.gallery.card.ui.detail;

import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;

public class TodayOfYearActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getAppCompatActionBar().setTitle(R.string.today_of_year);
        startFragment(
                arguments -> TodayOfYearFragmentPage.newInstance(), "todayOfYearDetailFragment", false, true);
    }

    @Override
    public int getFragmentContainerId() {
        return android.R.id.content;
    }
}
