package com.payjoy.service;

/**
 * Stand-in for the client manager of the PayJoy device-financing access service (a carrier
 * addition to the vendor framework, which can't be had). The service is configured on financed
 * devices only; none is configured here, so the registry registers no such service.
 */
public class PayJoyAccessManager {
    private final IPayJoyAccessService mService;

    public PayJoyAccessManager(IPayJoyAccessService service) {
        mService = service;
    }

    public static boolean isConfigEnable() {
        return false;
    }
}
