package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xiaomi.passport.ui.page.BaseLoginFragment;
import com.xiaomi.passport.ui.page.PasswordLoginFragment;

/**
 * Stand-in for the account app's sign-in screen (a sign-in service, not rebuilt), which the app's request to add a
 * "com.xiaomi" account reaches: it hosts the account SDK's password sign-in page and switches pages for it. The
 * phone-number page is not in the first commit: asking for it says so.
 */
public class AccountLoginActivity extends AppCompatActivity implements BaseLoginFragment.LoginUIAction {
    private static final int CONTAINER_ID = android.R.id.content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            gotoFragment(BaseLoginFragment.LoginFragmentType.PASSWORD_LOGIN, null, false, false);
        }
    }

    @Override
    public void gotoFragment(BaseLoginFragment.LoginFragmentType type, Bundle args, boolean addToBackStack,
            boolean clearBackStack) {
        if (type != BaseLoginFragment.LoginFragmentType.PASSWORD_LOGIN) {
            Toast.makeText(this, "This sign-in page is not here", Toast.LENGTH_SHORT).show();
            return;
        }
        if (clearBackStack) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment page = new PasswordLoginFragment();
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
