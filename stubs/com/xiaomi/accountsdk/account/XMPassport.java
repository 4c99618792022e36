package com.xiaomi.accountsdk.account;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the account SDK's client of the sign-in server (sign-in is not rebuilt): reporting a
 * successful login records the report; the server takes it when it carries a service token and a
 * device id. uploadedLogins() holds what was taken, for tests.
 */
public class XMPassport {
    private static final List<String> sUploadedLogins = Collections.synchronizedList(new ArrayList<>());

    public static boolean uploadLoginSucceed(String userId, String serviceToken, String deviceId, String userSpaceId,
            String sid, boolean notify, String lastDeviceId, int deviceIdSource, boolean isDeviceInfoSupported) {
        if (TextUtils.isEmpty(serviceToken) || TextUtils.isEmpty(deviceId)) {
            return false;
        }
        sUploadedLogins.add(userId + "|" + sid + "|" + deviceId + "|" + deviceIdSource);
        return true;
    }

    public static List<String> uploadedLogins() {
        return new ArrayList<>(sUploadedLogins);
    }
}
