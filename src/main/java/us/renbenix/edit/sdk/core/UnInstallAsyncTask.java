/*
 * Uninstalls all effects on a background thread and reports to an optional install callback.
 * onInstallStart fires before the work starts. onInstallFinish receives 0 on success and 1 on
 * failure. setCallback must be called before execute, or the start event is missed.
 */
package us.renbenix.edit.sdk.core;

import android.os.AsyncTask;

import us.renbenix.edit.sdk.core.resource.PGEditCoreRm;

public class UnInstallAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private IPGInstallCallback callback;

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onInstallStart();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        PGEditCoreRm c = PGEditCoreRm.getInstance();
        return c.uninstallEffects();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            if (callback != null) {
                callback.onInstallFinish(0);
            }
        } else {
            if (callback != null) {
                callback.onInstallFinish(1);
            }
        }
    }

    public void setCallback(IPGInstallCallback callback) {
        this.callback = callback;
    }
}
