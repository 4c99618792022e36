package com.xiaomi.passport.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.IntentUtil;
import com.xiaomi.account.passportsdk.account_sso.R;
import com.xiaomi.passport.ui.internal.AccountLoginActivity;
import com.xiaomi.passport.ui.utils.LoginFailedReasonHolder;
import com.xiaomi.passport.ui.view.AgreementView;
import com.xiaomi.passport.ui.view.EditTextGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutionException;

/**
 * The gallery's request to sign in to a Xiaomi account reaches the account app's sign-in screen (stand-in); its
 * one-tap page finds no SIM account and hands over to the password page: an empty id is refused; a sign-in without
 * the agreement asks for it first and signs in once it is accepted; the sign-in server is not here, so its error
 * answer ends the wait and the page stays, signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginFragmentTest {

    @Test
    public void signInRequestShowsThePasswordPage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LoginFailedReasonHolder.set(null);
        IntentUtil.guideToLoginXiaomiAccount(app, GalleryIntent.CloudGuideSource.NOTIFICATION);
        Intent request = shadowOf(app).getNextStartedActivity();
        ResolveInfo handler = app.getPackageManager().resolveActivity(request, 0);
        assertNotNull(handler);
        assertEquals(AccountLoginActivity.class.getName(), handler.activityInfo.name);

        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent(request).setClassName(app, handler.activityInfo.name)).setup().get();
        // the one-tap page looks the SIM accounts up off the main thread, finds none and hands over
        for (int i = 0; i < 50 && !(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof PasswordLoginFragment); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PasswordLoginFragment page = (PasswordLoginFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        Button login = activity.findViewById(R.id.login);

        login.performClick();
        assertEquals(app.getString(R.string.passport_error_empty_user_id), ShadowToast.getTextOfLatestToast());

        ((EditTextGroupView) activity.findViewById(R.id.login_id)).setInputText("user@example.com");
        ((EditTextGroupView) activity.findViewById(R.id.password)).setInputText("secret123");
        // a tap within a second of the last one is ignored
        Thread.sleep(1100);
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no sign-in before the agreement is accepted", page.mLoginTask);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AgreementView) activity.findViewById(R.id.agreement_view)).isUserAgreedProtocol());
        assertNotNull(page.mLoginTask);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog);

        try {
            page.mLoginTask.get();
        } catch (ExecutionException expected) {
            // no sign-in server
        }
        // the answer comes to the main thread after get() returns
        for (int i = 0; i < 50 && waiting.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(waiting.isShowing());
        assertNotNull(LoginFailedReasonHolder.get());
        assertFalse(activity.isFinishing());
        assertSame(page, activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
