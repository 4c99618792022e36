package com.xiaomi.passport.jsb;

import android.os.Parcelable;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

/**
 * Stand-in for the account SDK's bridge method (a sign-in service, not rebuilt): a method, under a name, that the
 * account web page calls with JSON arguments; it travels to the page's activity in its intent.
 */
public abstract class ParcelablePassportJsbMethod implements Parcelable {
    public abstract String getName();

    public abstract PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject args)
            throws PassportJsbMethodException;
}
