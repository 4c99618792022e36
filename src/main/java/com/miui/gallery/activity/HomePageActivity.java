package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.ui.HomePageFragment;

/**
 * The launcher: the home screen of the phone layout. It opens on the photos page ({@link HomePageFragment});
 * the home pager that holds it (ui.HomeContentFragment, with the featured and albums pages) is not in the
 * build yet.
 */
public class HomePageActivity extends BaseActivity {
    private static final String TAG_HOME_PAGE = "HomePageFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_page_label);
        startFragment(tag -> new HomePageFragment(), TAG_HOME_PAGE, false, true);
    }

    /**
     * The app update check after the agreement check: true when it took over the screen (an update dialog),
     * so that the home tips wait. The update check is the app store's service, which is not on this
     * machine: no update is offered and the home page goes on with its tips.
     */
    public boolean requestUpdate(boolean isNewFeatureGuide) {
        return false;
    }
}
