package com.miui.gallery.activity;

import com.miui.gallery.ui.HomeContentFragment;

/**
 * The launcher: the home navigator ({@link HomeNavigatorActivity}) with the home pager ({@link HomeContentFragment})
 * as its content, which opens on the photos page. On a phone the navigator shows the content alone (mode C); on a
 * large screen the side navigation stands beside it. Once the first frame is up the navigator gives the pager's
 * action bar its views (search, sort, more, the floating date) and makes the pager's start-up.
 */
public class HomePageActivity extends HomeNavigatorActivity {
    /**
     * Whether the app takes over the home screen to ask for an update of itself (the home tips then wait). No
     * app store is asked here, so there is never an update to ask for.
     */
    public boolean requestUpdate(boolean isNewFeatureGuide) {
        return false;
    }
}
