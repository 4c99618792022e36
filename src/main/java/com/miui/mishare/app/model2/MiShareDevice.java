package com.miui.mishare.app.model2;

import android.net.Uri;

import com.miui.mishare.RemoteDevice;
import com.miui.mishare.app.util.RemoteDeviceUtil;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A device in the share view's list: the service's RemoteDevice, its send state (deviceStatus: 1 waits
 * for the app's files, 5 sending) and the task that sends to it.
 */
public class MiShareDevice {
    public final RemoteDevice remoteDevice;
    public final String deviceId;
    public boolean isGlobalDevice;
    public boolean isFromOneHop;
    public int deviceStatus;
    public List<Uri> files;
    public String taskId;

    public MiShareDevice(RemoteDevice remoteDevice) {
        this.remoteDevice = remoteDevice;
        this.deviceId = remoteDevice.getDeviceId();
        // The service marks devices of the same account ("global") and devices found by a tap (one hop).
        this.isGlobalDevice = remoteDevice.getExtras().getBoolean("is_global");
        this.isFromOneHop = remoteDevice.getExtras().getBoolean("one_hop");
        this.taskId = generateTaskId(isGlobalDevice);
    }

    /** A computer (the service marks it, see RemoteDeviceUtil.isPc). */
    public boolean isPC() {
        return RemoteDeviceUtil.isPc(remoteDevice);
    }

    /** An Android tablet, which the service marks as it marks a computer. */
    public boolean isAndroidPad() {
        return remoteDevice.getExtras().getBoolean("is_pad");
    }

    /** The device's model name as the service reports it ("" when it reports none). */
    public String getModelName() {
        String model = remoteDevice.getExtras().getString("model");
        return model == null ? "" : model;
    }

    private boolean modelStartsWith(String prefix) {
        return getModelName().toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }

    public boolean isIPhone() {
        return modelStartsWith("iPhone");
    }

    public boolean isIPad() {
        return modelStartsWith("iPad");
    }

    public boolean isIMac() {
        return modelStartsWith("iMac");
    }

    public boolean isMacBook() {
        return modelStartsWith("MacBook");
    }

    public boolean isMacMini() {
        return modelStartsWith("Mac mini");
    }

    public boolean isMacPro() {
        return modelStartsWith("Mac Pro");
    }

    public boolean isMacStudio() {
        return modelStartsWith("Mac Studio");
    }

    public boolean isAppleDevice() {
        return isIPhone() || isIPad() || isIMac() || isMacBook() || isMacMini() || isMacPro() || isMacStudio();
    }

    /** A fresh id for a send task; tasks to devices of the same account are told apart by their prefix. */
    public static String generateTaskId(boolean isGlobal) {
        return (isGlobal ? "global_" : "task_") + UUID.randomUUID();
    }
}
