package miuix.micloudview.accounts;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

/** Stand-in for the vendor account view SDK's helper: the vendor account signed in on the device, or null. */
public class ExtraAccountManager {
    public static Account getXiaomiAccount(Context context) {
        return XiaomiAccountManager.get(context).getXiaomiAccount();
    }
}
