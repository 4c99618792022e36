package com.miui.gallery.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

/**
 * The tip on selecting images that the picker shows on its first start: once shown, it does not come again.
 */
public class ImageSelectionTipFragment extends GalleryDialogFragment {
    private static final String TAG = "ImageSelectionTipFragment";
    private static final String KEY_TIP_SHOWN = "image_selection_tip_shown";

    /** Shows the tip unless it was shown before or the screen is going. */
    public static void showImageSelectionTipDialogIfNecessary(Activity activity) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || activity.isDestroyed()
                || PreferenceHelper.getBoolean(KEY_TIP_SHOWN, false)) {
            return;
        }
        PreferenceHelper.putBoolean(KEY_TIP_SHOWN, true);
        new ImageSelectionTipFragment().showAllowingStateLoss(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.tips_for_photo_page_selection)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
