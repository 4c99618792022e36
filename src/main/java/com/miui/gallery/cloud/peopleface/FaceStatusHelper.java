/*
 * Keeps the user's face-feature choice and the server-side face status in preferences and
 * reconciles the two with the cloud in a background task, reached through the shared sInstance.
 * setFaceStatus stores the choice with a pending flag, then either starts a sync or cancels the
 * running one so that its onCancelled restarts it with the new value. The background step reads
 * the server switch, pushes a pending choice, and for an open switch queries progress, leaving the
 * outcome in mStatus. onPostExecute stores that outcome and clears the pending flag only on
 * success, then reports mStatus to listeners, who get onStart once per request, either directly or
 * through their Handler.
 */
package com.miui.gallery.cloud.peopleface;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.CheckResult;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.deprecated.Preference;

import java.util.ArrayList;
import java.util.Map;

import miuix.micloudview.accounts.ExtraAccountManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FaceStatusHelper {
    private static final String JSON_TAG_REDIRECT_URL = "redirectUrl";
    private static final String JSON_TAG_WAIT = "wait";
    private static final String JSON_TAG_ENABLE = "enable";
    private static final String JSON_FACE_STATUS_DISABLE = "disable";
    public static final String JSON_FACE_STATUS_ENABLE = "enable";
    public static final String JSON_FACE_STATUS_READY = "ready";
    private static final String TAG = "FaceStatusOperations";

    /**
     * Status codes kept in the "cloud_face_status" preference; 0 is what getCloudFaceStatus
     * returns when nothing has been stored yet.
     */
    public static final int FACE_STATUS_NOT_INIT = 0;
    public static final int FACE_STATUS_DISABLE = 1;
    public static final int FACE_STATUS_ENABLE = 2;
    /**
     * server-side status : not ready yet, no queuing url
     */
    public static final int FACE_STATUS_PREPARING = 3;
    /**
     * server-side status : ready
     */
    public static final int FACE_STATUS_READY = 4;
    /**
     * server-side status : wait for opening
     */
    public static final int FACE_STATUS_WAIT = 5;
    /**
     * server-side status : queuing
     */
    public static final int FACE_STATUS_QUEUING = 6;

    /**
     * Shared instance; isServerFaceSwitchOpen reads the stored status through it.
     */
    public static final FaceStatusHelper sInstance = new FaceStatusHelper();

    /**
     * listeners mapped to the {@link Handler} their callbacks are posted on; a null handler means a direct call
     */
    private final Map<CheckFaceStatusListener, Handler> mListenerHandlerMap = Maps.newHashMap();

    public void addListener(Handler handler, CheckFaceStatusListener listener) {
        synchronized (mListenerHandlerMap) {
            mListenerHandlerMap.put(listener, handler);
        }
    }

    public void removeListener(CheckFaceStatusListener listener) {
        synchronized (mListenerHandlerMap) {
            mListenerHandlerMap.remove(listener);
        }
    }


    public interface CheckFaceStatusListener {
        void onStart();

        void onFinish(int status);
    }

    /**
     * Non-null exactly while a sync task is in flight: it is set under this object's lock and
     * cleared in onPostExecute or onCancelled. It is volatile so that syncFaceStatusAndWait, which
     * is not synchronized, can read it.
     */
    private volatile AsyncTask<Void, Void, Boolean> mSyncFaceStatusTask;

    public synchronized boolean isRequesting() {
        return mSyncFaceStatusTask != null;
    }

    // buffer the setting locally, then sync it to the server
    public synchronized void setFaceStatus(boolean enable) {
        // Both preferences are written before any cancel, so a sync restarted from onCancelled
        // already sees the new choice and the pending flag.
        PreferenceHelper.putBoolean("face_feature_switch_pending", true);
        PreferenceHelper.putInt("cloud_face_status", enable ? FACE_STATUS_ENABLE : FACE_STATUS_DISABLE);
        // A running task is cancelled rather than left alone: a cancelled AsyncTask skips
        // onPostExecute, so its older result never overwrites the new choice, and onCancelled
        // starts a fresh sync.
        if (isRequesting()) {
            mSyncFaceStatusTask.cancel(true);
        } else {
            syncFaceStatus();
        }
    }

    /**
     * Writes READY locally only; neither the pending flag nor the server is touched.
     */
    public synchronized void setFaceStatusReady() {
        PreferenceHelper.putInt("cloud_face_status", FACE_STATUS_READY);
    }

    public synchronized void syncFaceStatus() {
        syncFaceStatus(false);
    }

    /**
     * Result of the background step, written by the check methods on the worker thread and read in
     * onPostExecute.
     */
    private int mStatus;

    /**
     * Each guard returns silently without notifying listeners: feature not active on the client,
     * cloud sync not allowed, network not permitted, or a task already running.
     */
    private synchronized void syncFaceStatus(final boolean isSyncAgain) {
        final Context context = GalleryApp.sGetAndroidContext();
        if (!GalleryCloudUtils.isFaceAlbumFeatureActivatedInClientSide(context)) {
            return;
        }
        if (!GalleryCloudUtils.isGalleryCloudSyncable(context)) {
            return;
        }
        if (!GalleryPreferences.CTA.canConnectNetwork()) {
            return;
        }
        if (isRequesting()) {
            return;
        }
        // Captured before the task runs, so onPostExecute can detect a change into READY.
        final int oldStatus = getCloudFaceStatus();
        mSyncFaceStatusTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Account account = ExtraAccountManager.getXiaomiAccount(context);
                if (account == null) {
                    Log.d(TAG, "checkFaceStatus  account is null");
                    return false;
                }

                GalleryExtendedAuthToken extToken = CloudUtils.getExtToken(context, account);
                if (extToken == null) {
                    Log.d(TAG, "checkFaceStatus  token is null");
                    return false;
                }

                try {
                    return syncFaceStatus(context, account, extToken);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean synced) {
                synchronized (FaceStatusHelper.this) {
                    // On failure the stored status and pending flag stay as they were, so a
                    // pending switch is sent again on a later sync.
                    if (synced != null && synced.booleanValue()) {
                        PreferenceHelper.putBoolean("face_feature_switch_pending", false);
                        PreferenceHelper.putInt("cloud_face_status", mStatus);
                    }
                    mSyncFaceStatusTask = null;
                    // Listeners receive mStatus even when the sync failed, so they see whatever
                    // the background step last wrote, for example the stored status restored when
                    // pushing the switch failed.
                    notifyStatus(mStatus);
                    // Example: stored status 2 (ENABLE) and a progress reply of "ready" give
                    // mStatus 4, so a full gallery sync is requested; going from 4 to 4 requests
                    // nothing.
                    if (oldStatus != FACE_STATUS_READY && mStatus == FACE_STATUS_READY) {
                        SyncUtil.requestSync(GalleryApp.sGetAndroidContext());
                    }
                }
            }

            @Override
            protected void onCancelled() {
                synchronized (FaceStatusHelper.this) {
                    mSyncFaceStatusTask = null;
                    // Passing true suppresses a second onStart for the same request; the guards
                    // still apply, so the restart can return without starting a task.
                    syncFaceStatus(true);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (!isSyncAgain) {
            notifyStart();
        }
    }

    /**
     * get() waits only for doInBackground; the preference writes and listener calls in
     * onPostExecute run afterwards on the main thread. If the task is cancelled while waiting, get
     * throws and the exception is only printed.
     */
    public void syncFaceStatusAndWait() {
        syncFaceStatus();
        AsyncTask<Void, Void, Boolean> syncFaceStatusTask = this.mSyncFaceStatusTask;
        if (syncFaceStatusTask != null) {
            try {
                syncFaceStatusTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkFaceSwitchFromNet(Context context, Account account, GalleryExtendedAuthToken token) throws Exception {
        final int COUNT = 0;
        JSONObject result = CloudUtils.getFromXiaomi(FaceStatusUrls.URL_FACE_STATUS, null, account, token, COUNT, false);
        int errorCode = CheckResult.parseErrorCode(result);
        if (errorCode != 0) {
            Log.e(TAG, "checkFaceSwitchFromNet failed, result: " + result);
            return false;
        } else {
            // getJSONObject and getString throw JSONException when a key is absent; doInBackground
            // catches that and reports failure.
            JSONObject jsonObject = result.getJSONObject("data");
            String status = jsonObject.getString("status");
            if (JSON_TAG_ENABLE.equals(status)) {
                mStatus = FACE_STATUS_ENABLE;
            } else if (JSON_TAG_WAIT.equals(status)) {
                mStatus = FACE_STATUS_WAIT;
                String urlForWaiting = jsonObject.getString(JSON_TAG_REDIRECT_URL);
                PreferenceHelper.putString("face_url_for_waiting", urlForWaiting);
            } else {
                mStatus = FACE_STATUS_DISABLE;
            }
            return true;
        }
    }


    private boolean checkFaceProgressFromNet(Context context, Account account, GalleryExtendedAuthToken token) throws Exception {
        final int COUNT = 0;
        JSONObject result = CloudUtils.getFromXiaomi(FaceStatusUrls.URL_FACE_PROGRESS, null, account, token, COUNT, false);
        int errorCode = CheckResult.parseErrorCode(result);
        if (errorCode != 0) {
            Log.e(TAG, "checkFaceProgressFromNet failed, result: " + result);
            return false;
        } else {
            JSONObject data = result.getJSONObject("data");
            String status = data.getString("status");
            if (JSON_FACE_STATUS_READY.equals(status)) {
                mStatus = FACE_STATUS_READY;
            } else {
                // optString yields an empty string when the key is absent, which selects PREPARING
                // instead of QUEUING.
                String urlForQueuing = data.optString(JSON_TAG_REDIRECT_URL);
                if (TextUtils.isEmpty(urlForQueuing)) {
                    mStatus = FACE_STATUS_PREPARING;
                } else {
                    PreferenceHelper.putString("face_url_for_queuing", urlForQueuing);
                    mStatus = FACE_STATUS_QUEUING;
                }
            }
            return true;
        }
    }

    /**
     * Order of the steps: read the server switch, push a pending local choice, then query progress
     * only when the switch ended up open. Any false return leaves the stored preferences
     * unchanged.
     */
    private boolean syncFaceStatus(Context context, Account account, GalleryExtendedAuthToken token) throws Exception {
        if (!checkFaceSwitchFromNet(context, account, token)) {
            return false;
        } else {
            if (mStatus == FACE_STATUS_WAIT) {
                // A pending switch keeps its flag and stored value, so it is sent on a later sync.
                return !getFaceFeaturePending();
            }
            if (syncFaceFeatureSwitchToServerIfNeeded(account, token)) {
                // A disabled switch has no progress to query, so the status from the switch step
                // is final.
                if (mStatus == FACE_STATUS_NOT_INIT || mStatus == FACE_STATUS_DISABLE) {
                    return true;
                }
                return checkFaceProgressFromNet(context, account, token);
            } else {
                // The stored local choice stands in for the result, so listeners are told the
                // user's setting even though it did not reach the server.
                mStatus = getCloudFaceStatus();
                return false;
            }
        }
    }

    /**
     * A non-null Handler gets the callback posted to run later on its thread; a null one runs it
     * synchronously while the map lock, and from onPostExecute also this object's lock, is held.
     */
    private void notifyStatus(final int status) {
        synchronized (FaceStatusHelper.this.mListenerHandlerMap) {
            for (final Map.Entry<CheckFaceStatusListener, Handler> entry : mListenerHandlerMap.entrySet()) {
                final CheckFaceStatusListener listener = entry.getKey();
                Handler handler = entry.getValue();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(status);
                        }
                    });
                } else {
                    listener.onFinish(status);
                }
            }
        }
    }

    /**
     * Same dispatch as notifyStatus, calling onStart.
     */
    private void notifyStart() {
        synchronized (FaceStatusHelper.this.mListenerHandlerMap) {
            for (final Map.Entry<CheckFaceStatusListener, Handler> entry : mListenerHandlerMap.entrySet()) {
                final CheckFaceStatusListener listener = entry.getKey();
                Handler handler = entry.getValue();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart();
                        }
                    });
                } else {
                    listener.onStart();
                }
            }
        }
    }

    /**
     * Reads the stored preference, not mStatus: codes 2, 3, 4 and 6 count as open, while 0, 1 and
     * 5 do not.
     */
    public static boolean isServerFaceSwitchOpen() {
        int status = FaceStatusHelper.sInstance.getCloudFaceStatus();
        return status == FACE_STATUS_ENABLE || status == FACE_STATUS_PREPARING || status == FACE_STATUS_QUEUING || status == FACE_STATUS_READY;
    }


    /**
     * Returns true without any request when nothing is pending. Otherwise the enable flag comes
     * from the stored choice: setFaceStatus(true) stores 2, so "enable=true" is posted. Exceptions
     * are caught here, and any error code, exception or unknown reply status gives false.
     */
    private boolean syncFaceFeatureSwitchToServerIfNeeded(Account account, GalleryExtendedAuthToken token) {
        if (!getFaceFeaturePending()) {
            return true;
        }
        final boolean enable = isServerFaceSwitchOpen();
        final int COUNT = 0;
        try {
            String url = FaceStatusUrls.URL_FACE_FEATURE_SWITCH;
            ArrayList<NameValuePair> params = Lists.newArrayList();
            params.add(new BasicNameValuePair("enable", String.valueOf(enable)));
            JSONObject response = CloudUtils.postToXiaomi(url, params, null, account, token, COUNT, false);
            int errorCode = CheckResult.parseErrorCode(response);
            if (errorCode != 0) {
                Log.e(TAG, "set face status failed, result: " + response);
            } else {
                JSONObject data = response.getJSONObject("data");
                if (data != null) {
                    String status = data.getString("status");
                    if (JSON_TAG_ENABLE.equals(status)) {
                        this.mStatus = FACE_STATUS_ENABLE;
                        return true;
                    } else if (JSON_FACE_STATUS_DISABLE.equals(status)) {
                        this.mStatus = FACE_STATUS_DISABLE;
                        return true;
                    } else {
                        Log.e(TAG, "invalid status: " + status);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both URL getters return an empty string until the corresponding server reply has stored one.
     */
    public String getUrlForWaiting() {
        return PreferenceHelper.getString("face_url_for_waiting", "");
    }

    public String getUrlForQueuing() {
        return PreferenceHelper.getString("face_url_for_queuing", "");
    }

    public int getCloudFaceStatus() {
        return PreferenceHelper.getInt("cloud_face_status", FACE_STATUS_NOT_INIT);
    }

    public boolean getFaceFeaturePending() {
        return PreferenceHelper.getBoolean("face_feature_switch_pending", false);
    }

    public boolean isFirstSyncFinished() {
        return Preference.sIsFirstSynced();
    }
}
