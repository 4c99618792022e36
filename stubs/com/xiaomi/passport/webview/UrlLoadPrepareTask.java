package com.xiaomi.passport.webview;

import android.os.Parcelable;

/** Stand-in for the account SDK's load task (a sign-in service, not rebuilt): work done before the page loads. */
public interface UrlLoadPrepareTask extends Parcelable {
    void prepare(PassportJsbWebView view);
}
