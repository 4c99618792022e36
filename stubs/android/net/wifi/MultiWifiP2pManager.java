package android.net.wifi;

/**
 * Stand-in for the client manager of the vendor's multi-group Wi-Fi Direct service (vendor framework, which can't be had):
 * the registry builds it around the service's binder interface; no caller calls a member of it.
 */
public class MultiWifiP2pManager {
    private final IMultiWifiP2pManager mService;

    public MultiWifiP2pManager(IMultiWifiP2pManager service) {
        mService = service;
    }
}
