package com.miui.gallery.base_optimization.fragment.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Fragment helpers. Only the member that the callers use.
 */
public class FragmentUtils {
    private FragmentUtils() {
    }

    /**
     * Whether the fragment's manager can take work now: the fragment is added, not being removed or detached, and
     * its activity is neither finishing nor destroyed.
     */
    public static boolean isFragmentOperable(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) {
            return false;
        }
        Activity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
