package com.xiaomi.passport.callback;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

/**
 * Stand-in for the account SDK's callback of a one-tap sign-in with a SIM's account (outside code that no registry
 * serves). By default an invalid ticket or signature and a server error are shown as a toast.
 */
public abstract class LoginPhoneAccountCallback {
    protected final Context context;

    public LoginPhoneAccountCallback(Context context) {
        this.context = context;
    }

    public abstract void onLoginSuccess(AccountInfo accountInfo);

    public abstract void onLoginFailed(String errorDesc);

    public abstract void onNeedNotification(String ick, String notificationUrl);

    public void onTicketOrTokenInvalid() {
        Toast.makeText(context, "The phone verification has expired", Toast.LENGTH_SHORT).show();
    }

    public void onTzSignInvalid() {
        Toast.makeText(context, "The phone verification has expired", Toast.LENGTH_SHORT).show();
    }

    public void onServerError(PhoneLoginController.ErrorCode errCode, PassThroughErrorInfo errorInfo) {
        Toast.makeText(context, errorInfo.getTips(), Toast.LENGTH_SHORT).show();
    }
}
