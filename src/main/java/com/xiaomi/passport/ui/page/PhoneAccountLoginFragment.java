/*
 * Presents a one-tap login page that lists the phone numbers found for the device's SIM cards and
 * logs in or registers with the one the user picks. Accounts come from the fragment arguments or
 * from a background query. updateViews then picks a single-card or dual-card layout, or moves on
 * to manual phone number entry when none are found. A card click first requires the agreement
 * checkbox. Registered numbers then start an async login whose outcome returns through
 * _LoginPhoneAccountCallback. Unregistered numbers open a confirm dialog that leads to the
 * password step. The dialog's phone and account are saved and restored across recreation, and
 * releaseViews cancels all pending work when the view is destroyed.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.utils.AccountLogger;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.callback.LoginPhoneAccountCallback;
import com.xiaomi.passport.task.BgTask;
import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.internal.util.SysHelper;
import com.xiaomi.passport.ui.presenter.PhoneAutoLoginFragmentPresenter;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.utils.LoginFailedReasonHolder;
import com.xiaomi.passport.ui.view.AgreementView;
import com.xiaomi.passport.ui.view.PassportDialog;
import com.xiaomi.passport.ui.view.PhoneCard;
import com.xiaomi.passport.ui.view.QueryPhoneAccountViewHolder;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.CountryCodePhoneNumber;
import com.xiaomi.passport.utils.MultiLangTextFormatter;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import java.util.List;

/**
 * 一键登录的 Fragment
 */
public class PhoneAccountLoginFragment extends BaseLoginFragment {

    /**
     * Bundle keys for the pending register dialog state, written only while that dialog is
     * showing.
     */
    public final String KEY_SHOW_PHONE = "show_phone";
    public final String KEY_PHONE_ACCOUNT = "phone_account";

    public View mRootView;
    public QueryPhoneAccountViewHolder mQueryPhoneAccountViewHolder;
    public PhoneCard mPhoneAccountCard1;
    public PhoneCard mPhoneAccountCard2;
    public AgreementView mAgreementView;
    public Button mLoginOtherButton;

    /**
     * Holds the in-flight login, so a repeated card click cancels the older request and view
     * teardown cancels the current one.
     */
    public SimpleFutureTask<AccountInfo> mLoginPhoneAccountTask;
    public BgTask<List<PhoneAccount>> mQueryPhoneAccountTask;
    /**
     * Null means the accounts are not known yet and the query spinner is shown. An empty list
     * means no usable account was found.
     */
    public List<PhoneAccount> mPhoneAccountList;

    public SimpleFutureTask<AccountInfo> mRegisterPhoneAccountTask;
    public PassportDialog registerDialog;
    /**
     * Formatted number and account behind the register dialog, kept so the dialog can be rebuilt
     * after the fragment is recreated.
     */
    public String mShowPhone;
    public PhoneAccount mPhoneAccount;
    /**
     * Reported through getLoginTypeStatName. onCardClicked overwrites it with the registered or
     * unregistered variant before login or registration starts.
     */
    public String mStatLoginType = "一键登录";
    /**
     * Read from the arguments in initVars and passed to the background query; 0 when the argument
     * is absent.
     */
    public int mAccountPhoneNumberSourceFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.passport_fragment_phone_account_login, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initVars must fill the account list before initSettings decides
        // whether to query, and updateViews relies on both.
        initVars();
        initSettings();
        updateViews();

