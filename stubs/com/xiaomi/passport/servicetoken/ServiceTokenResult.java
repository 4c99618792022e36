package com.xiaomi.passport.servicetoken;

/**
 * Stand-in for the account SDK's service-token result (the SDK and the sign-in service are not on this
 * machine): the service id, the token (null when there is none) and the STS cookies that a web service
 * of that id takes.
 */
public class ServiceTokenResult {
    public final String sid;
    public final String serviceToken;
    public final String stsCookies;
    public final String userId;

    public ServiceTokenResult(String sid, String serviceToken, String userId) {
        this.sid = sid;
        this.serviceToken = serviceToken;
        this.userId = userId;
        this.stsCookies = serviceToken == null ? null : "serviceToken=" + serviceToken + "; userId=" + userId;
    }
}
