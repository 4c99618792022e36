package com.xiaomi.passport.webview;

import android.os.Parcelable;

/** Stand-in for the account SDK's URL interceptor (a sign-in service, not rebuilt): it may take a URL the page loads. */
public interface UrlInterceptor extends Parcelable {
    boolean shouldIntercept(PassportJsbWebView view, String url);
}
