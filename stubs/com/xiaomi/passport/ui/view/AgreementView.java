package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Stand-in for the account SDK's user agreement row (outside code that no registry serves): a box the user ticks
 * to accept the account's user agreement and privacy policy, and the app's own agreement where it gives one.
 */
public class AgreementView extends CheckBox {
    private LoginAgreementAndPrivacy mAgreement;

    public AgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUserAgreedProtocol() {
        return isChecked();
    }

    public void setUserAgreementSelected(boolean selected) {
        setChecked(selected);
    }

    public void setLoginAgreementAndPrivacy(LoginAgreementAndPrivacy agreement) {
        mAgreement = agreement;
    }

    /** Shows the agreements (the phone accounts the page offers do not change them). */
    public void updateUserAgreement(Object[] phoneAccounts) {
        setText("I accept the user agreement and privacy policy" + (TextUtils.isEmpty(getAppAgreement())
                ? "" : " and " + getAppAgreement()));
    }

    public String getAppAgreement() {
        return mAgreement == null ? null : mAgreement.appAgreement;
    }

    /** The app's own agreement beside the account's. */
    public static class LoginAgreementAndPrivacy {
        public final String appAgreement;

        public LoginAgreementAndPrivacy(String appAgreement) {
            this.appAgreement = appAgreement;
        }
    }
}
