package android.net.wifi;

import android.content.Context;

/**
 * Stand-in for the client manager of the vendor's second-station (dual Wi-Fi) service (vendor framework, which can't be had):
 * the registry builds it around the service's binder interface; no caller calls a member of it.
 */
public class SlaveWifiManager {
    private final Context mContext;
    private final ISlaveWifiManager mService;

    public SlaveWifiManager(Context context, ISlaveWifiManager service) {
        mContext = context;
        mService = service;
    }
}
