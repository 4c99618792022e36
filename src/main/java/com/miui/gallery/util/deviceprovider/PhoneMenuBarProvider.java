/*
 * Drives the activity's menu bar by casting the GalleryActivity to MiuiActivity, and reports fixed
 * icon resource ids. Passing an activity that is not a MiuiActivity throws ClassCastException.
 */
package com.miui.gallery.util.deviceprovider;

import com.miui.gallery.app.GalleryActivity;

import miui.v5.app.MiuiActivity;

public class PhoneMenuBarProvider implements MenuBarProviderInterface {
    @Override
    public void showBar(GalleryActivity galleryActivity) {
        ((MiuiActivity)galleryActivity).getMenuBar().open(true);
    }

    @Override
    public void hideBar(GalleryActivity galleryActivity) {
        ((MiuiActivity)galleryActivity).getMenuBar().close(true);
    }

    @Override
    public boolean expand(GalleryActivity galleryActivity) {
        // Returns whatever the menu bar's expand reports.
        return ((MiuiActivity)galleryActivity).getMenuBar().expand(false);
    }

    @Override
    public boolean isMenuExpanded(int menuExpandItemId) {
        // Only the item id 0 counts as expanded.
        return menuExpandItemId == 0;
    }

    @Override
    public int getEditIconId() {
        return 100795008;
    }

    @Override
    public int getDetailIconId() {
        return 2130837830;
    }

    @Override
    public int getProjectIconId(boolean support) {
        // Chooses between two fixed icon ids by whether the feature is supported.
        return support ? 2130837842 : 2130837845;
    }
}