        // If the register dialog was open when state was saved, reopen it with the same number and
        // account.
        if (savedInstanceState != null) {
            mShowPhone = savedInstanceState.getString(KEY_SHOW_PHONE);
            mPhoneAccount = savedInstanceState.getParcelable(KEY_PHONE_ACCOUNT);
            if (mShowPhone != null && mPhoneAccount != null) {
                showIsRegisterDialog(mShowPhone, mPhoneAccount);
            }
        }
    }

    @Override
    public void onDestroyView() {
        releaseViews();
        super.onDestroyView();
    }

    public void initViews(View rootView) {
        mRootView = rootView;

        mQueryPhoneAccountViewHolder = new QueryPhoneAccountViewHolder(rootView.findViewById(R.id.query_phone_account));
        // Skipping abandons the running account query so its result cannot change pages after
        // navigation.
        mQueryPhoneAccountViewHolder.setOnActionClickListener(new QueryPhoneAccountViewHolder.OnActionClickListener() {
            @Override
            public void onSkipClicked(View view) {
                cancelQueryAccount();
                mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
            }
        });

        mLoginOtherButton = (Button) rootView.findViewById(R.id.login_other);
        mLoginOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded as single-SIM only when exactly one account is shown; zero
                // accounts falls into the dual-SIM branch.
                if (getAccountNum() == 1) {
                    statClick(R.string.passport_stat_tip_single_sim_login_page_click_login_other);
                } else {    // 双卡
                    statClick(R.string.passport_stat_tip_double_sim_login_page_click_login_other);
                }
                mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, false, false);
            }
        });
    }

    @Override
    public boolean isUserAgreementSelected() {
        // Before updateViews has chosen an agreement view, this reports agreed rather than
        // blocking.
        return mAgreementView == null || mAgreementView.isUserAgreedProtocol();
    }

    @Override
    public String getAgreements() {
        // Reads from whichever agreement view updateViews bound for the single or dual layout.
        return mAgreementView.getAppAgreement();
    }

    @Override
    public void onCallAgreementConfirm(final View.OnClickListener onAgreeClick) {
        showAgreementDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClick.onClick(v);
            }
        });
    }

    @Override
    public void setUserAgreementState(boolean isAgreed) {
        if (mAgreementView != null) {
            mAgreementView.setUserAgreementSelected(isAgreed);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dialog data is saved only when the dialog is visible, so a dismissed dialog is not
        // reopened on restore.
        if (registerDialog != null && registerDialog.isShowing()) {
            outState.putString(KEY_SHOW_PHONE, mShowPhone);
            outState.putParcelable(KEY_PHONE_ACCOUNT, mPhoneAccount);
        }
    }

    private void initVars() {
        Bundle args = getFullArguments();
        mAccountPhoneNumberSourceFlag = args.getInt("account_phone_number_source_flag", 0);
        // A list already held by this instance takes precedence over the argument list, so
        // accounts loaded earlier are not replaced by the original arguments.
        mPhoneAccountList = mPhoneAccountList == null ? args.getParcelableArrayList("phone_accounts") : mPhoneAccountList;
    }

    public boolean canShowSNS() {
        return true;
    }

    private void initSettings() {
        // An empty argument list is queried again as well, not just a missing one.
        if (mPhoneAccountList == null || mPhoneAccountList.isEmpty()) {
            queryPhoneAccount();
        }
        // SNS login stays hidden until updateViews has a non-null account list and consults
        // canShowSNS.
        mLoginUIAction.showSNSLoginFragment(false);
    }

    private void releaseViews() {
        cancelQueryAccount();
        // The query is cancelled before the view holder is released, so the success callback
        // cannot touch released views.
        mQueryPhoneAccountViewHolder.release();
        if (mLoginPhoneAccountTask != null) {
            mLoginPhoneAccountTask.cancel(true);
            mLoginPhoneAccountTask = null;
        }
        if (mRegisterPhoneAccountTask != null) {
            mRegisterPhoneAccountTask.cancel(true);
            mRegisterPhoneAccountTask = null;
        }
        // Dismissing here keeps the dialog from outliving the view. onSaveInstanceState runs
        // before this and has already captured its state.
        if (registerDialog != null) {
            registerDialog.dismiss();
            registerDialog = null;
        }
    }

    private void updateViews() {
        // The list is still unknown because a query is pending; the spinner stays visible and
        // queryPhoneAccount calls this again with the result.
        if (mPhoneAccountList == null) {
            mQueryPhoneAccountViewHolder.setVisible(true);
            return;
        } else {
            mLoginUIAction.showSNSLoginFragment(canShowSNS());
        }

        if (mPhoneAccountList.size() != 0) { // 获取到账号
            mQueryPhoneAccountViewHolder.setVisible(false);
            View singlePhoneAccount = mRootView.findViewById(R.id.single_phone_account);
            View doublePhoneAccount = mRootView.findViewById(R.id.double_phone_account);
            // Any size other than 1 uses the dual layout with indices 0 and 1. For example, with
            // three accounts only the first two get cards.
            if (mPhoneAccountList.size() == 1) { // 单卡
                singlePhoneAccount.setVisibility(View.VISIBLE);
                doublePhoneAccount.setVisibility(View.GONE);
                // The agreement view belongs to the chosen layout, so it is reassigned here and
                // all later agreement checks go through it.
                mAgreementView = (AgreementView) singlePhoneAccount.findViewById(R.id.agreement_view_for_single);
                mPhoneAccountCard1 = (PhoneCard) singlePhoneAccount.findViewById(R.id.phone_account_card);

                mPhoneAccountCard1.update(mPhoneAccountList.get(0));
                // 一键登录
                View view = singlePhoneAccount.findViewById(R.id.login_or_register);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In single-card mode the click target is the login_or_register view, not
                        // the card itself.
                        onCardClicked(v, mPhoneAccountList.get(0));
                    }
                });
            } else {  // 双卡
                singlePhoneAccount.setVisibility(View.GONE);
                doublePhoneAccount.setVisibility(View.VISIBLE);
                mAgreementView = (AgreementView) doublePhoneAccount.findViewById(R.id.agreement_view_for_double);
                mPhoneAccountCard1 = (PhoneCard) doublePhoneAccount.findViewById(R.id.phone_account_card_1);
                mPhoneAccountCard2 = (PhoneCard) doublePhoneAccount.findViewById(R.id.phone_account_card_2);
                mPhoneAccountCard1.update(mPhoneAccountList.get(0));
                mPhoneAccountCard1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardClicked(v, mPhoneAccountList.get(0));
                    }
                });
                mPhoneAccountCard2.update(mPhoneAccountList.get(1));
                mPhoneAccountCard2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardClicked(v, mPhoneAccountList.get(1));
                    }
                });
            }
            mAgreementView.setLoginAgreementAndPrivacy(mLoginAgreementAndPrivacy);
            // Every listed account is handed to the agreement view, not just the one the user
            // later clicks.
            mAgreementView.updateUserAgreement(mPhoneAccountList.toArray(new PhoneAccount[0]));
            mAgreementView.setVisibility(mNeedShowUserAgreement ? View.VISIBLE : View.GONE);
        } else {  //无账号可以登录
            // An empty list sends the user to manual number entry, just as a null query result
            // does.
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
        }
    }

    public final void queryPhoneAccount() {
        // Any earlier query is cancelled first, so at most one result can arrive and update the
        // page.
        cancelQueryAccount();
        // Only the application context goes to the background runnable, so the work does not hold
        // the Activity. No failure runnable is given.
        mQueryPhoneAccountTask = new BgTask<>(
                new QueryPhoneAccountBgRunnable(getContext().getApplicationContext(), mSid, mAccountPhoneNumberSourceFlag),
                new BgTask.SuccessResultRunnable<List<PhoneAccount>>() {
                    @Override
                    public void run(List<PhoneAccount> phoneAccountList) {
                        // The result may arrive after the host Activity is gone; in that case it
                        // is dropped.
                        if (!isActivityAlive()) {
                            return;
                        }
                        // 无账号可以登录
                        if (phoneAccountList == null) {
                            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
                            return;
                        }
                        mPhoneAccountList = phoneAccountList;
                        // A non-null result is stored before updateViews, so an empty list reaches
                        // the no-account branch there.
                        updateViews();
                    }
                }, null);
        mQueryPhoneAccountTask.execute();
    }

    public final void cancelQueryAccount() {
        if (mQueryPhoneAccountTask != null) {
            mQueryPhoneAccountTask.cancelAndRelease();
            mQueryPhoneAccountTask = null;
        }
    }

    public final void onCardClicked(View source, final PhoneAccount phoneAccount) {
        // The statistic is chosen by the current list size, counted the same way as in the
        // login-other button.
        if (getAccountNum() == 1) {
            statClick(R.string.passport_stat_tip_single_sim_login_page_click_login_now);
        } else {    // 双卡
            statClick(R.string.passport_stat_tip_double_sim_login_page_click_sim_login);
        }
        // Without agreement, a dialog is shown; accepting it ticks the checkbox and calls this
        // method again with the same account. That second pass then passes this check.
        if (!mAgreementView.isUserAgreedProtocol()) {
            showAgreementDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAgreementView.setUserAgreementSelected(true);
                    onCardClicked(v, phoneAccount);
                }
            });
            return;
        }

        // Registered numbers log in directly; others need a registration confirmation first.
        if (phoneAccount.canLogin()) {
            mStatLoginType = "一键登录-已注册手机号";
            mLoginLoadingDialog.show(R.string.passport_dialog_doing_login);
            // A previous login still running is cancelled, so only the latest request's callback
            // matters.
            if (mLoginPhoneAccountTask != null) {
                mLoginPhoneAccountTask.cancel(true);
            }
            mLoginPhoneAccountTask = LoginAndRegisterController.loginPhoneAccount(getContext(), mSid, phoneAccount,
                    new _LoginPhoneAccountCallback(getContext()));
        } else {
            mStatLoginType = "一键登录-未注册手机号";
            // The number gets its country code added and is forced left-to-right so it reads
            // correctly in right-to-left languages. It is for display only.
            final String phoneNumber = MultiLangTextFormatter.forceLTR(CountryCodePhoneNumber.addPhoneWithCountyCode(phoneAccount.registerUserInfo.phone));
            // These fields mirror the dialog's contents for onSaveInstanceState.
            mShowPhone = phoneNumber;
            mPhoneAccount = phoneAccount;
            showIsRegisterDialog(phoneNumber, phoneAccount);
        }
    }

    /**
     * Each call creates a new dialog and replaces the registerDialog reference. Cancel has no
     * listener and only closes the dialog.
     */
    public void showIsRegisterDialog(final String phoneNumber, final PhoneAccount phoneAccount) {
        registerDialog = new PassportDialog(getContext());
        registerDialog.setTitle(getString(R.string.passport_register_dialog_title))
                .setMessage(String.format(getString(R.string.pasport_register_dialog_message), phoneNumber))
                .setPositiveButton(getString(R.string.passport_register_dialog_positive), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button passes the raw registerUserInfo phone rather than
                        // the formatted display number.
                        registerPhoneUserInfo(phoneAccount.registerUserInfo.phone, phoneAccount);
                    }
                }).setNegativeButton(getString(android.R.string.cancel), null).show();
    }

    public final void registerPhoneUserInfo(String phoneNumber, PhoneAccount phoneAccount) {
        // Pairs the phone ticket token with the hashed number and activator token from the account
        // certification, then opens the password step.
        AccountLogger.log("PhoneAccountLoginFragment", "start to set password");
        ActivatorPhoneInfo activatorPhoneInfo = new ActivatorPhoneInfo.Builder()
                .phoneHash(phoneAccount.accountCertification.hashedPhoneNumber)
                .activatorToken(phoneAccount.accountCertification.activatorToken)
                .build();
        InputRegisterPasswordFragment inputPwFragment = InputRegisterPasswordFragment.newInstance(
                new PhoneTokenRegisterParams.Builder()
                        .phoneTicketToken(phoneNumber, phoneAccount.registerUserInfo.ticketToken)
                        .phoneHashActivatorToken(activatorPhoneInfo)
                        .serviceId(mSid)
                        .build(), getArguments(), true
        );
        // The password page replaces this fragment in the container that holds this fragment's
        // view, found through the view's parent id, so getView must be non-null here.
        SysHelper.replaceToFragment(getActivity(), inputPwFragment, false, true, ((ViewGroup) getView().getParent()).getId());
    }

    /**
     * A static nested class, so the background work keeps no reference to the fragment; it holds
     * only the application context, sid and source flag.
     */
    public static class QueryPhoneAccountBgRunnable implements BgTask.BgTaskRunnable<List<PhoneAccount>> {

        public final Context appContext;
        public final String sid;
        public final int queryFlag;

        private QueryPhoneAccountBgRunnable(Context context, String sid, int queryFlag) {
            this.appContext = context;
            this.sid = sid;
            this.queryFlag = queryFlag;
        }

        @Override
        public List<PhoneAccount> run() {
            // Runs off the main thread; the returned list, possibly null, is handed to the
            // SuccessResultRunnable in queryPhoneAccount.
            return PhoneAutoLoginFragmentPresenter.getPhoneAccount(appContext, sid, new AccountPhoneNumberSourceFlag(queryFlag));
        }
    }

    /**
     * An inner class because it drives the fragment's loading dialog, navigation and toasts. Each
     * handler returns early if the Activity is no longer alive.
     */
    public class _LoginPhoneAccountCallback extends LoginPhoneAccountCallback {

        public _LoginPhoneAccountCallback(Context context) {
            super(context);
        }

        @Override
        public void onLoginSuccess(AccountInfo accountInfo) {
            if (!isActivityAlive()) {
                return;
            }
            mLoginLoadingDialog.dismiss();
            // The pass token is stored before the Activity is finished with the login result and
            // the agreement and privacy data.
            LoginAndRegisterController.storePassToken(getContext(), accountInfo);
            LoginAndRegisterController.finishWithLoginResult(getActivity(), accountInfo, mLoginAgreementAndPrivacy);
        }

        @Override
        public void onLoginFailed(String errorDesc) {
            if (!isActivityAlive()) {
                return;
            }
            // Stores the failure reason in LoginFailedReasonHolder before the loading dialog is
            // dismissed and a toast shows the same text.
            LoginFailedReasonHolder.set(errorDesc);
            mLoginLoadingDialog.dismiss();
            showToast(errorDesc);
        }

        @Override
        public void onNeedNotification(String ick, String notificationUrl) {
            if (!isActivityAlive()) {
                return;
            }
            LoginFailedReasonHolder.set("NeedNotification");
            mLoginLoadingDialog.dismiss();
            // Uses the callback's context field, passed to its constructor, to open the
            // notification page for the given URL.
            Intent intent = XiaomiAccountManager.get(context).getAccountNotificationActivityIntent("passportapi", notificationUrl, null, null);
            context.startActivity(intent);
        }

        @Override
        public void onTicketOrTokenInvalid() {
            // The base handling runs even when the Activity is gone; only the return to manual
            // number entry depends on the liveness check.
            super.onTicketOrTokenInvalid();
            if (!isActivityAlive()) {
                return;
            }
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
        }

        @Override
        public void onTzSignInvalid() {
            super.onTzSignInvalid();
            if (!isActivityAlive()) {
                return;
            }
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
        }

        @Override
        public void onServerError(PhoneLoginController.ErrorCode errorCode, PassThroughErrorInfo passThroughErrorInfo) {
            if (!isActivityAlive()) {
                return;
            }
            // The loading dialog is dismissed before the base class handles the server error.
            mLoginLoadingDialog.dismiss();
            super.onServerError(errorCode, passThroughErrorInfo);
        }
    }

    @Override
    public BaseFragment.StatParams getStatParams() {
        StatParams statParams;
        // Page browse statistics differ by account count: 1 is single-SIM, more than 1 is
        // dual-SIM, and 0 (including a pending query) sends no tip.
        int accountNum = getAccountNum();
        if (accountNum == 1) {
            statParams = new StatParams("一键登录页面", getString(R.string.passport_stat_tip_single_sim_login_page_browse));
        } else if (accountNum > 1) {
            statParams = new StatParams("一键登录页面", getString(R.string.passport_stat_tip_double_sim_login_page_browse));
        } else {    // 没有账号
            statParams = new StatParams("一键登录页面", null);
        }
        return statParams;
    }

    @Override
    public String getLoginTypeStatName() {
        return mStatLoginType;
    }

    public final int getAccountNum() {
        int accountNum = 0;
        // A null list, meaning the query has not finished, counts as 0 accounts.
        if (mPhoneAccountList == null) {
            accountNum = 0;
        } else {
            accountNum = mPhoneAccountList.size();
        }
        return accountNum;
    }
}
