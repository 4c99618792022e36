package com.miui.gallery.widget;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The gallery's dialog fragment: shows and dismisses itself without throwing when the host has saved its state
 * already (the dialogs answer to background work that may finish at any time).
 */
public class GalleryDialogFragment extends DialogFragment {

    /** Adds the dialog through a commit that allows state loss. */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        if (manager == null || manager.isDestroyed()) {
            return;
        }
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /** Dismisses the dialog when it is shown; does nothing after the host is gone. */
    public void dismissSafely() {
        if (isAdded() && getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
