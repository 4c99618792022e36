/*
 * Shows an EXIF write failure with a title, message and action label taken from the
 * build-thumbnail string resources. Acting on it starts no screen.
 */
package com.miui.gallery.error;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.util.ResourceUtils;

public class ErrorWriteExifTip extends ErrorTip {
    public ErrorWriteExifTip(ErrorCode code) {
        super(code);
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_build_thumbnail_tip);
    }

    @Override
    public CharSequence getMessage() {
        return ResourceUtils.getString(R.string.error_build_thumbnail_msg);
    }

    @Override
    public CharSequence getActionStr() {
        return ResourceUtils.getString(R.string.error_build_thumbnail_action);
    }

    @Override
    public void action(Context context, ErrorActionCallback callback) {
        // Only the callback is notified, with the stored code and false, since nothing was
        // launched.
        if (callback != null) {
            callback.onAction(mCode, false);
        }
    }
}
