/*
 * Fetches this package's navigation bar immersive rules from a system service and caches them: an
 * enable flag, a version-code cutoff and a comma-separated activity rule string. isNBIEnable and
 * getActivityRuleInfo both call init first, and init returns at once once the service is bound, so
 * the rules are read once per instance. Enable is turned off when the app's version code is at or
 * below the cutoff or, with no cutoff, when the app's manifest property explicitly forbids system
 * override. getActivityRuleInfo turns the cached rule strings into rule-type and color maps.
 */
package com.android.internal.policy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Slog;

import com.miui.nbi.IMiuiNBI;
import com.miui.nbi.MiuiNBIManagerStub;

import java.util.HashMap;
import java.util.Map;

public class MiuiNBIManagerImpl implements MiuiNBIManagerStub {
    private static final String TAG = "MiuiNBIManagerImpl";
    private IMiuiNBI mRemote;
    /**
     * Maps activity name to a raw rule value such as "0", "2", "1" or "1:<color>", filled by
     * parseActivityRules.
     */
    private Map<String, String> mActivityRules = new HashMap<>();
    private boolean mIsNBIEnable;
    private boolean mIsActivityEnable;
    /**
     * -1 means no cutoff; only a positive parsed value turns on the version check.
     */
    private long mDisableVersionCode = -1;
    private static final String PROPERTY_NAV_IMMERSIVE_ALLOW_SYSTEM_OVERRIDE =
            "android.window.PROPERTY_NAV_IMMERSIVE_ALLOW_SYSTEM_OVERRIDE";

    public void init(Context context) {
        if (context == null) {
            Slog.d(TAG, "init fail,because context is null");
            return;
        }
        // mRemote is set before the rules are read, so after a failed read or an empty package
        // name, later calls return here without retrying.
        if (mRemote != null) {
            Slog.d(TAG, "mRemote has create");
            return;
        }

        mRemote = IMiuiNBI.Stub.asInterface(ServiceManager
                .getService("miui_navigation_bar_immersive"));
        if (mRemote == null) {
            Slog.d(TAG, "get remote services fail");
            return;
        }

        String pkgName = context.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            Slog.d(TAG, "init fail,because package name is empty");
            return;
        }

