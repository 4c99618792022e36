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

    /**
     * Puts the fragment into the container (added over what is there, or replacing it), with the arguments when
     * given and under the tag; on the back stack when asked. The commit allows state loss.
     */
    public static void startFragment(int containerId, androidx.fragment.app.FragmentManager manager, Fragment fragment,
            android.os.Bundle args, boolean addToBackStack, boolean shouldAdd, String tag) {
        if (manager == null || fragment == null || manager.isDestroyed()) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (shouldAdd) {
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.replace(containerId, fragment, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }
}
