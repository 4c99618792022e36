package com.miui.gallery.cloud.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.miui.gallery.GalleryApp;

/**
 * The signed-in Xiaomi account that the cloud parts use. Null while nobody is signed in (the
 * account service of this build is a stand-in, so that is the usual answer).
 */
public class AccountCache {
    private static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";

    private AccountCache() {
    }

    public static Account getAccount() {
        Account[] accounts = AccountManager.get(GalleryApp.sGetAndroidContext())
                .getAccountsByType(ACCOUNT_TYPE_XIAOMI);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
