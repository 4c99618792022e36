package com.miui.gallery.cloud.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.utils.CloudUtils;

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

    /** The signed-in account with its cloud token; null while signed out or without a token. */
    public static AccountInfo getAccountInfo() {
        Account account = getAccount();
        if (account == null) {
            return null;
        }
        GalleryExtendedAuthToken token = CloudUtils.getExtToken(GalleryApp.sGetAndroidContext(), account);
        return token == null ? null : new AccountInfo(account, token);
    }

    /** An account and the token that the cloud requests of it carry. */
    public static class AccountInfo {
        public final Account mAccount;
        public final GalleryExtendedAuthToken mToken;

        public AccountInfo(Account account, GalleryExtendedAuthToken token) {
            mAccount = account;
            mToken = token;
        }
    }
}
