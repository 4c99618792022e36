package com.xiaomi.passport.jsb;

/** Stand-in for the account SDK's bridge result (a sign-in service, not rebuilt): the text a bridge method answers. */
public class PassportJsbMethodResult {
    private final String mResult;

    public PassportJsbMethodResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
