/*
 * Shows the over-quota error as a title-only tip. getMessage and getActionStr return null, and
 * action opens nothing; it only reports back to the caller.
 */
package com.miui.gallery.error;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.util.ResourceUtils;

public class ErrorOverQuotaTip extends ErrorTip {
    public ErrorOverQuotaTip(ErrorCode code) {
        super(code);
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_over_quota_tip);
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
        // A null callback is skipped. Otherwise the callback gets the stored code and false,
        // because no screen was started.
        if (callback != null) {
            callback.onAction(mCode, false);
        }
    }
}
