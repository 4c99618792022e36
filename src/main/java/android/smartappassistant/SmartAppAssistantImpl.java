/*
 * Forwards app events and resource-leak reports from a caller's Context to the
 * SmartAppAssistantManager system service. Both overloads look up the manager again on each call
 * and skip the notification when the lookup returns null. Any Exception is logged rather than
 * propagated, so a failure reaches the caller only as a log line.
 */
package android.smartappassistant;

import android.content.Context;
import android.os.SystemClock;
import android.util.Slog;

public class SmartAppAssistantImpl implements SmartAppAssistantStub {
    private static final String TAG = "SmartAppAssistantImpl";
    /**
     * Notify smart app assistant server for app information.
     */
    public void notifySmartAppAssistant(Context context, int expType, String pkgName, int pid) {
        try {
            SmartAppAssistantManager smartAppAssistantManager =
                    context.getSystemService(SmartAppAssistantManager.class);
            // A null manager means this context has no such service, and the notification is
            // dropped without any log.
            if (smartAppAssistantManager != null) {
                smartAppAssistantManager.notifySmartAppAssistant(expType, pkgName, pid);
            }
        } catch (Exception e) {
            Slog.e(TAG, "fail to notify SmartAppAssistant"+e);
        }
    }

    /**
     * Notify leak info to smart app assistant server for app information.
     */
    public void notifySmartAppAssistant(Context context, String faultType,
                                        String pkgName, long usedResources,
                                        long resourceThresholds) {
        try {
            SmartAppAssistantManager smartAppAssistantManager =
                    context.getSystemService(SmartAppAssistantManager.class);
            // Uses the same lookup and null handling as the first overload and differs only in
            // calling the leak-info method with the usage and threshold values.
            if (smartAppAssistantManager != null) {
                smartAppAssistantManager.notifySmartAppAssistantLeakInfo(faultType, pkgName,
                                                    usedResources, resourceThresholds);
            }
        } catch (Exception e) {
            Slog.e(TAG, "fail to notify SmartAppAssistant"+e);
        }
    }

    /**
     * Logs how long an operation took since startTime.
     */
    private void checkSlow(long startTime, long threshold, String where) {
        long took = SystemClock.uptimeMillis() - startTime;
        Slog.i("SmartAppAssistantImpl", "Slow operation: " + where + " took "
                + took + "ms.");
    }
}
