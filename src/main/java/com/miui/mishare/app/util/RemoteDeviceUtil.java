/*
 * Classifies a discovered remote device from values in its extras bundle. isPc checks two flags,
 * while getDeviceType maps the numeric "mc" code through a chain of ranges to a type number. When
 * no range matches, it falls back to the MiShareDevice model predicates and finally to 1.
 */
package com.miui.mishare.app.util;

import android.os.BaseBundle;

import com.miui.mishare.RemoteDevice;
import com.miui.mishare.app.model2.MiShareDevice;

public class RemoteDeviceUtil {

    /**
     * A null device or missing extras gives false; otherwise "sgnt" equal to 2 or a true "is_pc"
     * flag marks the device as a PC.
     */
    public static boolean isPc(RemoteDevice remoteDevice) {
        if (remoteDevice == null) {
            return false;
        }
        BaseBundle bundle = remoteDevice.getExtras();
        return bundle != null
            && (bundle.getInt("sgnt") == 2 || bundle.getBoolean("is_pc"));
    }

    /**
     * Requires a device whose remoteDevice and extras are non-null. Ranges are tested top to
     * bottom, and the first match decides the result.
     */
    public static int getDeviceType(MiShareDevice miShareDevice) {
        RemoteDevice remoteDevice = miShareDevice.remoteDevice;
        // A missing "mc" key reads as 0, which lies in no range below, so such a device is
        // classified only by the model predicates.
        int machineCode = remoteDevice.getExtras().getInt("mc");

        if (machineCode >= 20 && machineCode <= 29) {
            return 2;
        }

        if (machineCode >= 10 && machineCode <= 19) {
            // Within 10 to 19, only 11 is singled out: 11 gives 4, while 12 gives 3.
            if (machineCode == 11) {
                return 4;
            } else {
                return 3;
            }
        }

        if (machineCode >= 50 && machineCode <= 59) {
            return 6;
        }

        if (machineCode >= 41 && machineCode <= 45) {
            return 7;
        }

        if (machineCode >= 80 && machineCode <= 89) {
            return 8;
        }

        if (machineCode >= 60 && machineCode <= 69) {
            return 9;
        }

        // Negative codes are valid too: -80 gives 10, -90 gives 11, and -96 gives 12.
        if (machineCode >= -86 && machineCode <= -77) {
            return 10;
        }

        if (machineCode >= -96 && machineCode <= -87) {
            if (machineCode == -96) {
                return 12;
            } else {
                return 11;
            }
        }

        if (machineCode >= 90 && machineCode <= 95) {
            return 13;
        }

        if (machineCode >= 70 && machineCode <= 75) {
            return 14;
        }

        if (machineCode >= 100 && machineCode <= 109) {
            return 15;
        }

        if (machineCode >= 110 && machineCode <= 119) {
            return 16;
        }

        if (machineCode >= 120 && machineCode <= 129) {
            return 17;
        }

        if (machineCode >= 140 && machineCode <= 149) {
            return 25;
        }

        if (machineCode == 32) {
            return 5;
        }

        // The model predicates are reached only when no numeric code matched, so a device with
        // code 25 reports 2 even if one of these predicates would also hold.
        if (miShareDevice.isIPhone()) {
            return 18;
        }

        if (miShareDevice.isIPad()) {
            return 19;
        }

        if (miShareDevice.isIMac()) {
            return 20;
        }

        if (miShareDevice.isMacBook()) {
            return 21;
        }

        if (miShareDevice.isMacMini()) {
            return 22;
        }

        if (miShareDevice.isMacPro()) {
            return 23;
        }

        if (miShareDevice.isMacStudio()) {
            return 24;
        }

        return 1;
    }
}
