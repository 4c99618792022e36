package com.xiaomi.passport.callback;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

/**
 * Stand-in for the account SDK's callback of a registration by phone (outside code that no registry serves). By
 * default an expired phone ticket and a server error are shown as a toast.
 */
public abstract class RegisterPhoneUserInfoCallback {
    protected final Context context;
    protected final String sid;

    public RegisterPhoneUserInfoCallback(Context context, String sid) {
        this.context = context;
        this.sid = sid;
    }

    public abstract void onRegisterSuccess(AccountInfo accountInfo);

    public abstract void onRegisterFailed(String message);

    public void onTokenExpired() {
        Toast.makeText(context, "The phone verification has expired", Toast.LENGTH_SHORT).show();
    }

    public void onServerError(PhoneLoginController.ErrorCode errCode, PassThroughErrorInfo errorInfo) {
        Toast.makeText(context, errorInfo.getTips(), Toast.LENGTH_SHORT).show();
    }
}
