/*
 * Shows a socket timeout with a title, message and action label. The action sends the user to
 * system settings, then reports back whether that screen could be started.
 */
package com.miui.gallery.error;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ResourceUtils;

public class ErrorSocketTimeoutTip extends ErrorTip {
    public ErrorSocketTimeoutTip(ErrorCode code) {
        super(code);
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_socket_timeout_tip);
    }

    @Override
    public CharSequence getMessage() {
        return ResourceUtils.getString(R.string.error_socket_timeout_msg);
    }

    @Override
    public CharSequence getActionStr() {
        return ResourceUtils.getString(R.string.error_socket_timeout_action);
    }

    @Override
    public void action(Context context, ErrorActionCallback callback) {
        // Settings are opened before the callback runs, so the flag passed on is the real outcome
        // of gotoSettings. With a null callback, no report is made, but settings still open.
        boolean startSucceed = IntentUtil.gotoSettings(context);
        if (callback != null) {
            callback.onAction(mCode, startSucceed);
        }
    }
}
