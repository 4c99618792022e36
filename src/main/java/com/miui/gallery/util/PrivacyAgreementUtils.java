package com.miui.gallery.util;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.preference.GalleryPreferences;

/** The privacy agreements that the cloud features wait on (written from their callers). */
public class PrivacyAgreementUtils {
    private PrivacyAgreementUtils() {
    }

    /** Whether the signed-in account has agreed to the cloud service's privacy policy; false signed out. */
    public static boolean isCloudServiceAgreementEnable(Context context) {
        Account account = AccountCache.getAccount();
        return account != null && GalleryPreferences.MiCloud.isPrivacyPolicyAgreed(account.name);
    }
}
