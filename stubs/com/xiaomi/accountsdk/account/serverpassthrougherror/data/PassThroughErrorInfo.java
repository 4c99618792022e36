package com.xiaomi.accountsdk.account.serverpassthrougherror.data;

/**
 * Stand-in for the account SDK's error that the sign-in server passes through to the page (outside code that no
 * registry serves): the tip it shows.
 */
public class PassThroughErrorInfo {
    private final String mTips;

    public PassThroughErrorInfo(String tips) {
        mTips = tips;
    }

    public String getTips() {
        return mTips;
    }
}
