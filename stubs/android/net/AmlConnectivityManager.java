package android.net;

/**
 * Stand-in for the client manager of the vendor's auxiliary connectivity service (vendor framework, which can't be had): the service
 * registry builds it around the service's interface; no caller calls a member of it.
 */
public class AmlConnectivityManager {
    private final IAmlConnectivityManager mService;

    public AmlConnectivityManager(IAmlConnectivityManager service) {
        mService = service;
    }
}
