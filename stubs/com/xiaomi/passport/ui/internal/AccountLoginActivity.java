package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xiaomi.passport.ui.page.BaseLoginFragment;
import com.xiaomi.passport.ui.page.PasswordLoginFragment;
import com.xiaomi.passport.ui.page.PhoneAccountLoginFragment;

/**
 * Stand-in for the account app's sign-in screen (a sign-in service, not rebuilt), which the app's request to add a
 * "com.xiaomi" account reaches: it hosts the account SDK's sign-in pages and switches between them, starting with
 * the one-tap page of the SIMs' accounts. The phone-number page is not in the first commit: the password page,
 * which also takes a phone number, stands for it.
 */
public class AccountLoginActivity extends AppCompatActivity implements BaseLoginFragment.LoginUIAction {
    private static final int CONTAINER_ID = android.R.id.content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            gotoFragment(BaseLoginFragment.LoginFragmentType.PHONE_ACCOUNT_LOGIN, null, false, false);
        }
    }

    @Override
    public void gotoFragment(BaseLoginFragment.LoginFragmentType type, Bundle args, boolean addToBackStack,
            boolean clearBackStack) {
        if (clearBackStack) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment page = type == BaseLoginFragment.LoginFragmentType.PHONE_ACCOUNT_LOGIN
                ? new PhoneAccountLoginFragment() : new PasswordLoginFragment();
        page.setArguments(args);
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, page);
        if (addToBackStack) {
            transaction.addToBackStack(type.name());
        }
        transaction.commit();
    }

    @Override
    public void showSNSLoginFragment(boolean show) {
        // No sign-in through other networks' accounts is offered.
    }
}
