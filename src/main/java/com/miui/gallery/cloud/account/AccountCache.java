package com.miui.gallery.cloud.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.utils.CloudUtils;

/**
 * The signed-in Xiaomi account that the cloud parts use. Null while nobody is signed in.
 */
public class AccountCache {
    private static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";
    private static final String KEY_CHILD_ACCOUNT = "child_account";

    private AccountCache() {
    }

    public static Account getAccount() {
        Account[] accounts = AccountManager.get(GalleryApp.sGetAndroidContext())
                .getAccountsByType(ACCOUNT_TYPE_XIAOMI);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Whether an account of its own is signed in, rather than none (the default state that the sync treats as
     * having no cloud).
     */
    public static boolean isNotDefaultAccount() {
        return getAccount() != null;
    }

    /**
     * Whether the signed-in account is a child's account, as the account service marks it in the account's user
     * data; false while signed out.
     */
    public static boolean isChildAccount() {
        Account account = getAccount();
        if (account == null) {
            return false;
        }
        return Boolean.parseBoolean(AccountManager.get(GalleryApp.sGetAndroidContext())
                .getUserData(account, KEY_CHILD_ACCOUNT));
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
