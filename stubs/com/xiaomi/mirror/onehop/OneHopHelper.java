package com.xiaomi.mirror.onehop;

import android.content.Context;

import com.miui.mishare.tapshare.NfcTouchManager;

/**
 * Stand-in for the cross-device SDK's one-hop helper (a phone tapped on a PC or tablet asks the app in front for
 * files to send). It listens to the same one-hop broadcast as the bundled share library's NfcTouchManager, through
 * which it registers.
 */
public class OneHopHelper {
    private static final OneHopHelper sInstance = new OneHopHelper();

    /** Answers a one-hop tap: true when the app sends files to the tapped device. */
    public interface OneHopShareCallback {
        boolean onOneHopShare(int deviceType, String btMac, int oneHopVersion);
    }

    public static OneHopHelper getInstance() {
        return sInstance;
    }

    public void registerOneHopShareReceiver(Context context, OneHopShareCallback callback) {
        NfcTouchManager.getInstance().registerOneHopShareReceiver(context, callback::onOneHopShare);
    }
}
