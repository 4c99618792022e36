package com.miui.gallery.net.hardwareauth;

import android.content.Context;

/**
 * The device's hardware credential for the cloud services (the key that online requests such as the
 * online OCR are signed with). The hardware credential service of the device is not in this build, so no
 * device has the credential and the features that need it stay off.
 */
public class DeviceCredentialManager {

    private DeviceCredentialManager() {
    }

    /** Whether this device holds a hardware credential for the cloud services. */
    public static boolean getSupportCloudCredential(Context context) {
        return false;
    }
}
