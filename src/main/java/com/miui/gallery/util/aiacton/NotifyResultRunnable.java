/*
 * Sends the final outcome of an action request back to its requester as a content provider call.
 * The runnable captures the foreground input bundle, an optional JSON output string, a status code
 * and optional URIs. run resolves a context and hands them to notifyResult, which grants access to
 * the URIs, writes the status into the output JSON and calls "action_result" on the bundle's
 * callback URI.
 */
package com.miui.gallery.util.aiacton;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.mediaeditor.utils.ExtraPhotoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyResultRunnable implements Runnable {
    public final String mOut;
    public final Bundle mInput;
    public final int mStatus;
    /**
     * Held weakly; getContext falls back to the application context when it is unset or cleared,
     * as with the two constructors that take no context.
     */
    public WeakReference<Context> contextRef;
    /**
     * Only the five-argument constructor sets it; null skips the permission grants.
     */
    public ArrayList<Uri> mUris;

    public NotifyResultRunnable(Bundle input, int status) {
        this.mInput = input;
        mOut = null;
        mStatus = status;
    }

    public final Context getContext() {
        Context context = contextRef != null ? contextRef.get() : null;
        return context == null ? GalleryApp.sGetAndroidContext() : context;
    }

    public NotifyResultRunnable(Context context, Bundle input, String out, int status, ArrayList<Uri> uris) {
        this.mInput = input;
        this.mOut = out;
        this.mStatus = status;
        this.contextRef = new WeakReference<>(context);
        this.mUris = uris;
        DefaultLogger.w("AIAction", "create NotifyResultRunnable status:%d", status);
    }

    public NotifyResultRunnable(Bundle input, String out, int status) {
        this.mInput = input;
        this.mOut = out;
        this.mStatus = status;
    }

    @Override
    public void run() {
        notifyResult(getContext(), mInput, mOut, this.mStatus);
    }

    public final void notifyResult(Context context, Bundle input, String out, int status) {
        String requestId = input.getString("action_request_id");
        String callbackUri = input.getString("action_callback_uri");
        JSONObject newOut = new JSONObject();
        String type = input.getString("type");
        // Grants come before the call so the receiver can open the URIs once it gets the result.
        if (mUris != null) {
            for (Uri uri : mUris) {
                ExtraPhotoUtils.grantUriPermissionForVoiceAssist(context, uri);
            }
        }

        // out must be a JSON object string, or a RuntimeException is thrown on the worker thread.
        // Example: out {"a":1} with status 0 becomes {"a":1,"status":0}, and a null out becomes
        // {"status":0}.
        if (out != null) {
            try {
                newOut = new JSONObject(out);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            newOut.put("status", status);
            out = newOut.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // The request id fills both the response id and client id fields.
        Bundle bundle = new Bundle();
        bundle.putInt("target_code", status);
        bundle.putString("target_response_id", requestId);
        bundle.putString("client_request_id", requestId);
        bundle.putString("target_out", out);
        // Without a request id or callback URI nothing is sent and only an error is logged.
        if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(callbackUri)) {
            Uri uri = Uri.parse(callbackUri);
            context.getContentResolver().call(uri, "action_result", null, bundle);
            com.miui.gallery.glide.util.DefaultLogger.i("AIAction", "METHOD_ACTION_RESULT info：{client_request_id：%s target_code：%d target_out：%s type:%s}", requestId, status, out, type);
        } else {
            com.miui.gallery.glide.util.DefaultLogger.e("AIAction", "param error: {client_request_id：%s target_code：%d target_out：%s type:%s}", requestId, status, out, type);
        }
    }
}
