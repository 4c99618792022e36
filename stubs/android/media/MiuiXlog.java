package android.media;

import android.util.Log;

/**
 * Stand-in for the vendor framework's audio quality reporter (vendor framework; its daily-use log service can't be
 * had): a report goes to the log.
 */
public class MiuiXlog {
    private static final String TAG = "MiuiXlog";

    public int miuiXlogSend(String appInfo) {
        Log.i(TAG, appInfo);
        return 0;
    }
}
