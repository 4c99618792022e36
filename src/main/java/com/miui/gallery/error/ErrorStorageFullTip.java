/*
 * Shows a full-storage error with a title, message and action label. The action opens the
 * deep-clean screen and then notifies the callback.
 */
package com.miui.gallery.error;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ResourceUtils;

public class ErrorStorageFullTip extends ErrorTip {
    public ErrorStorageFullTip(ErrorCode code) {
        super(code);
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_storage_full_tip);
    }

    @Override
    public CharSequence getMessage() {
        return ResourceUtils.getString(R.string.error_storage_full_msg);
    }

    @Override
    public CharSequence getActionStr() {
        return ResourceUtils.getString(R.string.error_storage_full_action);
    }

    @Override
    public void action(Context context, ErrorActionCallback callback) {
        // gotoDeepClean's outcome is not read here, unlike the settings-based tips. After the
        // request is made, a non-null callback always gets the stored code with true.
        IntentUtil.gotoDeepClean(context);
        if (callback != null) {
            callback.onAction(mCode, true);
        }
    }
}
