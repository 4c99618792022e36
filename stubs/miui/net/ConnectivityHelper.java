package miui.net;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the vendor SDK's connectivity helper (miui.net.ConnectivityHelper, in no served package): whether
 * the app's process has a connected network, and whether that network is unmetered, from the platform's
 * ConnectivityManager.
 */
public class ConnectivityHelper {
    private static ConnectivityHelper sInstance;

    private final ConnectivityManager mManager;

    private ConnectivityHelper(Context context) {
        mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized ConnectivityHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectivityHelper(ActivityThread.currentApplication());
        }
        return sInstance;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = mManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isUnmeteredNetworkConnected() {
        return isNetworkConnected() && !mManager.isActiveNetworkMetered();
    }
}
