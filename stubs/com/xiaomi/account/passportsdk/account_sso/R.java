package com.xiaomi.account.passportsdk.account_sso;

/**
 * Stand-in for the resource class of the account SDK's sign-in library: its pages' layouts, ids and strings are
 * linked into the app's resource table (res/values/libs_passport.xml, res/layout/passport_*.xml), as a library's R
 * is.
 */
public final class R {
    private R() {
    }

    public static final class id extends generated.resources.R.id {
    }

    public static final class layout extends generated.resources.R.layout {
    }

    public static final class string extends generated.resources.R.string {
    }
}
