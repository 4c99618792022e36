package com.xiaomi.passport.ui.utils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the account SDK's toast (outside code that no registry serves). */
public final class AccountToast {
    private AccountToast() {
    }

    public static void showToastMessage(Context context, int messageRes) {
        if (context != null) {
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
        }
    }
}
