/*
 * Looks up the page to load for a web login by asking AccountManager for an auth token of type
 * "weblogin:" plus mUrl on the account from AccountHelper.getXiaomiAccount. The token string, or
 * null on failure, goes to the caller's ActualPathCallback.
 */
package com.miui.gallery.hybrid.hybridclient;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.miui.account.AccountHelper;
import com.miui.gallery.GalleryApp;

public class LoginHybridClient extends DeviceIdHybridClient {
    public LoginHybridClient(Context context, String url) {
        super(context, url);
    }

    public void getActualPath(HybridClient.ActualPathCallback actualPathCallback) {
        // A null callback makes the call do nothing.
        if (actualPathCallback != null) {
            if (this.mContext == null) {
                actualPathCallback.onGetActualPath((String) null);
                return;
            }
            final HybridClient.ActualPathCallback callback = actualPathCallback;
            String authTokenType = "weblogin:" + this.mUrl;
            Account xiaomiAccount = AccountHelper.getXiaomiAccount(GalleryApp.sGetAndroidContext());
            // When no account is found the callback is not invoked at all.
            if (xiaomiAccount != null) {
                // notifyAuthFailure is false, so no sign-in prompt is raised, and a null Handler
                // makes AccountManager run the callback on the main thread.
                AccountManager.get(GalleryApp.sGetAndroidContext()).getAuthToken(xiaomiAccount, authTokenType, (Bundle) null, false, new AccountManagerCallback<Bundle>() {
                    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                        try {
                            String string = accountManagerFuture.getResult().getString("authtoken");
                            callback.onGetActualPath(string != null ? string : null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onGetActualPath((String) null);
                        }
                    }
                }, (Handler) null);
            }
        }
    }
}
