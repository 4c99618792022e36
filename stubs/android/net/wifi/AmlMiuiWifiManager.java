package android.net.wifi;

/**
 * Stand-in for the client manager of the vendor's auxiliary Wi-Fi service (vendor framework, which can't be had):
 * the registry builds it around the service's binder interface; no caller calls a member of it.
 */
public class AmlMiuiWifiManager {
    private final IAmlMiuiWifiManager mService;

    public AmlMiuiWifiManager(IAmlMiuiWifiManager service) {
        mService = service;
    }
}
