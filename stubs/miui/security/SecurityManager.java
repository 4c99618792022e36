package miui.security;

import android.content.Context;

/**
 * Stand-in for the client manager of the vendor's security service (vendor framework, which can't
 * be had): the service registry builds it around the service's interface and the caller's context.
 * The service's settings policy is not here: every settings change is allowed, as the settings impl does
 * when the service is missing.
 */
public class SecurityManager {
    private final ISecurityManager mService;
    private final Context mContext;

    public SecurityManager(ISecurityManager service, Context context) {
        mService = service;
        mContext = context;
    }

    public boolean canMutateSettings(String callingPackage, String name) {
        return true;
    }
}
