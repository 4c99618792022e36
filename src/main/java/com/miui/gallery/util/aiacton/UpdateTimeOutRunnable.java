/*
 * Tells the requester of an action that its result will arrive asynchronously. It calls
 * "timeout_update" on the callback URI from the foreground input bundle, passing the timeout under
 * "async_time". AIAction.create queues it instead of an immediate result when given a positive
 * timeout.
 */
package com.miui.gallery.util.aiacton;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.glide.util.DefaultLogger;

public class UpdateTimeOutRunnable implements Runnable {
    public final Bundle mInput;
    /**
     * Passed through unchanged; the unit is whatever the caller of create gave as asyncTimeout.
     */
    public final long timeOut;

    public UpdateTimeOutRunnable(Bundle input, long timeOut) {
        this.mInput = input;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        // Uses the application context, since no context is stored.
        notifyResult(GalleryApp.sGetAndroidContext(), mInput, this.timeOut);
    }

    public final void notifyResult(Context context, Bundle input, long timeout) {
        String requestId = input.getString("action_request_id");
        String callbackUri = input.getString("action_callback_uri");
        String type = input.getString("type");
        Bundle bundle = new Bundle();
        bundle.putString("target_response_id", requestId);
        bundle.putString("client_request_id", requestId);
        bundle.putLong("async_time", timeout);
        // Same guard as NotifyResultRunnable: an empty request id or callback URI gives only an
        // error log.
        if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(callbackUri)) {
            Uri uri = Uri.parse(callbackUri);
            context.getContentResolver().call(uri, "timeout_update", null, bundle);
            DefaultLogger.i("AIAction", "METHOD_TIMEOUT_UPDATE info：{client_request_id：%s type:%s timeout:%d}", requestId, type, timeout);
        } else {
            DefaultLogger.e("AIAction", "param error: {client_request_id：%s type:%s timeout:%d}", requestId, type, timeout);
        }
    }
}