        try {
            Bundle config = mRemote.getSystemNBIRules(pkgName);
            if (config != null) {
                // Defaults to false when the key is missing, and stays false when the bundle
                // itself is null, so NBI is off unless the service enables it.
                mIsNBIEnable = config.getBoolean("enable", false);

                String versionCodeStr = config.getString("versionCode", "");
                if (!TextUtils.isEmpty(versionCodeStr)) {
                    try {
                        // A value that is not a number is logged and leaves the cutoff at -1,
                        // which selects the manifest-property path below.
                        mDisableVersionCode = Long.parseLong(versionCodeStr);
                    } catch (NumberFormatException e) {
                        Slog.e(TAG, "Failed to parse version code: " + versionCodeStr);
                    }
                }

                String activityRuleStr = config.getString("activityRule", "");
                if (!TextUtils.isEmpty(activityRuleStr)) {
                    parseActivityRules(activityRuleStr);
                }
                // For example, with cutoff 300, app version 300 or lower disables NBI while 301
                // keeps the service's value. The manifest property is checked only when no
                // positive cutoff is set.
                if (mDisableVersionCode > 0) {
                    long versionCode = getVersionCode(context);
                    if (versionCode <= mDisableVersionCode) {
                        Slog.i(TAG, "NBI disabled for version " + versionCode);
                        mIsNBIEnable = false;
                    }
                } else {
                    Boolean isAllowSystem = allowSystemOverride(context);
                    // Only an explicit false disables NBI; true, a non-boolean property, or null
                    // keeps the service's value.
                    if (Boolean.FALSE.equals(isAllowSystem)) {
                        mIsNBIEnable = false;
                        Slog.i(TAG, "NBI disabled for app declaration");
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("ActivityRules{");
            if (!mActivityRules.isEmpty()) {
                mActivityRules.forEach((k, v) -> {
                    sb.append(k).append("=").append(v).append(", ");
                });
            }
            sb.append("}}");
            Slog.d(TAG, "init success,pkgName=" + pkgName
                    + " mIsNBIEnable=" + mIsNBIEnable
                    + " mActivityRules=" + sb);
        } catch (RemoteException e) {
            Slog.e(TAG, "Failed to get NBI rules", e);
        }
    }

    /**
     * Parses comma-separated "name:rule" items. For example, "A:1:-16777216,B:2" stores A as
     * "1:-16777216" and B as "2". Items with fewer than two parts are skipped, a repeated name
     * keeps its last value, and names are trimmed but rule values are not.
     */
    private void parseActivityRules(String activityRuleStr) {
        if (TextUtils.isEmpty(activityRuleStr)) {
            return;
        }

        try {
            String[] activities = activityRuleStr.split(",");
            for (String activity : activities) {
                if (TextUtils.isEmpty(activity)) {
                    continue;
                }
                // 分割每个项目
                String[] parts = activity.split(":");
                if (parts.length >= 2) {
                    String activityName = parts[0].trim();
                    String ruleValue;
                    // 对于规则1，确保包含完整的颜色信息
                    if ("1".equals(parts[1]) && parts.length >= 3) {
                        ruleValue = parts[1] + ":" + parts[2];  // 重新组合 "1:颜色"
                    } else {
                        ruleValue = parts[1];
                    }
                    mActivityRules.put(activityName, ruleValue);
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "Failed to parse activity rules: " + activityRuleStr, e);
        }
    }

    public static long getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns 0 when the package is not found, and with a positive cutoff 0 counts as at or
        // below it, which disables NBI.
        long versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Slog.e(TAG, "Failed to get package info", e);
        }
        return versionCode;
    }

    @Override
    public boolean isNBIEnable(Context context) {
        // Each call runs init, which does nothing after the service has been bound once.
        init(context);
        return mIsNBIEnable;
    }

    public long getDisableVersionCode() {
        return mDisableVersionCode;
    }

    @Override
    public ActivityRuleInfo getActivityRuleInfo(Context context) {
        init(context);
        Map<String, Integer> ruleTypeMap = new HashMap<>();
        Map<String, Integer> colorMap = new HashMap<>();

        // With NBI disabled both maps come back empty, even if activity rules were parsed.
        if (!mIsNBIEnable) {
            return new ActivityRuleInfo(ruleTypeMap, colorMap);
        }

        mActivityRules.forEach((activityName, ruleValue) -> {
            if (ruleValue == null) {
                return;
            }

            // Rule 1 gives the activity type 1. When a color follows, it is parsed as a decimal
            // int: "1:-16777216" puts -16777216 in colorMap, while "1:red" logs an error and
            // stores no color.
            if (ruleValue.equals("1") || ruleValue.startsWith("1:")) {
                ruleTypeMap.put(activityName, 1);
                String[] parts = ruleValue.split(":");
                if (parts.length >= 2 && !TextUtils.isEmpty(parts[1])) {
                    try {
                        colorMap.put(activityName, Integer.parseInt(parts[1]));
                    } catch (NumberFormatException e) {
                        Slog.e(TAG, "colorMap put error");
                    }
                }
            } else if ("2".equals(ruleValue)) {
                // Types 2 and 0 carry no color; any other value, such as "3" or "2 " with a
                // trailing space, is left out of both maps.
                ruleTypeMap.put(activityName, 2);
            } else if ("0".equals(ruleValue)) {
                ruleTypeMap.put(activityName, 0);
            }
        });

        return new ActivityRuleInfo(ruleTypeMap, colorMap);
    }

    /**
     * Returns true for an empty package name, the declared value for a boolean property, and null
     * when the property is absent or not boolean, or the lookup throws. The caller treats null
     * like true.
     */
    private Boolean allowSystemOverride(Context context) {
        try {
            String pkgName = context.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                return true;
            }
            PackageManager.Property property = context.getPackageManager()
                    .getProperty(PROPERTY_NAV_IMMERSIVE_ALLOW_SYSTEM_OVERRIDE, pkgName);
            if (property.isBoolean()) {
                return property.getBoolean();
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
        }
        return null;
    }
}
