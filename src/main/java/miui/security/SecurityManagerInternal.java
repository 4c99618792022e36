/*
 * Declares abstract operations only, with no fields or method bodies, so every result, threading
 * rule and null handling comes from the implementing subclass. The methods fall into record calls
 * that return nothing, checks that return a boolean, and per-user settings keyed by package name
 * and userId. Several calls take a callerType and calleeType pair alongside caller and callee
 * package names, so callers supply both sides of a start or broadcast.
 */
package miui.security;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public abstract class SecurityManagerInternal {

    public abstract void handleIsolateAppMountState(String packageName, int uid, int mountState);

    public abstract boolean isAppLockStartSkipPackage(String packageName);

    public abstract boolean isApplicationLockActivity(String className);

    public abstract void updateAdbNotificationShown(boolean shown);
    public abstract boolean calleeAliveMatchBlackRule(String callerPackageName, String calleePackageName,
            String calleeProcessName, String actionCallerProcessName, int callerType,
            int calleeType, boolean isAction);

    public abstract void recordAppBehaviorAsync(int behavior, String packageName, long count, String extra);

    public abstract void recordAppChainAsync(int behavior, String callerPackageName,
            String calleePackageName, String callerProcessName);

    /**
     * Same isStart flag form as recordDurationInfo, with the action code passed alongside the
     * caller and callee types.
     */
    public abstract void recordWakePathCall(String callerPackage, String calleePkg, int callerType,
            int calleeType, int action, boolean isStart);

    /**
     * The isStart flag selects between start and non-start calls for the same binder, pid and
     * package.
     */
    public abstract void recordDurationInfo(int type, IBinder iBinder, int pid, String packageName,
            boolean isStart);

    public abstract boolean isVirtualIdVisible(String packageName, String virtualId);

    /**
     * Paired with getAppDarkModeForUser, which takes the same package name and userId key.
     */
    public abstract void setAppDarkModeForUser(String packageName, boolean enabled, int userId);

    public abstract boolean getAppDarkModeForUser(String packageName, int userId);

    /**
     * Maps an int slot to a long value; the slot numbering is defined by the implementation.
     */
    public abstract long getThreshold(int slot);

    public abstract boolean isAppDisallowRunning(String pkg, int userId);

    public abstract boolean isGameBoosterActive(int userId);

    public abstract boolean isForceLaunchNewTask(String pkg, String calleePkg);

    public abstract boolean isAccessControlActive(int userId);

    public abstract boolean checkGameBoosterPayPassAsUser(String uri, Intent intent, int userId, String pkgname);

    public abstract boolean checkGameBoosterAntiMsgPassAsUser(String isAntimsg, Intent intent);

    public abstract boolean checkAccessControlPassAsUser(String pkg, Intent intent, int userId);

    public abstract boolean stickBroadcastAllow(String pkg);

    /**
     * Paired with getRemindAppCompatibilityDialogForUser on the same package and userId key.
     */
    public abstract void setRemindAppCompatibilityDialogForUser(String pkg, boolean visible, int userId);

    public abstract boolean getRemindAppCompatibilityDialogForUser(String pkg, int userId);

    public abstract boolean isVirtualDisplayActive(String method, int type, String pkgName, int uid, Intent intent);

    public abstract boolean ctlScreenAppsEnable(int enable, int type);

    public abstract void onDisplayDeviceEvent(String method, String pkgName, IBinder token, int type);

    public abstract boolean exemptByRestrictChain(String callerPkg, String calleePkg);

    public abstract void removeCalleeRestrictChain(String calleePkg);

    public abstract boolean checkAllowStartActivity(String callerPkg, String calleePkg, Intent intent, int taskId, int type);

    public abstract boolean checkBroadcastWakePath(Intent intent, String processName, ApplicationInfo info, ResolveInfo resInfo, int types);

    public abstract boolean isAllowedByWakePathRule(String callerPackage, String calleePkg, String callerProcess,
            String calleeProcess, int callerType, int calleeType, int action, int call);

    public abstract boolean isAllowedDeviceProvision();

    public abstract boolean isBlockActivity(Intent intent);
}
