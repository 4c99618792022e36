package android.net.wifi;

/**
 * Stand-in for the client manager of the vendor's Wi-Fi Direct service of the second station (vendor framework, which can't be had):
 * the registry builds it around the service's binder interface; no caller calls a member of it.
 */
public class SlaveWifiP2pManager {
    private final ISlaveWifiP2pManager mService;

    public SlaveWifiP2pManager(ISlaveWifiP2pManager service) {
        mService = service;
    }
}
