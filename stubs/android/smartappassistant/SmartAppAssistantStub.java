package android.smartappassistant;

import android.content.Context;

/**
 * Stand-in for the host framework's stub SmartAppAssistantStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface SmartAppAssistantStub {
    default void notifySmartAppAssistant(Context context, String faultType, String pkgName, long usedResources, long resourceThresholds) {}
    default void notifySmartAppAssistant(Context context, int expType, String pkgName, int pid) {}
}
