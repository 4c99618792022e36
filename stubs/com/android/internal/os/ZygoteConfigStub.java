package com.android.internal.os;

import android.content.Context;
import java.util.List;

/**
 * Stand-in for the host framework's stub ZygoteConfigStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class ZygoteConfigStub {
    public static ZygoteConfigStub getInstance() { return com.miui.base.MiuiStubRegistry.get(ZygoteConfigStub.class); }
    public void addArguments(List<String> list, String packageName, int uid) {}
    public boolean checkSystemAppBlackList(String packageName) { return false; }
    public boolean checkThirdAppBlackList(String packageName) { return false; }
    public void clearLocalCmdList() {}
    public boolean getCmdEnable() { return false; }
    public String getLocalCmdList() { return null; }
    public void initialize(Context context) {}
    public boolean isCloudSystemApp(String packageName) { return false; }
    public boolean isMiuiShowDeprecatedAbiDialog(String packageName) { return false; }
    public boolean isMiuiShowDeprecatedSdkDialog(String packageName) { return false; }
    public void setCmdEnable(boolean enable) {}
    public void updateLocalCmdList(final String dataString) {}
}
