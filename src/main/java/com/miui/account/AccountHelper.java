package com.miui.account;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.cloud.utils.CloudUtils;

/** The signed-in Xiaomi account (written from its callers); null while signed out. */
public class AccountHelper {
    public static Account getXiaomiAccount(Context context) {
        return CloudUtils.getXiaomiAccount();
    }
}
