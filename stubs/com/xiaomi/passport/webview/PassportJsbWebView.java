package com.xiaomi.passport.webview;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for the account SDK's web view (a sign-in service, not rebuilt): the framework WebView. */
public class PassportJsbWebView extends WebView {
    public PassportJsbWebView(Context context) {
        super(context);
    }
}
