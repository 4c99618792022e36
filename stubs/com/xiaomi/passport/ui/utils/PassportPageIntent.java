package com.xiaomi.passport.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.accountsdk.account.URLs;

/**
 * Stand-in for the account SDK's intents to its web pages (outside code that no registry serves): finding a lost
 * password and registering are pages of the account site, opened in a browser.
 */
public final class PassportPageIntent {
    private PassportPageIntent() {
    }

    public static Intent getFindPasswordPageIntent(Context context, String extBannerBiz) {
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("https").authority(URLs.ACCOUNT_DOMAIN)
                .path("/pass/forgetPassword").build());
    }

    public static Intent getRegisterPageIntent(Context context, String sid, String extra, String extBannerBiz) {
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("https").authority(URLs.ACCOUNT_DOMAIN)
                .path("/pass/register").appendQueryParameter("sid", sid).build());
    }
}
