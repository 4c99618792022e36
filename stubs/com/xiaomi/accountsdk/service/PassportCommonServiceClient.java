package com.xiaomi.accountsdk.service;

import android.content.Context;

/**
 * Stand-in for the account SDK's client of the system account app's common service. There is no
 * system account app here: device info is not supported, and a call answers ERROR_NOT_SUPPORTED.
 */
public class PassportCommonServiceClient {
    public static boolean isDeviceInfoSupported(Context context) {
        return false;
    }

    public static DeviceInfoResult getDeviceInfoRpc(Context context, String caller, int flags, long timeoutMs,
            boolean hashed) {
        return new DeviceInfoResult(null, DeviceInfoResult.ErrorCode.ERROR_NOT_SUPPORTED);
    }
}
