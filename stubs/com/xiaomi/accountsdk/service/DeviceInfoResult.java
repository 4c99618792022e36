package com.xiaomi.accountsdk.service;

import android.os.Bundle;

/**
 * Stand-in for the account SDK's answer of the system account app's device-info call: an error
 * code and, on success, the device info.
 */
public class DeviceInfoResult {
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_NOT_SUPPORTED,
        ERROR_TIME_OUT,
        ERROR_APP_PERMISSION_FORBIDDEN,
        ERROR_EXECUTION_EXCEPTION
    }

    public final Bundle deviceInfo;
    public final ErrorCode errorCode;

    public DeviceInfoResult(Bundle deviceInfo, ErrorCode errorCode) {
        this.deviceInfo = deviceInfo;
        this.errorCode = errorCode;
    }
}
