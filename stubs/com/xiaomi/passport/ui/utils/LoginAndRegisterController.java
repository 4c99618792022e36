package com.xiaomi.passport.ui.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.callback.LoginIdPasswordCallback;
import com.xiaomi.passport.callback.LoginPhoneAccountCallback;
import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.view.AgreementView;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;

import java.io.IOException;
import java.util.function.BiConsumer;

/**
 * Stand-in for the account SDK's sign-in controller of its pages (outside code that no registry serves). A sign-in
 * goes to the sign-in server, which is not here: it runs on its own thread and ends in a network error, told on
 * the main thread (a cancelled one tells nothing). A signed-in account is kept as the platform's "com.xiaomi"
 * account with its pass token, which is the account that XiaomiAccountManager answers; the page then ends with
 * the account as its result.
 */
public final class LoginAndRegisterController {
    private LoginAndRegisterController() {
    }

    public static SimpleFutureTask<AccountInfo> loginIdPassword(Activity activity, String loginId, String password,
            String countryCode, String sid, String captCode, String captToken, LoginIdPasswordCallback callback) {
        return failWithoutServer("passport-login", callback::onServerError);
    }

    public static SimpleFutureTask<AccountInfo> loginPhoneAccount(Context context, String sid,
            PhoneAccount phoneAccount, LoginPhoneAccountCallback callback) {
        return failWithoutServer("passport-phone-login", callback::onServerError);
    }

    private static SimpleFutureTask<AccountInfo> failWithoutServer(String threadName,
            BiConsumer<PhoneLoginController.ErrorCode, PassThroughErrorInfo> onServerError) {
        SimpleFutureTask<AccountInfo> task = new SimpleFutureTask<>(() -> {
            throw new IOException("no sign-in server");
        }, future -> {
            if (!future.isCancelled()) {
                new Handler(Looper.getMainLooper()).post(() -> onServerError.accept(
                        PhoneLoginController.ErrorCode.ERROR_NETWORK,
                        new PassThroughErrorInfo("The sign-in server can't be reached")));
            }
        });
        new Thread(task, threadName).start();
        return task;
    }

    public static void storePassToken(Context context, AccountInfo accountInfo) {
        AccountManager manager = AccountManager.get(context);
        Account account = new Account(accountInfo.userId, XiaomiAccountManager.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, accountInfo.passToken, null);
        manager.setPassword(account, accountInfo.passToken);
    }

    public static void finishWithLoginResult(Activity activity, AccountInfo accountInfo,
            AgreementView.LoginAgreementAndPrivacy agreement) {
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountInfo.userId);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, XiaomiAccountManager.ACCOUNT_TYPE);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    public static String convertErrorCodeToMessage(Context context, PhoneLoginController.ErrorCode errCode) {
        return errCode == PhoneLoginController.ErrorCode.ERROR_NETWORK
                ? "Network error" : "Server error";
    }
}
