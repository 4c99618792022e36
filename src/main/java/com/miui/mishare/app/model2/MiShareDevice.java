package com.miui.mishare.app.model2;

import android.net.Uri;

import com.miui.mishare.RemoteDevice;

import java.util.List;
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

    /** A fresh id for a send task; tasks to devices of the same account are told apart by their prefix. */
    public static String generateTaskId(boolean isGlobal) {
        return (isGlobal ? "global_" : "task_") + UUID.randomUUID();
    }
}
