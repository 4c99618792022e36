package com.xiaomi.account.privacy_data.master;

/**
 * Stand-in for the privacy data SDK's kinds of device identifier.
 */
public enum PrivacyDataType {
    DEVICE_ID,
    OAID,
    ANDROID_ID
}
