package com.miui.gallery.widget;

import android.os.Bundle;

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

    /** Set when the dialog is dismissed before its show has run: it then shows nothing. */
    private boolean mDismissedBeforeShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mDismissedBeforeShow) {
            setShowsDialog(false);
        }
    }

    /**
     * Dismisses the dialog when it is shown or its show is still pending (its removal then follows the add); does
     * nothing after the host is gone.
     */
    public void dismissSafely() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && !manager.isDestroyed()) {
            mDismissedBeforeShow = !isAdded();
            dismissAllowingStateLoss();
        }
    }
}
