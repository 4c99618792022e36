package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.utils.LogoutInvalidateServiceTokenHelper;

import java.util.UUID;

/**
 * Stand-in for the account SDK's account manager (the sign-in service and the system account app are not
 * on this machine; sign-in is not rebuilt). The signed-in account is the platform's account of type
 * "com.xiaomi": there is none, so the app is signed out, unless a test adds one in its own code. A service
 * token is the auth token that the platform holds for that account and service id; asking for one when
 * none is held issues a fresh random token, as the sign-in service does for a signed-in account.
 */
public class XiaomiAccountManager {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    private static XiaomiAccountManager sInstance;

    private final Context mContext;

    private XiaomiAccountManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setup(Context context, boolean useLocal) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One manager for the application (a test's fresh application gets its own).
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new XiaomiAccountManager(context);
            if (app instanceof android.app.Application) {
                XMPassportSettings.ensureApplicationContext((android.app.Application) app);
            }
        }
    }

    public static synchronized XiaomiAccountManager get(Context context) {
        setup(context, true);
        return sInstance;
    }

    /** The page of a notice that the sign-in server asks the user to read (a web page of the account site). */
    public Intent getAccountNotificationActivityIntent(String sid, String notificationUrl, Bundle extras,
            Object callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationUrl));
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** This app is not the system's account app. */
    public static boolean isSystemXiaomiAccountApp(Context context) {
        return false;
    }

    public Account getXiaomiAccount() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** A value that the platform keeps with the account (e.g. its region). */
    public String getUserData(Account account, String key) {
        return AccountManager.get(mContext).getUserData(account, key);
    }

    public ServiceTokenResult peekServiceToken(Account account, String sid, String extra) {
        String token = AccountManager.get(mContext).peekAuthToken(account, sid);
        return new ServiceTokenResult(sid, token, account.name);
    }

    public ServiceTokenFuture getServiceToken(Account account, String sid, String extra) {
        ServiceTokenFuture task = new ServiceTokenFuture(() -> {
            LogoutInvalidateServiceTokenHelper.addServiceTokenSid(mContext, sid);
            ServiceTokenResult cached = peekServiceToken(account, sid, extra);
            if (cached.serviceToken != null) {
                return cached;
            }
            // The sign-in service issues a fresh token to the signed-in account.
            String token = UUID.randomUUID().toString();
            AccountManager.get(mContext).setAuthToken(account, sid, token);
            return new ServiceTokenResult(sid, token, account.name);
        });
        task.run();
        return task;
    }

    public ServiceTokenFuture invalidateServiceToken(ServiceTokenResult result) {
        ServiceTokenFuture task = new ServiceTokenFuture(() -> {
            AccountManager.get(mContext).invalidateAuthToken(ACCOUNT_TYPE, result.serviceToken);
            return new ServiceTokenResult(result.sid, null, result.userId);
        });
        task.run();
        return task;
    }
}
