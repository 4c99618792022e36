/*
 * Phone strategy that adjusts the title bar, the status-bar flags and view margins according to
 * what kind of page the held ActivityState is. It reaches the bar through the state's
 * GalleryActivity, and each title-bar method does nothing when that activity has no title bar.
 * setTitleBar settles bar visibility, status-bar foreground flags and the shortcut icon in one
 * pass from the page's type.
 */
package com.miui.gallery.util.deviceprovider;

import android.view.View;

import com.miui.gallery.app.ActivityState;
import com.miui.gallery.app.AlbumPage;
import com.miui.gallery.app.AlbumSetPage;
import com.miui.gallery.app.HomePage;
import com.miui.gallery.app.PhotoPage;
import com.miui.gallery.app.SlideshowPage;
import com.miui.gallery.app.StorageExplorerPage;
import com.miui.gallery.cloud.CloudAlbumPage;
import com.miui.gallery.cloud.CloudPage;
import com.miui.gallery.cloud.CloudPhotoPage;
import com.miui.gallery.lib.MiuiGalleryUtils;
import com.miui.gallery.ui.ActionModeHandler;
import com.miui.gallery.ui.ContentWrapper;
import com.miui.gallery.util.GalleryUtils;

import miui.v5.app.TitleBar;

public class PhoneActivityStateStrategy implements ActivityState.ActivityStateStrategy {
    ActivityState mActivityState;

    PhoneActivityStateStrategy(ActivityState activityState) {
        this.mActivityState = activityState;
    }

    /**
     * Returns the toggle view inside the title bar, or null when there is no title bar.
     */
    public View getTopBarCustomView() {
        TitleBar titleBar = this.mActivityState.getGalleryActivity().getTitleBar();
        return titleBar != null ? titleBar.getView().findViewById(android.R.id.toggle) : null;
    }

    public void updateTopBarCustomView() {
    }

    public void setTitleBar() {
        TitleBar titleBar = this.mActivityState.getGalleryActivity().getTitleBar();
        if (titleBar != null) {
            boolean privacyMode = GalleryUtils.isPrivacyModeEnabled();
            // Photo, cloud photo, slideshow and home pages
            // hide the bar, and cloud pages hide it too while privacy mode is on.
            if ((this.mActivityState instanceof PhotoPage) || (this.mActivityState instanceof CloudPhotoPage) || (this.mActivityState instanceof SlideshowPage) || (this.mActivityState instanceof HomePage)) {
                titleBar.getView().setVisibility(View.GONE);
            } else if (privacyMode && (this.mActivityState instanceof CloudPage)) {
                titleBar.getView().setVisibility(View.GONE);
            } else {
                titleBar.getView().setVisibility(View.VISIBLE);
            }
            // Only the home page gets the extra status-bar foreground flags; every other page
            // clears them, so leaving the home page removes them.
            if (this.mActivityState instanceof HomePage) {
                ApplicationHelper.getUtilsProvider().addStatusBarForegroundExtraFlags(this.mActivityState.getWindow());
            } else {
                ApplicationHelper.getUtilsProvider().clearStatusBarForegroundExtraFlags(this.mActivityState.getWindow());
            }
            // The shortcut icon is first set to visibility 0; each branch below then either sets
            // an icon or switches the visibility to 8.
            titleBar.setShortcutIconVisibility(0);
            boolean isGridModeIcon = (this.mActivityState instanceof AlbumSetPage) || (this.mActivityState instanceof StorageExplorerPage);
            if (isGridModeIcon) {
                // When isGetAlbum is true the album set page shows no shortcut icon; otherwise
                // album set and storage explorer pages each get their own icon.
                boolean getAlbum = (this.mActivityState instanceof AlbumSetPage) && ((AlbumSetPage) this.mActivityState).isGetAlbum();
                if (getAlbum) {
                    titleBar.setShortcutIconVisibility(8);
                } else {
                    titleBar.setShortcutIcon(this.mActivityState instanceof AlbumSetPage ? 2130837509 : 2130837506);
                }
            } else if (this.mActivityState instanceof AlbumPage) {
                // Album pages show a shortcut icon only for the camera media set.
                if (((AlbumPage) this.mActivityState).isCameraMediaSet()) {
                    titleBar.setShortcutIcon(2130837513);
                } else {
                    titleBar.setShortcutIconVisibility(8);
                }
            } else if (MiuiGalleryUtils.SUPPORT_SHARE && (this.mActivityState instanceof CloudAlbumPage)) {
                int shareIconId = ((CloudAlbumPage) this.mActivityState).getShareIconId();
                // A share icon id of -1 means there is no icon, so the shortcut is hidden; this
                // branch applies only when sharing support is on.
                if (shareIconId == -1) {
                    titleBar.setShortcutIconVisibility(8);
                } else {
                    titleBar.setShortcutIcon(shareIconId);
                    titleBar.setShortcutIconVisibility(0);
                }
            } else {
                titleBar.setShortcutIconVisibility(8);
            }
        }
    }

    public void setTitleBarCustomViewVisibility(int visibility) {
        TitleBar titleBar = this.mActivityState.getGalleryActivity().getTitleBar();
        if (titleBar != null) {
            titleBar.setCustomViewVisibility(visibility);
        }
    }

    /**
     * Runs only when the activity has a menu bar. It passes the bottom-bar height as a bottom
     * margin, positive for a split action bar and negative otherwise. For a height of 120,
     * addLayoutMargins gets +120 or -120.
     */
    public void setViewLayout(View view, boolean isSplitActionBar) {
        if (this.mActivityState.getGalleryActivity().getMenuBar() != null) {
            int bottomBarHeight = GalleryUtils.getBottomBarHeight(this.mActivityState.getGalleryActivity().getAndroidActivity());
            if (isSplitActionBar) {
                ActionModeHandler.addLayoutMargins(view, 0, 0, 0, bottomBarHeight);
            } else {
                ActionModeHandler.addLayoutMargins(view, 0, 0, 0, -bottomBarHeight);
            }
        }
    }

    /**
     * Phones supply no gesture listener.
     */
    public ContentWrapper.OnGestureListener getOnGestureListener() {
        return null;
    }
}
