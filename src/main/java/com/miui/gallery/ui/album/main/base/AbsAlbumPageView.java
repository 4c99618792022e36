package com.miui.gallery.ui.album.main.base;

import android.content.res.Configuration;
import android.view.View;

/** How an album page lays out its list: set up on the page's view, laid out again on a configuration change. */
public abstract class AbsAlbumPageView {
    public abstract void onInit(View root);

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
