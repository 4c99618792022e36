package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.ui.HomeContentFragment;

/**
 * The launcher: the home navigator ({@link HomeNavigatorActivity}) with the home pager ({@link HomeContentFragment})
 * as its content, which opens on the photos page. On a phone the navigator shows the content alone (mode C); on a
 * large screen the side navigation stands beside it. Once the first frame is up the pager's action bar gets its
 * views (search, sort, more, the floating date) and the navigator makes the pager's start-up.
 */
public class HomePageActivity extends HomeNavigatorActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().post(() -> {
            HomeContentFragment homeContentFragment = getHomeContentFragment();
            if (homeContentFragment != null && !isFinishing() && homeContentFragment.getHomePageActionBarHelper() != null) {
                homeContentFragment.getHomePageActionBarHelper().setupActionBar();
            }
        });
    }

    /**
     * Whether the app takes over the home screen to ask for an update of itself (the home tips then wait). No
     * app store is asked here, so there is never an update to ask for.
     */
    public boolean requestUpdate(boolean isNewFeatureGuide) {
        return false;
    }
}
