package com.xiaomi.passport.uicontroller;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.callback.RegisterPhoneUserInfoCallback;

import java.io.IOException;

/**
 * Stand-in for the account SDK's phone sign-in controller (outside code that no registry serves). Its requests go
 * to the sign-in server, which is not here: a registration runs on its own thread and ends in a network error, told on the main thread
 * (a cancelled one tells nothing).
 */
public class PhoneLoginController {
    /** What kind of failure the sign-in server (or the way to it) gave. */
    public enum ErrorCode {
        ERROR_NETWORK, ERROR_SERVER
    }

    public SimpleFutureTask<AccountInfo> register(PhoneTokenRegisterParams params,
            RegisterPhoneUserInfoCallback callback) {
        SimpleFutureTask<AccountInfo> task = new SimpleFutureTask<>(() -> {
            throw new IOException("no sign-in server");
        }, future -> {
            if (!future.isCancelled()) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onServerError(ErrorCode.ERROR_NETWORK,
                        new PassThroughErrorInfo("The sign-in server can't be reached")));
            }
        });
        new Thread(task, "passport-register").start();
        return task;
    }
}
