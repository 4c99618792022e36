/*
 * Tracks whether a flip device is showing its small screen and notifies a listener when a
 * configuration change alters that state.
 */
package com.miui.gallery.util;

import android.content.res.Configuration;

public class FlipStateHelper {
    public boolean mIsFlipTinyScreen;
    public FlipStateListener mListener;

    public interface FlipStateListener {
        default void onFlipStateChanged() {}
    }

    public FlipStateHelper(FlipStateListener listener) {
        mListener = listener;
        // The state at construction is the baseline the first change is compared against.
        mIsFlipTinyScreen = BaseBuildUtil.isFlipTinyScreen();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // On other devices nothing is checked; the listener is called only on an actual change and
        // must be non-null then.
        if (BaseBuildUtil.isFlipDevice()) {
            boolean isFilpTinyScreen = BaseBuildUtil.isFlipTinyScreen();
            if (mIsFlipTinyScreen != isFilpTinyScreen) {
                mIsFlipTinyScreen = isFilpTinyScreen;
                mListener.onFlipStateChanged();
            }
        }
    }
}
