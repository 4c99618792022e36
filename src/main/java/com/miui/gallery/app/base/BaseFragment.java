package com.miui.gallery.app.base;

import com.miui.gallery.app.fragment.GalleryFragment;

/**
 * The base of a page that a host page shows as its child (AlbumPageMainFragment's other, rubbish and AI album
 * pages): the host hands it the menu calls and tells it when the host's activity goes.
 */
public class BaseFragment extends GalleryFragment {

    /** The host's activity is being destroyed; a page lets go of what outlives its view here. */
    public void onActivityDestroy() {
    }
}
