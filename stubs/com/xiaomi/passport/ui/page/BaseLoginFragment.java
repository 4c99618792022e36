package com.xiaomi.passport.ui.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.xiaomi.passport.ui.view.AgreementView;

/**
 * Stand-in for the account SDK's sign-in page base (outside code that no registry serves). The hosting activity is
 * the page's LoginUIAction (it switches pages). From the full arguments: the service id (`service_id`), the banner
 * business (`ext_banner_biz`) and whether the user agreement shows (`need_show_user_agreement`, default true). The
 * loading dialog shows while a request runs; a login that needs the agreement asks for it first; a captcha page
 * needs the sign-in server, which is not here, so the page is told that it can't be shown.
 */
public abstract class BaseLoginFragment extends BaseFragment {
    protected String mSid;
    protected String mExtBannerBiz;
    protected boolean mNeedShowUserAgreement;
    protected AgreementView.LoginAgreementAndPrivacy mLoginAgreementAndPrivacy;
    protected LoginUIAction mLoginUIAction;
    protected LoadingDialog mLoginLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginUIAction) {
            mLoginUIAction = (LoginUIAction) context;
        }
        mLoginLoadingDialog = new LoadingDialog(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getFullArguments();
        mSid = args.getString("service_id", "passportapi");
        mExtBannerBiz = args.getString("ext_banner_biz");
        mNeedShowUserAgreement = args.getBoolean("need_show_user_agreement", true);
        mLoginAgreementAndPrivacy = new AgreementView.LoginAgreementAndPrivacy(args.getString("app_agreement"));
    }

    /** A page without an agreement row needs no agreement. */
    public boolean isUserAgreementSelected() {
        return true;
    }

    public String getAgreements() {
        return null;
    }

    public void setUserAgreementState(boolean userAgreed) {
    }

    /** Asks the user to accept the agreement; accepting runs the listener. */
    public void onCallAgreementConfirm(View.OnClickListener onAgreed) {
        showAgreementDialog(onAgreed);
    }

    public void showAgreementDialog(View.OnClickListener onAgreed) {
        new AlertDialog.Builder(requireContext())
                .setMessage(getAgreements())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onAgreed.onClick(getView()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showCaptcha(String captchaUrl, OnCaptchaCallback callback) {
        showToast("Captcha needed: " + captchaUrl);
    }

    /** The sign-in pages that the host switches between. */
    public enum LoginFragmentType {
        INPUT_PHONE_NUMBER, PASSWORD_LOGIN, PHONE_ACCOUNT_LOGIN
    }

    /** The hosting activity's page switching. */
    public interface LoginUIAction {
        void gotoFragment(LoginFragmentType type, Bundle args, boolean addToBackStack, boolean clearBackStack);

        void showSNSLoginFragment(boolean show);
    }

    /** Told of the captcha the user typed and its token. */
    public interface OnCaptchaCallback {
        void onCaptcha(String userInputCaptcha, String captToken);
    }

    /** The page's "working" dialog. */
    public static class LoadingDialog {
        private final Context mContext;
        private ProgressDialog mDialog;

        public LoadingDialog(Context context) {
            mContext = context;
        }

        public void show(int messageRes) {
            dismiss();
            mDialog = ProgressDialog.show(mContext, null, mContext.getString(messageRes), true, false);
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }
}
