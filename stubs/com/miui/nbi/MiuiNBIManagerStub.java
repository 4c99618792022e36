package com.miui.nbi;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the host framework's stub MiuiNBIManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MiuiNBIManagerStub {
    static MiuiNBIManagerStub getInstance() { return com.miui.base.MiuiStubRegistry.get(MiuiNBIManagerStub.class); }
    default ActivityRuleInfo getActivityRuleInfo(Context context) { return null; }
    default long getDisableVersionCode() { return 0; }
    default void init(Context context) {}
    default boolean isNBIEnable(Context context) { return false; }

    /** The navigation bar rules of an app's activities: rule type and bar colour by activity name. */
    class ActivityRuleInfo {
        private final Map<String, Integer> mRuleTypeMap;
        private final Map<String, Integer> mColorMap;

        public ActivityRuleInfo(Map<String, Integer> ruleTypeMap, Map<String, Integer> colorMap) {
            mRuleTypeMap = ruleTypeMap;
            mColorMap = colorMap;
        }

        public Map<String, Integer> getRuleTypeMap() {
            return mRuleTypeMap;
        }

        public Map<String, Integer> getColorMap() {
            return mColorMap;
        }
    }
}
