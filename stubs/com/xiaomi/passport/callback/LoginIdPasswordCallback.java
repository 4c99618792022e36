package com.xiaomi.passport.callback;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

/**
 * Stand-in for the account SDK's callback of a sign-in by id and password (outside code that no registry serves).
 * By default a server error is shown as a toast.
 */
public abstract class LoginIdPasswordCallback {
    protected final Context context;

    public LoginIdPasswordCallback(Context context) {
        this.context = context;
    }

    public abstract void onLoginSuccess(AccountInfo accountInfo);

    public abstract void onLoginFailed(String message);

    public abstract void onNeedCaptchaCode(boolean hasVerifyUrl, String captchaUrl);

    public abstract void onNeedNotification(String code, String notificationUrl);

    public void onServerError(PhoneLoginController.ErrorCode errCode, PassThroughErrorInfo errorInfo) {
        Toast.makeText(context, errorInfo.getTips(), Toast.LENGTH_SHORT).show();
    }
}
