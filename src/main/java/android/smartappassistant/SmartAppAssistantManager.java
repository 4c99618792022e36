/*
 * Wraps the ISmartAppAssistant binder given at construction and passes each notification straight
 * to it. Any Exception from the call, including a remote failure, is caught and logged under TAG,
 * so callers never wait on or handle an error.
 */
package android.smartappassistant;

import android.util.Slog;

public class SmartAppAssistantManager {

    public static final String SERVICE_NAME = "smart_app_assistant";

    private static String TAG = "SmartAppAssistantManager";

    private ISmartAppAssistant mService;

    /**
     * The binder is stored as given; if it is null, each call fails inside its try block and is
     * only logged.
     */
    public SmartAppAssistantManager(ISmartAppAssistant binder) {
        mService = binder;
    }

    public void notifySmartAppAssistant(int expType, String pkgName, int pid) {
        try {
            mService.notifySmartAppAssistant(expType, pkgName, pid);
        } catch (Exception e) {
            Slog.e(TAG, "fail to notify SmartAppAssistant" + e);
        }
    }

    public void notifySmartAppAssistantLeakInfo(String faultType,
                                                String pkgName,
                                                long usedResources,
                                                long resourceThresholds) {
        try {
            mService.notifySmartAppAssistantLeakInfo(faultType, pkgName,
                        usedResources, resourceThresholds);
        } catch (Exception e) {
            Slog.e(TAG, "fail to notify SmartAppAssistant" + e);
        }
    }
}
