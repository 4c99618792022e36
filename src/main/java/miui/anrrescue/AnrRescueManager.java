/*
 * Client-side singleton for the anrrescue system service that lets only allow-listed packages
 * record an ANR. getInstance looks the service up under the class lock on first use. If the lookup
 * fails, it logs and returns null, then tries again on the next call. recordApplicationAnr rejects
 * null or unlisted package names before any binder call and reports a RemoteException as false.
 */
package miui.anrrescue;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Slog;

import java.util.HashSet;
import java.util.Set;

public class AnrRescueManager {
    private static final String TAG = "AnrRescueManager";

    public static final String SERVICE_NAME = "anrrescue";

    public static final int SYSTEM_UID = 1000;

    private static AnrRescueManager sInstance;

    /**
     * Only the system UI package is listed, and matching is exact string equality.
     */
    private static final Set<String> APP_WHITE_LIST = new HashSet<String>() {
        {
            add("com.android.systemui");
        }
    };

    private final IAnrRescueManager mService;

    private AnrRescueManager(IAnrRescueManager service) {
        Slog.d(TAG, "init");
        mService = service;
    }

    public static AnrRescueManager getInstance() {
        synchronized ((AnrRescueManager.class)) {
            if (sInstance == null) {
                try {
                    sInstance = new AnrRescueManager(IAnrRescueManager.Stub.asInterface(
                                ServiceManager.getServiceOrThrow(SERVICE_NAME)));
                } catch (ServiceManager.ServiceNotFoundException e) {
                    Slog.wtf(TAG, "getInstance error!" + e.toString());
                }
            }
            return sInstance;
        }
    }

    private boolean checkAppPermission(String pkgName) {
        if (pkgName == null) {
            return false;
        }
        if (APP_WHITE_LIST.contains(pkgName)) {
            return true;
        }
        return false;
    }

    public boolean recordApplicationAnr(String pkgName) {
        if (!checkAppPermission(pkgName)) {
            Slog.wtf(TAG, "checkAppPermission is fail");
            return false;
        }
        try {
            mService.recordApplicationAnr(pkgName);
        } catch (RemoteException e) {
            // The exception is dropped; the caller sees only false.
            return false;
        }

        return true;
    }
}
