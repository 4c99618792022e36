package miui.turbosched;

import android.content.Context;

/**
 * Stand-in for the host framework's stub TurboSchedMonitor (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class TurboSchedMonitor {
    public void initialize(Context context) {}
    public void onCoreAppActivityStart(String pkgName) {}
    public void onCoreAppActivityStop(String pkgName) {}
    public void releaseDynamicVipTaskIfNeeded() {}
    public void setDynamicVIPContextForGC(boolean isBoostContext) {}
    public void setDynamicVIPTask(int time) {}
}
