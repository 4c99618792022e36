/*
 * Broadcasts the host's visibility whenever it changes. While the service is not bound, the
 * broadcast is held back, and the latest value is sent once binding completes. State lives in
 * plain fields without synchronization.
 */
package com.miui.mishare.app.view.gallery;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VisibilityChangeManager {

    public final Context mContext;

    /**
     * Null until the first change, so the first call always broadcasts or is queued, whatever
     * value it reports.
     */
    public Boolean mVisibility;

    public boolean mIsServiceBind = false;

    public boolean mIsNeedNotify = false;

    public VisibilityChangeManager(Context context) {
        mContext = context;
    }

    public void onVisibilityChanged(boolean newVisibility) {
        if (mVisibility != null && mVisibility == newVisibility) {
            return;
        }
        mVisibility = newVisibility;
        if (mIsServiceBind) {
            broadcastChange();
        } else {
            // Only a flag is kept. The value sent later is whatever mVisibility holds at binding,
            // so several changes while unbound produce one broadcast of the latest value.
            mIsNeedNotify = true;
        }
    }

    public void handleAfterServiceBound() {
        mIsServiceBind = true;
        if (mIsNeedNotify) {
            mIsNeedNotify = false;
            broadcastChange();
        }
    }

    public void handleAfterServiceUnBound() {
        mIsServiceBind = false;
    }

    public final void broadcastChange() {
        Intent intent = new Intent("com.miui.mishare.action.VISIBILITY_CHANGED");
        // Boolean.TRUE.equals sends false if mVisibility is null.
        intent.putExtra("visibility", Boolean.TRUE.equals(mVisibility));
        mContext.sendBroadcast(intent);
        Log.d("VisibilityChangeManager", "broadcastChange");
    }
}
