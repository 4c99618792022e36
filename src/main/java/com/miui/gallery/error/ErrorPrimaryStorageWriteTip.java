/*
 * Shows a primary-storage write failure as a title-only tip. getMessage and getActionStr return
 * null, and action only hands the code back to the callback, with false.
 */
package com.miui.gallery.error;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.util.ResourceUtils;

public class ErrorPrimaryStorageWriteTip extends ErrorTip {
    public ErrorPrimaryStorageWriteTip(ErrorCode code) {
        super(code);
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_internal_sdcard_write_tip);
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public CharSequence getActionStr() {
        return null;
    }

    @Override
    public void action(Context context, ErrorActionCallback callback) {
        // A null callback is allowed and skipped. False tells the caller that no settings screen
        // or other screen was opened for this error.
        if (callback != null) {
            callback.onAction(mCode, false);
        }
    }
}
