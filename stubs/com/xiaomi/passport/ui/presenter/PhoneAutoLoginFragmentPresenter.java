package com.xiaomi.passport.ui.presenter;

import android.content.Context;

import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the account SDK's one-tap sign-in presenter (outside code that no registry serves): the accounts of
 * the SIMs' numbers come from the operators' number services through the sign-in server, neither of which is here,
 * so no SIM offers an account.
 */
public final class PhoneAutoLoginFragmentPresenter {
    private PhoneAutoLoginFragmentPresenter() {
    }

    public static List<PhoneAccount> getPhoneAccount(Context context, String sid, AccountPhoneNumberSourceFlag flag) {
        return Collections.emptyList();
    }
}
