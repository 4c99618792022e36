package com.xiaomi.accountsdk.account;

import android.app.Application;

/**
 * The account SDK's settings: the application it runs in, set when the SDK is set up
 * (XiaomiAccountManager.setup).
 */
public class XMPassportSettings {
    private static volatile Application sApplication;

    public static void ensureApplicationContext(Application application) {
        if (application != null) {
            sApplication = application;
        }
    }

    public static Application getApplicationContext() {
        return sApplication;
    }
}
