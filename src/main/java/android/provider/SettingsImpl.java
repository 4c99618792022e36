/*
 * Supplies settings-provider hooks that mostly forward to MiuiSettings, SettingProviderHelper,
 * ExtraRingtoneManager and the "security" system service. onSettingMutate records changes to
 * refresh-rate keys in the SettingsHistory singleton, and dumpLocked prints that same history, so
 * the two share state through it. logAtSettingsChanged only writes log lines, for input settings
 * keys, the default input method key and location mode. canMutateSettings allows the change when
 * the security service is unavailable.
 */
package android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.media.ExtraRingtoneManager;
import android.miui.R;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Slog;

import java.io.PrintWriter;

import miui.provider.SettingProviderHelper;

public class SettingsImpl extends SettingsStub {
     private static final String TAG = "SettingsProvider";

    /**
     * Casts whatever stub is registered. If another SettingsStub implementation is registered,
     * this throws ClassCastException.
     */
    public static SettingsImpl get() {
        return (SettingsImpl) SettingsStub.get();
    }

    @Override
    public boolean isMiuiPublicSystemSettings(PackageInfo packageInfo, String name) {
        return MiuiSettings.System.isMiuiPublicSettings(packageInfo, name);
    }

    public void loadMiuiDefaultRingtoneSettings(SQLiteStatement stmt, Context context) {
        SettingProviderHelper.loadDefaultRingtoneSettings(stmt, context);
    }

    public void loadMiuiDefaultScreenModeType(SQLiteStatement stmt, Context context) {
        // The value is stored under "screen_mode_type", with its default taken from the integer
        // resource def_screen_mode_type.
        SettingProviderHelper.loadDefaultScreenModeType(stmt, context, "screen_mode_type",
                R.integer.def_screen_mode_type);
    }

    @Override
    public void onSettingMutate(int userId, int operation, String name, String value, String calPkg) {
        recordRefreshRateChange(userId, operation, name, value, calPkg);
    }

    /**
     * userId is ignored; the whole refresh-rate history is printed.
     */
    public void dumpLocked(int userId, PrintWriter pw) {
        SettingsHistory.getInstance().dump(pw, "refresh rate");
    }

    private void recordRefreshRateChange(int userId, int operation, String name, String value, String calPkg) {
        // 记录刷新率设置的变更历史
        if(MiuiSettings.REFRESH_RATE_SETTING.contains(name)){
            Slog.i(TAG, "refresh rate settings changed, name:"+name+",value:"+value+",pkg:"+calPkg);
            SettingsHistory settingsHistory = SettingsHistory.getInstance();
            // userId, name, value and calling package are stored as given, with an empty string as
            // the fourth argument.
            settingsHistory.recordSetting(userId,name,value,"",calPkg);
        }
    }

    @Override
    public void getMiuiConfigurationForUser(ContentResolver cr, Configuration outConfig, int userHandle) {
        MiuiSettings.getConfigurationForUser(cr, outConfig, userHandle);
    }
    public void logAtSettingsChanged(ContentResolver resolver, String key, String value) {
        if (MiuiSettings.Key.isInputSettingsKey(key)) {
            Slog.i(TAG, "name:" + key + " has changed to " + value + ", because " + resolver.getAttributionSource().getPackageName());
        }
        // 系统输入法设置
        String INPUT_METHOD_SELECTOR_TEMP = "default_input_method";
        // This branch checks for an empty key and for a null resolver or attribution source. It
        // adds uid and pid to the package name.
        if (!TextUtils.isEmpty(key) && INPUT_METHOD_SELECTOR_TEMP.equals(key)
                && resolver != null && resolver.getAttributionSource() != null) {
            Slog.i(TAG, "name:" + key + " has changed to " + value + ", because packageName:" + resolver.getAttributionSource().getPackageName()
                    + ", uid:" + resolver.getAttributionSource().getUid()  + ", pid: " + resolver.getAttributionSource().getPid());
        }
        // Calling equals on the constant means a null key simply fails the test.
        if (Settings.Secure.LOCATION_MODE.equals(key)) {
            Slog.i(TAG, "name:" + key + " has changed to " + value + ", because " + resolver.getAttributionSource().getPackageName());
        }
    }

    public boolean isMiuiRingtoneCacheUri(Uri uri) {
        return ExtraRingtoneManager.isMiuiRingtoneCacheUri(uri);
    }

    public String getMiuiCacheRingtoneSetting(Uri uri) {
        return ExtraRingtoneManager.getMiuiCacheRingtoneSetting(uri);
    }

    public String getMiuiCacheName(Uri uri) {
        return ExtraRingtoneManager.getMiuiCacheName(uri);
    }

    public String getMiuiRingtoneCacheName(String settingName) {
        return ExtraRingtoneManager.getMiuiRingtoneCacheName(settingName);
    }

    public boolean canMutateSettings(Context context, String callingPackage, String name) {
        miui.security.SecurityManager sm = (miui.security.SecurityManager) context.getSystemService("security");
        if (sm == null) {
            // With no security service present, every settings change is permitted.
            return true;
        }
        return sm.canMutateSettings(callingPackage, name);
    }
}
