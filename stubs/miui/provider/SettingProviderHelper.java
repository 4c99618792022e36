package miui.provider;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

/**
 * Stand-in for the vendor framework's settings provider helper miui.provider.SettingProviderHelper (vendor
 * framework, which can't be had): the members that the settings impl calls. It loads vendor defaults into the
 * settings database through the provider's insert statement (name, value). The vendor's default sounds are not
 * here, so no ringtone default is loaded; a default read from a resource comes from the given context's
 * resources (a vendor resource that no loaded table holds throws Resources.NotFoundException).
 */
public final class SettingProviderHelper {
    private SettingProviderHelper() {
    }

    public static void loadDefaultRingtoneSettings(SQLiteStatement stmt, Context context) {
    }

    public static void loadDefaultScreenModeType(SQLiteStatement stmt, Context context, String name, int resId) {
        loadSetting(stmt, name, context.getResources().getInteger(resId));
    }

    private static void loadSetting(SQLiteStatement stmt, String name, Object value) {
        stmt.bindString(1, name);
        stmt.bindString(2, value.toString());
        stmt.execute();
    }
}
