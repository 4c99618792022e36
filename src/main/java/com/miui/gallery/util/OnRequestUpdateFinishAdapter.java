/*
 * Empty implementations of both listener interfaces, so a subclass overrides only the callbacks it
 * needs.
 */
package com.miui.gallery.util;

import com.miui.gallery.ui.UpdateDialogFragment;

public class OnRequestUpdateFinishAdapter implements RequestUpdateHelper.OnRequestUpdateFinishListener, UpdateDialogFragment.OnDialogButtonClickListener {
    public void onRedDotShow() {
    }

    public void onNotUpdate() {
    }

    public void onBackClick() {
    }
}
