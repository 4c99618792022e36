/*
 * Shows a screen where the user types a new password twice to finish a phone-token registration,
 * then submits it. newInstance packs the register params and the one-step-login flag into the
 * fragment arguments, and onCreate reads them back. onCreateView wires two password fields, an
 * error prompt and a confirm button. A confirm click runs checkPassword, then onRegisterByPhone
 * copies the stored params with the password added and starts an asynchronous register call. Its
 * result arrives in the inner callback, which finishes with the new account, shows an error, or
 * handles an expired token; onDestroyView cancels any pending request.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.utils.AccountLogger;
import com.xiaomi.passport.callback.RegisterPhoneUserInfoCallback;
import com.xiaomi.passport.ui.internal.util.SysHelper;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.utils.LoginFailedReasonHolder;
import com.xiaomi.passport.ui.view.EditTextGroupView;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;

public class InputRegisterPasswordFragment extends BaseLoginFragment implements View.OnClickListener {

    public EditTextGroupView mPasswordView;
    public EditTextGroupView mConfirmPasswordView;
    public TextView mPasswordInvalidPromptMsg;
    public RegisterPhoneUserInfoCallback mRegisterPhoneUserInfoCallback;
    public Button mConfirmBtn;
    /**
     * Pending register request, set by onRegisterByPhone and cancelled and cleared in
     * onDestroyView.
     */
    public SimpleFutureTask<AccountInfo> mRegisterFutureTask;
    public PhoneTokenRegisterParams mPhoneTokenRegisterParams;
    /**
     * Read from the "is_one_step_login" argument; it decides how onTokenExpired reacts.
     */
    public boolean mIsOneStepLogin;

    /**
     * The caller's bundle is copied first, so the params and flag written after it replace any
     * entries with the same keys. A null bundle gives arguments holding only those two entries.
     */
    public static InputRegisterPasswordFragment newInstance(@NonNull PhoneTokenRegisterParams params,
            @Nullable Bundle bundle, boolean isOneStepLogin) {
        InputRegisterPasswordFragment inputRegisterPasswordFragment = new InputRegisterPasswordFragment();
        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        args.putParcelable("activator_phone_register_params", params);
        args.putBoolean("is_one_step_login", isOneStepLogin);
        inputRegisterPasswordFragment.setArguments(args);
        return inputRegisterPasswordFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments both fields keep their defaults: null params and a false one-step
        // flag.
        if (args != null) {
            mPhoneTokenRegisterParams = args.getParcelable("activator_phone_register_params");
            mIsOneStepLogin = args.getBoolean("is_one_step_login", false);
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.passport_set_password_title);
                actionBar.show();
            }

        }

        // The callback is bound to this fragment's lifecycle. It records the back click for
        // statistics, then disables itself before calling the activity's onBackPressed. That way
        // the dispatcher skips it and the press reaches the next handler instead of coming back
        // here.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setPwdStat("click", getString(R.string.passport_stat_tip_register_set_pwd_click_back), null);
                statClick(R.string.passport_stat_tip_register_set_pwd_click_back);
                if (isEnabled()) {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        });

        // Records a page-view statistic each time onCreate runs.
        setPwdStat("view", getString(R.string.passport_stat_tip_register_set_pwd), null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_register_set_password, container, false);
        mPasswordView = view.findViewById(R.id.password_layout);
        addPasswordTextListener(mPasswordView);
        mConfirmPasswordView = view.findViewById(R.id.confirm_password_layout);
        addPasswordTextListener(mConfirmPasswordView);
        mPasswordInvalidPromptMsg = view.findViewById(R.id.password_invalid_prompt);
        mConfirmBtn = view.findViewById(R.id.btn_password_confirm);
        mConfirmBtn.setOnClickListener(this);
        TextView passwordRuleTxV = view.findViewById(R.id.password_rules);
        String passwordRequirement = getResources().getString(R.string.passport_password_req_notice);
        // The rule text is a format string; the two numbers fill its placeholders in order.
        passwordRuleTxV.setText(String.format(passwordRequirement,
                8,
                16));
        return view;
    }

    /**
     * Clears the invalid-password prompt after every edit of the given field, so an error shown by
     * checkPassword goes away as soon as the user types. The null check matters because
     * onCreateView attaches these listeners before mPasswordInvalidPromptMsg is assigned.
     */
    public final void addPasswordTextListener(EditTextGroupView editTextView) {
        editTextView.getInputTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mPasswordInvalidPromptMsg != null) {
                    mPasswordInvalidPromptMsg.setText("");
                }
            }
        });
    }

    /**
     * Cancels the in-flight register request, allowing interruption, and drops the callback
     * reference this fragment holds.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRegisterFutureTask != null) {
            mRegisterFutureTask.cancel(true);
            mRegisterFutureTask = null;
        }

        if (mRegisterPhoneUserInfoCallback != null) {
            mRegisterPhoneUserInfoCallback = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled. Nothing is sent, and no finish-click statistic is
        // recorded, unless checkPassword passes.
        if (view == mConfirmBtn) {
            if (checkPassword()) {
                statClick(R.string.passport_stat_tip_register_set_pwd_click_finish);
                String inputPassword = mPasswordView.getInputText();
                onRegisterByPhone(inputPassword);
            }
        }
    }

    /**
     * Shows the loading dialog, then builds params from the stored ones with the typed password
     * set. A fresh callback and task are created on each call.
     */
    public final void onRegisterByPhone(String pwd) {
        mLoginLoadingDialog.show(R.string.passport_dialog_doing_register);
        PhoneTokenRegisterParams params = PhoneTokenRegisterParams
                .copyFrom(mPhoneTokenRegisterParams)
                .password(pwd)
                .build();
        mRegisterPhoneUserInfoCallback = new _RegisterPhoneUserInfoCallback(getActivity(), mSid);
        mRegisterFutureTask = new PhoneLoginController().register(params, mRegisterPhoneUserInfoCallback);
    }

    /**
     * SysHelper.checkPassword returns an error message for the pair of inputs. A null or empty
     * message counts as valid. Any other message is shown under the fields and blocks the submit.
     */
    public final boolean checkPassword() {
        final String inputPwd = mPasswordView.getInputText();
        final String inputRepeatPwd = mConfirmPasswordView.getInputText();
        String errorMsg = SysHelper.checkPassword(getContext(), inputPwd, inputRepeatPwd);
        if (!TextUtils.isEmpty(errorMsg)) {
            AccountLogger.log("InputRegisterPasswordFragment", "InputRegisterPasswordFragment>>set password invalid");
            mPasswordInvalidPromptMsg.setText(errorMsg);
            return false;
        }
        return true;
    }

    @Override
    public String getLoginTypeStatName() {
        // Fixed label that names this page in login-type statistics.
        return "注册设置密码";
    }

    @Override
    public BaseFragment.StatParams getStatParams() {
        return new BaseFragment.StatParams("注册设置密码页面", null);
    }

    /**
     * Each handler returns early when the activity is no longer alive. Each outcome records the
     * finish-click statistic, with 1 on success and 0 on failure. In the one-step token case the 0
     * is recorded through onRegisterFailed.
     */
    public class _RegisterPhoneUserInfoCallback extends RegisterPhoneUserInfoCallback {

        public _RegisterPhoneUserInfoCallback(Context context, String sid) {
            super(context, sid);
        }

        @Override
        public void onRegisterSuccess(AccountInfo accountInfo) {
            if (!isActivityAlive()) {
                return;
            }
            setPwdStat("click", getString(R.string.passport_stat_tip_register_set_pwd_click_finish), 1);
            mLoginLoadingDialog.dismiss();
            // The pass token is stored before finishWithLoginResult hands the account back to the
            // activity.
            LoginAndRegisterController.storePassToken(getActivity(), accountInfo);
            LoginAndRegisterController.finishWithLoginResult(getActivity(),
                    accountInfo, mLoginAgreementAndPrivacy);
        }

        @Override
        public void onRegisterFailed(String message) {
            if (!isActivityAlive()) {
                return;
            }
            setPwdStat("click", getString(R.string.passport_stat_tip_register_set_pwd_click_finish), 0);
            // Keeps the failure message in LoginFailedReasonHolder before the dialog is closed and
            // the message is toasted.
            LoginFailedReasonHolder.set(message);
            mLoginLoadingDialog.dismiss();
            showToast(message);
        }

        @Override
        public void onTokenExpired() {
            if (!isActivityAlive()) {
                return;
            }
            // In one-step login, an expired token is reported through onRegisterFailed with an
            // invalid-token message, which records the statistic, closes the dialog and toasts.
            // The user is then sent back to phone-number input. Otherwise the statistic is
            // recorded here and the base class handling runs.
            if (mIsOneStepLogin) {
                onRegisterFailed(context.getString(R.string.passport_request_error_invalid_token));
                mLoginUIAction.gotoFragment(BaseLoginFragment.LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
            } else {
                setPwdStat("click", getString(R.string.passport_stat_tip_register_set_pwd_click_finish), 0);
                super.onTokenExpired();
            }
        }

        @Override
        public void onServerError(PhoneLoginController.ErrorCode errCode, PassThroughErrorInfo errorInfo) {
            if (!isActivityAlive()) {
                return;
            }
            setPwdStat("click", getString(R.string.passport_stat_tip_register_set_pwd_click_finish), 0);
            // The stored reason keeps both the server's tips and the message derived from the
            // error code. The base class then handles the error.
            LoginFailedReasonHolder.set(errorInfo.getTips(),
                    LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
            mLoginLoadingDialog.dismiss();
            super.onServerError(errCode, errorInfo);
        }
    }
}
