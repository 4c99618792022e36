package miui.security;

import android.content.Context;

/**
 * Stand-in for the client manager of the vendor's security service (vendor framework, which can't
 * be had): the service registry builds it around the service's interface and the caller's context;
 * no caller in the build calls a member of it.
 */
public class SecurityManager {
    private final ISecurityManager mService;
    private final Context mContext;

    public SecurityManager(ISecurityManager service, Context context) {
        mService = service;
        mContext = context;
    }
}
