/*
 * Fetches an integer VK usage state from a system service once and caches it. initialize sets the
 * flag first, so a disabled property, a missing service or a RemoteException all leave mUseState
 * at 0 and are never retried. checkVkState runs that one-time initialization lazily, and both
 * methods synchronize on the instance.
 */
package com.xiaomi.vkmode;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

public class MiuiForceVkHelperStubImpl extends MiuiForceVkHelperStub {
    private static final String TAG = "MiuiForceVkHelperImpl";
    private boolean mInitialized = false;
    private int mUseState = 0;

    @Override
    public synchronized void initialize() {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        // An unset property counts as enabled.
        boolean enabled = SystemProperties.getBoolean("persist.sys.vk_mode_enabled", true);
        if (!enabled) {
            return;
        }

        try {
            IMiuiForceVkService service =
                    IMiuiForceVkService.Stub.asInterface(
                            ServiceManager.getService("MiuiForceVkService"));
            if (service != null) {
                mUseState = service.shouldUseVk();
            }
        } catch (RemoteException exception) {
            Log.w(TAG, "Exception happened when request vk.", exception);
        }
    }

    public synchronized int checkVkState() {
        if (!mInitialized) {
            initialize();
        }
        return mUseState;
    }
}
