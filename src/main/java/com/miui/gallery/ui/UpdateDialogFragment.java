package com.miui.gallery.ui;

/**
 * The app-update dialog: tells its listener when the user leaves it with the back button.
 */
public class UpdateDialogFragment {

    public interface OnDialogButtonClickListener {
        void onBackClick();
    }
}
