package com.miui.gallery.util.deviceprovider;

import com.miui.gallery.app.GalleryActivity;

/**
 * PhoneApplicationHelper hands out a new instance on every request, so no state is shared between
 * callers.
 */
public interface MenuBarProviderInterface {
    int getDetailIconId();

    int getEditIconId();

    int getProjectIconId(boolean fromScreenProjection);

    void showBar(GalleryActivity activity);

    void hideBar(GalleryActivity activity);

    boolean expand(GalleryActivity activity);

    boolean isMenuExpanded(int itemId);
}
