/*
 * Wraps a cloud SDK extended auth token, exposing its auth token and security strings, and carries
 * a service ID that is set separately through the chainable setSID.
 */
package com.miui.gallery.base.syncresult;

import android.text.TextUtils;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;

public class GalleryExtendedAuthToken {
    public ExtendedAuthToken mToken;

    public String mSID;

    public GalleryExtendedAuthToken(ExtendedAuthToken token) {
        mToken = token;
    }

    public String getSecurity() {
        return mToken.security;
    }

    public String getAuthToken() {
        return mToken.authToken;
    }

    public String getSID() {
        return mSID;
    }

    /**
     * mSID stays null until this is called; returning this lets it chain after the constructor or
     * parse.
     */
    public GalleryExtendedAuthToken setSID(String sid) {
        mSID = sid;
        return this;
    }

    @Override
    public String toString() {
        // Joins the two strings with a comma, so authToken "abc" and security "xyz" give
        // "abc,xyz".
        return mToken.authToken + "," + mToken.security;
    }

    /**
     * Returns null for null or empty input, or when the SDK parser yields null, so callers must
     * check before use.
     */
    public static GalleryExtendedAuthToken parse(String tokenString) {
        if (TextUtils.isEmpty(tokenString)) {
            return null;
        }

        ExtendedAuthToken token = ExtendedAuthToken.parse(tokenString);
        if (token == null) {
            return null;
        }

        return new GalleryExtendedAuthToken(token);
    }

    public ExtendedAuthToken createExtendedAuthToken() {
        return mToken;
    }
}
