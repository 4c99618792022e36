/*
 * Tap-share data handler for a peer reached by NFC touch. It keeps the peer's device type,
 * Bluetooth MAC and one-hop version from construction and passes them with each send to the
 * NfcTouchManager singleton. Cancelling only logs and returns 0.
 */
package com.miui.mishare.tapshare;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NfcTouchDataHandler extends TapShareDataHandler {
    private static final String TAG = "NfcTouchDataHandler";
    public final String mBtMac;
    public final int mDeviceType;
    public final int mOneHopVersion;

    public NfcTouchDataHandler(Context context, int deviceType, String btMac, int oneHopVersion) {
        super(context);
        this.mDeviceType = deviceType;
        this.mBtMac = btMac;
        this.mOneHopVersion = oneHopVersion;
    }

    @Override // com.miui.mishare.tapshare.TapShareDataHandler
    public int sendByUris(List<Uri> list, TapShareSendBean tapShareSendBean) {
        Log.i(TAG, "call sendByUris by nfc touch!");
        if (list == null) {
            Log.e(TAG, "files is null, do nothing!");
            // A null list returns 4 without reaching the manager. An empty list is still
            // forwarded.
            return 4;
        }
        // The send bean is not used, and the manager's result is returned unchanged. The list is
        // copied into a new ArrayList, so the manager gets its own list rather than the caller's.
        return NfcTouchManager.getInstance().sendFileToDeviceByBtMac(this.mContext, this.mBtMac, this.mDeviceType, new ArrayList<>(list), this.mOneHopVersion);
    }

    @Override // com.miui.mishare.tapshare.TapShareDataHandler
    public int cancelSend(int errorCode, String errorMessage) {
        // Cancellation is not forwarded, and 0 is returned whatever the error code and message
        // are.
        Log.w(TAG, "nfc touch call cancelSend, do nothing!");
        return 0;
    }
}
