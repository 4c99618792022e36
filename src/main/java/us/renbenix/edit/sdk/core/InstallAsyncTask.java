package us.renbenix.edit.sdk.core;

import android.os.AsyncTask;

import us.renbenix.edit.sdk.core.resource.EffectManager;

/**
 * Installs the bundled asset effects off the UI thread and reports the outcome to an optional
 * callback. It calls onInstallStart before the work begins. When the task finishes it passes 200
 * for success or 400 for failure.
 */
public class InstallAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private IPGInstallCallback callback;
    @Override
    protected Boolean doInBackground(Void... params) {
        System.out.println("doInBackground");
        // The returned boolean decides which status code onPostExecute reports.
        return EffectManager.getInstance().installAssetEffects();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean){
            if(null != callback) {
                callback.onInstallFinish(200);
            }
        }else{
            if(null != callback) {
                callback.onInstallFinish(400);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        System.out.println("onPreExecute");
        super.onPreExecute();
        // The callback must be set before execute(), or the start notification is missed.
        if(null != callback) {
            callback.onInstallStart();
        }
    }

    /**
     * Setting null silences both the start and finish notifications.
     */
    public void setCallback(IPGInstallCallback callback) {
        this.callback = callback;
    }
}
