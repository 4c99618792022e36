package com.xiaomi.accountsdk.hasheddeviceidlib;

/**
 * Where the hashed device id came from; value is what the SDK stores and reports (the system
 * account app reports its own sources by these values too). 0 is no source.
 */
public enum DeviceIdSource {
    OLD_SDK_GENERATE_DEVICE_ID(1),
    SYSTEM_ACCOUNT_FROM_OLD_VERSION(2),
    SYSTEM_ACCOUNT_FROM_IOT_ID(3),
    SYSTEM_ACCOUNT_FROM_LOCAL_OAID(4),
    SYSTEM_ACCOUNT_FROM_FIND_DEVICE(5),
    SDK_LOCAL_FROM_TELEPHONY_SERVICE(6),
    SDK_LOCAL_FROM_OAID(7),
    SDK_LOCAL_FROM_ANDROID_ID(8),
    SDK_LOCAL_FROM_RANDOM(9);

    public final int value;

    DeviceIdSource(int value) {
        this.value = value;
    }

    /** The source with this value, null for none. */
    public static DeviceIdSource fromValue(int value) {
        for (DeviceIdSource source : values()) {
            if (source.value == value) {
                return source;
            }
        }
        return null;
    }
}
