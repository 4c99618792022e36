package com.xiaomi.passport.utils;

import com.xiaomi.accountsdk.account.URLs;

/**
 * Stand-in for the account SDK's cookie helpers (a sign-in service, not rebuilt): the URL whose domain the account
 * cookies are set for.
 */
public class HttpCookies {
    public static final String COOKIE_URL_ACCOUNT_DOMAIN = "https://" + URLs.ACCOUNT_DOMAIN;
}
