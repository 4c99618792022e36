/*
 * Holds the cloud enable flag and speed limits obtained from the binder service registered as
 * "MimotionModeService" in ServiceManager. The first getInstance call looks up the service, reads
 * its flag, registers a callback with this process's pid, and pushes the flag into
 * MimotionManagerStub. After that, the callback pushes each changed value and updates mEnabled.
 */
package com.xiaomi.mimotion;

import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.MimotionManagerStub;

public class MimotionCloudConfig {
    private static final String TAG = "MiMotionCloudConfig";
    private static MimotionCloudConfig sInstance = null;
    private boolean mEnabled = false;
    /**
     * Acts only when the value changes, so repeated notifications with the same flag do not call
     * setCloudEnable again.
     */
    private IMimotionModeCallback mCallback = new IMimotionModeCallback.Stub() {
        @Override // com.xiaomi.mimotion.IMimotionModeCallback
        public void onUpdateMimotionMode(boolean isEnabled) {
            if (MimotionCloudConfig.this.mEnabled != isEnabled) {
                MimotionManagerStub.getInstance().setCloudEnable(isEnabled);
                MimotionCloudConfig.this.mEnabled = isEnabled;
            }
        }
    };
    IMimotionModeService mMimotionModeService;

    private MimotionCloudConfig() {
        IBinder mimotionModeServiceBinder = ServiceManager.getService("MimotionModeService");
        this.mMimotionModeService = IMimotionModeService.Stub.asInterface(mimotionModeServiceBinder);
        // If the service is missing, mEnabled stays false and no callback is registered.
        if (this.mMimotionModeService == null) {
            return;
        }
        // If isMimotionEnabled throws, mEnabled stays false. If registration throws, the flag is
        // already read but setCloudEnable is skipped.
        try {
            this.mEnabled = this.mMimotionModeService.isMimotionEnabled();
            Log.i(TAG, "getCloudConfig enabled:" + this.mEnabled);
            this.mMimotionModeService.registerMimotionModeListener(this.mCallback, Process.myPid());
            MimotionManagerStub.getInstance().setCloudEnable(this.mEnabled);
        } catch (Exception e) {
            Log.e(TAG, "get CloudConfig failed");
        }
    }

    public static MimotionCloudConfig getInstance() {
        if (sInstance == null) {
            sInstance = new MimotionCloudConfig();
        }
        return sInstance;
    }

    public boolean isMimotionEnabled() {
        return this.mEnabled;
    }

    /**
     * Gives null when the service is absent or the remote call throws RemoteException.
     */
    public int[] getRefreshRateSpeedLimitsDp() {
        if (this.mMimotionModeService == null) {
            return null;
        }
        try {
            return this.mMimotionModeService.getRefreshRateSpeedLimitsDp();
        } catch (RemoteException e) {
            Log.e(TAG, "get RefreshRateSpeedLimitsDp failed");
            return null;
        }
    }
}
