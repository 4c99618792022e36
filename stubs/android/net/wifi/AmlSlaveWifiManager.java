package android.net.wifi;

/**
 * Stand-in for the client manager of the vendor's auxiliary second-station Wi-Fi service (vendor framework, which can't be had):
 * the registry builds it around the service's binder interface; no caller calls a member of it.
 */
public class AmlSlaveWifiManager {
    private final IAmlSlaveWifiManager mService;

    public AmlSlaveWifiManager(IAmlSlaveWifiManager service) {
        mService = service;
    }
}
