/*
 * Answers enterprise-policy questions about apps by reading stored values through
 * EnterpriseSettings. Per-package questions read one integer flag word, keyed by
 * buildPackageSettingKey, and test one bit each: 0x01 keep alive, 0x04 delete protection, 0x10
 * permission grant, 0x08 auto start. Most queries come in two forms, one taking an explicit userId
 * and one using EnterpriseSettings.getUserId(). Most methods return false, 0 or an empty list
 * while ENTERPRISE_ACTIVATED is false, but checkEnterprisePackageRestriction and isHideApplication
 * read their settings without that check.
 */
package com.miui.enterprise;

import android.app.ActivityThread;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.enterprise.settings.EnterpriseSettings;

import java.util.Collections;
import java.util.List;

public class MiuiApplicationHelper extends ApplicationHelper.Stub {
    private static final String TAG = "MiuiApplicationHelper";
    @Override
    public boolean shouldKeeAlive(Context context, String packageName) {
        // Only this two-argument form also requires isBootComplete, so before boot completes it
        // answers false even for a package whose keep-alive bit is set.
        if(!EnterpriseSettings.isBootComplete() || !EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        // Example: a stored flag of 0x05 makes this return true (bit 0x01) and protectedFromDelete
        // return true (bit 0x04), while shouldGrantPermission and allowAutoStart return false.
        return ((getPackageFlag(context,packageName) & 0x01) != 0);
    }

    @Override
    public boolean shouldKeeAlive(Context context, String packageName, int userId) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        return ((getPackageFlag(context,packageName,userId) & 0x01) != 0);
    }

    @Override
    public boolean protectedFromDelete(Context context, String packageName) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        return ((getPackageFlag(context,packageName) & 0x04) != 0);
    }

    @Override
    public boolean protectedFromDelete(Context context, String packageName, int userId) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        return ((getPackageFlag(context,packageName,userId) & 0x04) != 0);
    }

    @Override
    public boolean shouldGrantPermission(Context context, String packageName) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        return ((getPackageFlag(context,packageName) & 0x10) != 0);
    }

    @Override
    public boolean shouldGrantPermission(Context context, String packageName, int userId) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        return ((getPackageFlag(context,packageName,userId) & 0x10) != 0);
    }

    @Override
    public boolean allowAutoStart(Context context, String packageName) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        return ((getPackageFlag(context,packageName) & 0x08) != 0);
    }

    @Override
    public boolean allowAutoStart(Context context, String packageName, int userId) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) return false;
        return ((getPackageFlag(context,packageName,userId) & 0x08) != 0);
    }

    /**
     * Reads the package's flag word for the given user; the activation check repeats the callers'
     * own so that any call yields 0 while enterprise mode is inactive.
     */
    private static int getPackageFlag(Context context, String packageName,int userId){
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return 0;
        }
        // negative user ids fall back to user 0
        if(userId < 0) userId = 0;
        // The 0 passed here is the fallback flag word, which makes every bit test in the callers
        // false.
        return EnterpriseSettings.getInt(context,ApplicationHelper.buildPackageSettingKey(packageName),0,userId);
    }

    /**
     * Same lookup as the user-specific form, but the user comes from
     * EnterpriseSettings.getUserId() rather than from the caller.
     */
    private static int getPackageFlag(Context context, String packageName){
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return 0;
        }
        return EnterpriseSettings.getInt(context,ApplicationHelper.buildPackageSettingKey(packageName),0,EnterpriseSettings.getUserId());
    }

    @Override
    public List<String> getTrustedAppStores(Context context,int userId) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return Collections.emptyList();
        }
        // The store list is kept as a single string and turned into a List by parseListSettings.
        return EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context, "ep_trusted_app_stores",userId));
    }

    @Override
    public List<String> getTrustedAppStores(Context context) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return Collections.emptyList();
        }
        return EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context, "ep_trusted_app_stores",EnterpriseSettings.getUserId()));
    }

    @Override
    public boolean isTrustedAppStoresEnabled(Context context,int userId) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        // Only the exact value 1 enables the feature; the default 0 and any other stored number
        // read as disabled.
        return (EnterpriseSettings.getInt(context,"ep_trusted_app_store_enabled",0,userId))==1;
    }

    @Override
    public boolean isTrustedAppStoresEnabled(Context context) {
        if(!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return false;
        }
        return (EnterpriseSettings.getInt(context,"ep_trusted_app_store_enabled",0,EnterpriseSettings.getUserId()))==1;
    }

    @Override
    public boolean checkEnterprisePackageRestriction(Context context, String packageName) {
        // The mode is read without a user argument and without an activation check. A true result
        // means the package is restricted. Example: in mode 1 with a white list holding only
        // "a.b", "c.d" returns true and "a.b" returns false. Any mode other than 1 or 2 falls to
        // the default and returns false.
        int mode = EnterpriseSettings.getInt(context,"ep_app_restriction_mode",0);
        // 0: off, 1: white list, 2: black list
        switch (mode){
            case 2:{
                List<String> blackList = EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context,"ep_app_black_list"));
                return blackList.contains(packageName);
            }
            case 1:{
                List<String> whiteList = EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context,"ep_app_white_list"));
                return !whiteList.contains(packageName);
            }
            case 0:
            default:
                return false;
        }
    }

    @Override
    public List<String> getXSpaceBlackApps(Context context) {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return Collections.emptyList();
        }
        // Unlike the other list readers, this lookup passes no user argument.
        return EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(context,
                "ep_app_black_xsapce"));
    }

    @Override
    public int getAPNActiveMode() {
        if (!EnterpriseSettings.ENTERPRISE_ACTIVATED) {
            return 0;
        }
       // Reads the value stored for user 0 through the current application's context, which is why
       // this method needs no context parameter.
       return EnterpriseSettings.getInt(ActivityThread.currentApplication(), "ep_apn_switch_mode", 0,0);
    }

    @Override
    public boolean isHideApplication(Context context,String packageName) {
         // lists stored for user 0 and user 999
         List<String> hideApplicationList1 = EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(
                 context,"ep_hide_application_list", 0));
         List<String> hideApplicationList2 = EnterpriseSettings.parseListSettings(EnterpriseSettings.getString(
                 context,"ep_hide_application_list", 999));
        // A package counts as hidden if it appears in either list; the user 0 list is checked
        // first, and both branches log the same message, so the log does not show which list
        // matched.
        if (hideApplicationList1 != null && !hideApplicationList1.isEmpty() && hideApplicationList1.contains(packageName)) {
            Log.i(TAG, "isHideApplication  packageName:"+packageName);
            return true;
        } else if (hideApplicationList2 != null && !hideApplicationList2.isEmpty() && hideApplicationList2.contains(packageName)) {
            Log.i(TAG, "isHideApplication  packageName:"+packageName);
            return true;
        }
        return false;
    }
}
