/*
 * Shows the sync-off state with a title, message and action label. The action opens the in-app
 * screen for turning sync on, then notifies the callback.
 */
package com.miui.gallery.error;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.error.core.ErrorActionCallback;
import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.error.core.ErrorTip;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.ResourceUtils;

public class ErrorSyncOffTip extends ErrorTip {
    public ErrorSyncOffTip(ErrorCode code) {
        super(code);
    }

    @Override
    public CharSequence getTitle() {
        return ResourceUtils.getString(R.string.error_sync_off_tip);
    }

    @Override
    public CharSequence getMessage() {
        return ResourceUtils.getString(R.string.error_sync_off_msg);
    }

    @Override
    public CharSequence getActionStr() {
        return ResourceUtils.getString(R.string.error_sync_off_action);
    }

    @Override
    public void action(Context context, ErrorActionCallback callback) {
        // The result of gotoTurnOnSyncSwitchInner is not checked. Once the screen is requested, a
        // non-null callback always gets true along with the stored code.
        IntentUtil.gotoTurnOnSyncSwitchInner(context);
        if (callback != null) {
            callback.onAction(mCode, true);
        }
    }
}
