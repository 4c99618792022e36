/*
 * Signs the user in with an account ID or phone number plus a password, and links to code login,
 * password recovery and registration. Views are bound in onCreateView. onActivityCreated then
 * applies agreement and SNS settings, and when the arguments carry a phone number it pre-fills and
 * locks the ID field with its country code. A login click is debounced, needs both fields
 * non-empty and the agreement accepted (asking for it if not), then login starts an asynchronous
 * request. Its inner callback finishes with the account, shows errors, opens a captcha that
 * resubmits with the answer, or opens a notification page; onDestroyView cancels the pending
 * request.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.callback.LoginIdPasswordCallback;
import com.xiaomi.passport.ui.utils.AccountToast;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.utils.LoginFailedReasonHolder;
import com.xiaomi.passport.ui.utils.PassportPageIntent;
import com.xiaomi.passport.ui.view.AgreementView;
import com.xiaomi.passport.ui.view.EditTextGroupView;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.CountryCodePhoneNumber;

public class PasswordLoginFragment extends BaseLoginFragment implements View.OnClickListener {

    public EditTextGroupView mEtgvLoginId;
    public EditTextGroupView mEtgvPassword;
    public TextView mTvFindPassword;
    public Button mBtnLogin;
    public AgreementView mAgreementView;
    /**
     * Zero means no country code is used: the login ID is sent as typed and the country-code
     * argument is an empty string.
     */
    public int mCountryCode; // this may be zero
    public TextView mTvVerifyCodeLogin;
    public SimpleFutureTask<AccountInfo> mLoginTask;
    /**
     * Time in milliseconds of the last accepted login click; it stays 0 until the first one.
     */
    public long mLastClickLoginBtn = 0;
    public TextView mTvGotoH5Register;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.passport_fragment_password_login, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSettings();
        initVars();
    }

    @Override
    public void onDestroyView() {
        releaseVars();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view == mTvVerifyCodeLogin) {
            statClick(R.string.passport_stat_tip_password_login_page_click_phone_ticket_login);
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, false, false);
        } else if (view == mTvFindPassword) {
            statClick(R.string.passport_stat_tip_password_login_page_click_forget_password);
            startActivity(PassportPageIntent.getFindPasswordPageIntent(getContext(), mExtBannerBiz));
        } else if (view == mTvGotoH5Register) {
            statClick(R.string.passport_stat_tip_password_login_page_click_register);
            startActivity(PassportPageIntent.getRegisterPageIntent(getContext(), mSid, null, mExtBannerBiz));
        } else if (view == mBtnLogin) {
            // Clicks rejected by the one-second debounce are dropped before any statistic or check
            // runs.
            if (!checkLoginContinuousClick()) {
                return;
            }
            statClick(R.string.passport_stat_tip_password_login_page_click_login);
            // check login id
            if (TextUtils.isEmpty(mEtgvLoginId.getInputText())) {
                AccountToast.showToastMessage(getActivity(), R.string.passport_error_empty_user_id);
                return;
            }

            // check password
            if (TextUtils.isEmpty(mEtgvPassword.getInputText())) {
                AccountToast.showToastMessage(getActivity(), R.string.passport_error_empty_password);
                return;
            }

            // If the agreement is not accepted, the confirm dialog's action ticks the agreement
            // and only then calls login. In that branch the request waits for the user's
            // acceptance.
            if (!mAgreementView.isUserAgreedProtocol()) {
                onCallAgreementConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAgreementView.setUserAgreementSelected(true);
                        login();
                    }
                });
            } else {
                login();
            }
        }
    }

    /**
     * Returns false when less than 1000 ms have passed since the last accepted click. Rejected
     * clicks leave the timestamp unchanged, so the window counts from the last accepted click. For
     * example, a click accepted at 5000 blocks one at 5600, but one at 6100 passes (1100 ≥ 1000)
     * and becomes the new mark. The first click only stores the time and passes.
     */
    public final boolean checkLoginContinuousClick() {
        if (mLastClickLoginBtn > 0) {
            long now = System.currentTimeMillis();
            if (now - mLastClickLoginBtn < 1000) {
                return false;
            } else {
                mLastClickLoginBtn = now;
                return true;
            }
        } else {
            mLastClickLoginBtn = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * These three overrides expose the agreement view's state to the base class.
     */
    @Override
    public boolean isUserAgreementSelected() {
        return mAgreementView.isUserAgreedProtocol();
    }

    @Override
    public String getAgreements() {
        return mAgreementView.getAppAgreement();
    }

    @Override
    public void setUserAgreementState(boolean userAgreed) {
        mAgreementView.setUserAgreementSelected(userAgreed);
    }

    private void initViews(View rootView) {
        mEtgvLoginId = rootView.findViewById(R.id.login_id);
        mEtgvPassword = rootView.findViewById(R.id.password);
        mTvFindPassword = rootView.findViewById(R.id.find_password);
        mBtnLogin = rootView.findViewById(R.id.login);
        mAgreementView = rootView.findViewById(R.id.agreement_view);
        mTvVerifyCodeLogin = rootView.findViewById(R.id.verify_code_login);
        mTvGotoH5Register = rootView.findViewById(R.id.goto_h5_register);
        mTvFindPassword.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvVerifyCodeLogin.setOnClickListener(this);
        mTvGotoH5Register.setOnClickListener(this);
    }

    /**
     * Runs in onActivityCreated, after initViews, because it uses mAgreementView and state from
     * the base class.
     */
    private void initSettings() {
        mLoginUIAction.showSNSLoginFragment(true);
        mAgreementView.setLoginAgreementAndPrivacy(mLoginAgreementAndPrivacy);
        mAgreementView.updateUserAgreement(null);
        mAgreementView.setVisibility(mNeedShowUserAgreement ? View.VISIBLE : View.GONE);
    }

    /**
     * A phone number in the arguments switches the ID field into phone mode. The country code
     * defaults to 0 when absent, and the field is disabled so the pre-filled number cannot be
     * edited.
     */
    private void initVars() {
        BaseBundle bundle = getFullArguments();
        String phoneNumber = bundle.getString("login_phone_number", null);
        if (phoneNumber != null) {
            mCountryCode = bundle.getInt("login_country_code");
            mEtgvLoginId.setInputText(bundle.getString("login_phone_number"));
            mEtgvLoginId.setCountryCode(mCountryCode);
            mEtgvLoginId.setEnabled(false);
        }
    }

    private void releaseVars() {
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
            mLoginTask = null;
        }
    }

    /**
     * Any earlier task is cancelled before the new one replaces it, so only the latest request
     * stays referenced. With a zero country code, an empty string is passed in its place.
     */
    public final void login() {
        mLoginLoadingDialog.show(R.string.passport_dialog_doing_login);
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }
        FragmentActivity activity = getActivity();
        mLoginTask = LoginAndRegisterController.loginIdPassword(activity, getLoginId(),
                mEtgvPassword.getInputText(), mCountryCode == 0 ? "" : CountryCodePhoneNumber.getCountryCodeAsString(mCountryCode),
                mSid, null, null, new _LoginIdPasswordCallback(getContext()));
    }

    /**
     * With a country code, the ID is the code string from CountryCodePhoneNumber followed directly
     * by the typed text, with no separator. Without one, the typed text is used alone.
     */
    public final String getLoginId() {
        return mCountryCode == 0 ? mEtgvLoginId.getInputText() : CountryCodePhoneNumber.getCountryCodeAsString(mCountryCode) + mEtgvLoginId.getInputText();
    }

    @Override
    public BaseFragment.StatParams getStatParams() {
        return new BaseFragment.StatParams("密码登录页面", getString(R.string.passport_stat_tip_password_login_page_browse));
    }

    @Override
    public String getLoginTypeStatName() {
        // Chooses the label using the same phone-number argument test as initVars.
        String phoneNumber = getFullArguments().getString("login_phone_number", null);
        if (phoneNumber != null) {
            return "手机号-密码";
        }
        return "ID-密码";
    }

    /**
     * Each handler returns early once the activity is no longer alive. On success the dialog is
     * closed only after finishing with the login result.
     */
    public class _LoginIdPasswordCallback extends LoginIdPasswordCallback {

        private _LoginIdPasswordCallback(Context context) {
            super(context);
        }

        @Override
        public void onLoginSuccess(AccountInfo accountInfo) {
            if (!isActivityAlive()) {
                return;
            }
            LoginAndRegisterController.storePassToken(getActivity(), accountInfo);
            LoginAndRegisterController.finishWithLoginResult(getActivity(), accountInfo, mLoginAgreementAndPrivacy);
            mLoginLoadingDialog.dismiss();
        }

        @Override
        public void onLoginFailed(String message) {
            if (!isActivityAlive()) {
                return;
            }
            LoginFailedReasonHolder.set(message);
            mLoginLoadingDialog.dismiss();
            showToast(message);
        }

        @Override
        public void onNeedCaptchaCode(boolean hasVerifyUrl, String captchaUrl) {
            if (!isActivityAlive()) {
                return;
            }
            // The dialog is closed while the captcha is shown. The answer reopens it, cancels the
            // prior task and resends the same login with the captcha answer and token. Because a
            // fresh callback is used, a further captcha demand repeats this cycle.
            LoginFailedReasonHolder.set("NeedCaptchaCode");
            mLoginLoadingDialog.dismiss();
            showCaptcha(captchaUrl, new OnCaptchaCallback() {
                @Override
                public void onCaptcha(String userInputCaptcha, final String captToken) {
                    if (!isActivityAlive()) {
                        return;
                    }
                    mLoginLoadingDialog.show(R.string.passport_dialog_doing_login);

                    if (mLoginTask != null) {
                        mLoginTask.cancel(true);
                    }
                    mLoginTask = LoginAndRegisterController.loginIdPassword(getActivity(), getLoginId(),
                            mEtgvPassword.getInputText(), mCountryCode == 0 ? "" : CountryCodePhoneNumber.getCountryCodeAsString(mCountryCode),
                            mSid, userInputCaptcha, captToken, new _LoginIdPasswordCallback(getContext()));

                }
            });
        }

        @Override
        public void onNeedNotification(String code, String notificationUrl) {
            if (!isActivityAlive()) {
                return;
            }
            LoginFailedReasonHolder.set("NeedNotification");
            mLoginLoadingDialog.dismiss();
            // Opens the account notification page for the given URL, with "passportapi" as its
            // first argument.
            Intent intent = XiaomiAccountManager.get(context).getAccountNotificationActivityIntent("passportapi", notificationUrl, null, null);
            startActivity(intent);
        }

        @Override
        public void onServerError(PhoneLoginController.ErrorCode errCode, PassThroughErrorInfo errorInfo) {
            if (!isActivityAlive()) {
                return;
            }
            // The stored reason keeps both the server's tips and the message derived from the
            // error code before the base class handles the error.
            LoginFailedReasonHolder.set(errorInfo.getTips(),
                    LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
            mLoginLoadingDialog.dismiss();
            super.onServerError(errCode, errorInfo);
        }
    }

}
