package android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import java.io.PrintWriter;

/**
 * Stand-in for the host framework's stub SettingsStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class SettingsStub {
    public static SettingsStub get() { return com.miui.base.MiuiStubRegistry.get(SettingsStub.class); }
    public boolean canMutateSettings(Context context, String callingPackage, String name) { return false; }
    public void dumpLocked(int userId, PrintWriter pw) {}
    public String getMiuiCacheName(Uri uri) { return null; }
    public String getMiuiCacheRingtoneSetting(Uri uri) { return null; }
    public void getMiuiConfigurationForUser(ContentResolver cr, Configuration outConfig, int userHandle) {}
    public String getMiuiRingtoneCacheName(String settingName) { return null; }
    public boolean isMiuiPublicSystemSettings(PackageInfo packageInfo, String name) { return false; }
    public boolean isMiuiRingtoneCacheUri(Uri uri) { return false; }
    public void loadMiuiDefaultRingtoneSettings(SQLiteStatement stmt, Context context) {}
    public void loadMiuiDefaultScreenModeType(SQLiteStatement stmt, Context context) {}
    public void logAtSettingsChanged(ContentResolver resolver, String key, String value) {}
    public void onSettingMutate(int userId, int operation, String name, String value, String calPkg) {}
}
