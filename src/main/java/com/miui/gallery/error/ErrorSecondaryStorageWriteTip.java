/*
 * Shows a secondary-storage write failure with a title, message and action label, all from string
 * resources. The action opens system settings and reports whether that start worked.
 */
package com.miui.gallery.error;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ResourceUtils;

public class ErrorSecondaryStorageWriteTip extends ErrorTip {
    public ErrorSecondaryStorageWriteTip(ErrorCode code) {
        super(code);
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_external_sdcard_write_tip);
    }

    @Override
    public CharSequence getMessage() {
        return ResourceUtils.getString(R.string.error_external_sdcard_write_msg);
    }

    @Override
    public CharSequence getActionStr() {
        return ResourceUtils.getString(R.string.error_external_sdcard_write_action);
    }

    @Override
    public void action(Context context, ErrorActionCallback callback) {
        // gotoSettings runs first so that its boolean result can be passed on as the success flag.
        // getCode() returns the same value as mCode, and a null callback just skips the report.
        boolean startSucceed = IntentUtil.gotoSettings(context);
        if (callback != null) {
            callback.onAction(getCode(), startSucceed);
        }
    }
}
