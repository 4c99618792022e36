package com.xiaomi.mirror.synergy;

import android.content.Context;
import android.net.Uri;

import com.miui.mishare.tapshare.NfcTouchManager;

import java.util.ArrayList;

/**
 * Stand-in for the cross-device SDK's synergy client. Sending files to a device found by one hop goes the way of
 * the bundled share library's NfcTouchManager (the mirror provider for version 0, the share service for 1).
 */
public class MiuiSynergySdk {
    private static final MiuiSynergySdk sInstance = new MiuiSynergySdk();

    public static MiuiSynergySdk getInstance() {
        return sInstance;
    }

    public int sendFileToDeviceByBtMac(Context context, String btMac, int deviceType, ArrayList<Uri> files,
            int oneHopVersion) {
        return NfcTouchManager.getInstance().sendFileToDeviceByBtMac(context, btMac, deviceType, files, oneHopVersion);
    }
}
