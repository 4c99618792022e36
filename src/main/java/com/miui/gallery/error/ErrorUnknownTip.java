/*
 * Shows an unknown error with a title, message and action label. The action starts a bug-report
 * flow and passes to the callback whether that start succeeded.
 */
package com.miui.gallery.error;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ResourceUtils;

public class ErrorUnknownTip extends ErrorTip {
    public ErrorUnknownTip(ErrorCode code) {
        super(code);
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_unknown_tip);
    }

    @Override
    public CharSequence getMessage() {
        return ResourceUtils.getString(R.string.error_unknown_msg);
    }

    @Override
    public CharSequence getActionStr() {
        return ResourceUtils.getString(R.string.error_unknown_action);
    }

    @Override
    public void action(Context context, ErrorActionCallback callback) {
        // gotoBugreport is called with null as its second argument and 1 as its third. Its boolean
        // result becomes the success flag given to the callback, through getCode().
        boolean startSucceed = IntentUtil.gotoBugreport(context, null, 1);
        if (callback != null) {
            callback.onAction(getCode(), startSucceed);
        }
    }
}
