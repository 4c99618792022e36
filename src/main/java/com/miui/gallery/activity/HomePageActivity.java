package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.permission.core.PermissionUtils;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.ui.HomeContentFragment;
import com.miui.gallery.util.concurrent.ThreadManager;

/**
 * The launcher: the home screen of the phone layout. It hosts the home pager ({@link HomeContentFragment}), which
 * opens on the photos page; once the first frame is up the pager's action bar gets its views (search, sort, more,
 * the floating date) and the pager adds its other pages (the featured page) when the gallery may read the photos.
 */
public class HomePageActivity extends BaseActivity {
    private static final String TAG_HOME_CONTENT = "HomeContentFragment";

    private HomeContentFragment mHomeContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_page_label);
        mHomeContentFragment = startFragment(tag -> new HomeContentFragment(), TAG_HOME_CONTENT, false, true);
        getWindow().getDecorView().post(() -> {
            if (mHomeContentFragment != null && !isFinishing()) {
                if (mHomeContentFragment.getHomePageActionBarHelper() != null) {
                    mHomeContentFragment.getHomePageActionBarHelper().setupActionBar();
                }
                // The other pages go in beside the photos page; without the storage permission the guide pages
                // stand in and stay alone.
                if (PermissionUtils.canAccessStorage(this, true)) {
                    // The caches' first load, on the work thread ahead of the featured preload: the album covers
                    // wait for it (AlbumCoversManager.initialCountDown).
                    ThreadManager.getWorkHandler().post(() -> AlbumCacheManager.getInstance().internalQueryByFilter(null));
                    mHomeContentFragment.onStartup();
                }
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
