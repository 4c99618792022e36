package android.location;

/**
 * Stand-in for the client manager of the vendor's location policy service (vendor framework, which can't be had): the service
 * registry builds it around the service's interface; no caller calls a member of it.
 */
public class LocationPolicyManager {
    private final ILocationPolicyManager mService;

    public LocationPolicyManager(ILocationPolicyManager service) {
        mService = service;
    }
}
