package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.passport.ui.data.PhoneAccount;

/** Stand-in for the account SDK's card of a SIM's account (outside code that no registry serves): its number. */
public class PhoneCard extends TextView {
    public PhoneCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(PhoneAccount account) {
        setText(account.registerUserInfo.phone);
    }
}
