package com.miui.gallery.app.screenChange;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The screen changes that a gallery fragment hands to its listeners (GalleryFragment.addScreenChangeListener).
 */
public interface IScreenChange {

    /**
     * Told once when the fragment's view is made (large screen or not), then each time the window turns from
     * large to normal or back.
     */
    interface OnLargeScreenChangeListener extends IScreenChange {
        void onCreatedWhileLargeDevice(ScreenSize screenSize);

        void onCreatedWhileNormalDevice(ScreenSize screenSize);

        void onScreenSizeToLargeOrNormal(ScreenSize screenSize);
    }

    /**
     * Told when the window's size or screen layout changes.
     */
    interface OnScreenLayoutSizeChangeListener extends IScreenChange {
        void onScreenLayoutSizeChange(Configuration newConfig);
    }

    /**
     * Told when the fragment is made again from saved state.
     */
    interface OnRestoreInstanceListener extends IScreenChange {
        void onRestoreInstance(Bundle savedInstanceState, Configuration newConfig);
    }
}
