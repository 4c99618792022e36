package android.provider;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

/**
 * Stand-in for the host framework's stub SettingsStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class SettingsStub {
    public void getMiuiConfigurationForUser(ContentResolver cr, Configuration outConfig, int userHandle) {}
    public boolean isMiuiPublicSystemSettings(PackageInfo packageInfo, String name) { return false; }
    public void onSettingMutate(int userId, int operation, String name, String value, String calPkg) {}
}
