package com.miui.enterprise;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vendor framework's enterprise application policy hook com.miui.enterprise.ApplicationHelper
 * (vendor framework, which can't be had): the policy queries that the enterprise impl answers, with the
 * answers of a device without enterprise policy as defaults, and the key under which a package's policy flags
 * are kept in the enterprise settings.
 */
public final class ApplicationHelper {
    private static final String PACKAGE_FLAG_PREFIX = "ep_package_flag_";

    private ApplicationHelper() {
    }

    public static String buildPackageSettingKey(String packageName) {
        return PACKAGE_FLAG_PREFIX + packageName;
    }

    public abstract static class Stub {
        public boolean shouldKeeAlive(Context context, String packageName) { return false; }
        public boolean shouldKeeAlive(Context context, String packageName, int userId) { return false; }
        public boolean protectedFromDelete(Context context, String packageName) { return false; }
        public boolean protectedFromDelete(Context context, String packageName, int userId) { return false; }
        public boolean shouldGrantPermission(Context context, String packageName) { return false; }
        public boolean shouldGrantPermission(Context context, String packageName, int userId) { return false; }
        public boolean allowAutoStart(Context context, String packageName) { return false; }
        public boolean allowAutoStart(Context context, String packageName, int userId) { return false; }
        public List<String> getTrustedAppStores(Context context, int userId) { return Collections.emptyList(); }
        public List<String> getTrustedAppStores(Context context) { return Collections.emptyList(); }
        public boolean isTrustedAppStoresEnabled(Context context, int userId) { return false; }
        public boolean isTrustedAppStoresEnabled(Context context) { return false; }
        public boolean checkEnterprisePackageRestriction(Context context, String packageName) { return false; }
        public List<String> getXSpaceBlackApps(Context context) { return Collections.emptyList(); }
        public int getAPNActiveMode() { return 0; }
        public boolean isHideApplication(Context context, String packageName) { return false; }
    }
}
