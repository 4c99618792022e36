/*
 * Exercises the AI access page from the entrance tap through the privacy dialog to the outcome the
 * server decides. Without access, a dialog appears whose button finishes the page; granted access
 * keeps the page open; and without a network connection, a toast appears. setUp gives each test an
 * account with an auth token and the network-consent preference. The test server and its system
 * properties are created once and shared through server(), also by the other AI tests, so a test
 * that grants access must deny it again afterwards.
 */
package com.miui.gallery.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.ai.activity.AiAccessActivity;
import com.miui.gallery.ai.activity.AiImageCreateFailActivity;
import com.miui.gallery.ai.standin.AiCreationServer;
import com.miui.gallery.ai.utils.AiGalleryUtil;
import com.miui.gallery.ai.widget.AiEntranceViewClickListener;
import com.miui.gallery.preference.BaseGalleryPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The AI access page against the creation server's stand-in, which refuses access unless a test grants it. */
@RunWith(RobolectricTestRunner.class)
public class AiAccessActivityTest {
    /**
     * Shared by every test in the JVM and created lazily by server().
     */
    private static AiCreationServer sServer;
    private Application mApp;

    /** One server for the JVM: RequestUtils reads "gallery.ai.host" once, when it is first used. */
    static synchronized AiCreationServer server() throws IOException {
        // The server is started only on first use, so the host property is set once and later
        // calls return the same instance.
        if (sServer == null) {
            sServer = AiCreationServer.start();
            System.setProperty("gallery.ai.host", sServer.host());
            // The AI service's requests carry the device's advertising id, which a device with the identifier service has.
            System.setProperty("miui.oaid", "test-oaid");
        }
        return sServer;
    }

    @Before
    public void setUp() throws IOException {
        server();
        mApp = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(mApp);
        Account account = new Account("12345", "com.xiaomi");
        shadowOf(accountManager).addAccount(account);
        // Stores an auth token on the test account, so requests that look one up find it.
        accountManager.setAuthToken(account, "miuisec_avatar", "avatar-token,avatar-security");
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
    }

    @Test
    public void entranceOpensAccessPageThatShowsNoAccessByDefault() throws Exception {
        // Without this call, the page takes the no-network path checked in
        // noNetworkShowsTheNoNetToast.
        connectNetwork();
        AiAccessActivity page = openFromEntrance();
        agreeToPrivacy();

        // Polls until the newest showing dialog carries the no-access title. Meanwhile titleOf
        // returns an empty string, so the condition stays false instead of failing on a null
        // dialog.
        ViewTestSupport.idleUntil(() -> titleOf(ShadowDialog.getLatestDialog()).equals(mApp.getString(R.string.ai_no_access_title)));
        assertTrue(!AiGalleryUtil.Companion.hasUseAccess());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void grantedAccessKeepsThePageForTheGoButton() throws Exception {
        connectNetwork();
        // Access is granted before the page opens, so the server allows access from its first
        // answer.
        server().grantAccess();
        try {
            AiAccessActivity page = openFromEntrance();
            agreeToPrivacy();
            ViewTestSupport.idleUntil(AiGalleryUtil.Companion::hasUseAccess);
            assertTrue(!page.isFinishing());
        } finally {
            // Restores the refusing default even when an assertion fails, because the server
            // outlives this test.
            server().denyAccess();
        }
    }

    @Test
    public void noNetworkShowsTheNoNetToast() throws Exception {
        // Unlike the other page tests, this one never calls connectNetwork.
        openFromEntrance();
        agreeToPrivacy();
        ViewTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mApp.getString(R.string.ai_no_net_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCreationFailurePageClosesWithoutAccess() {
        AiImageCreateFailActivity page = Robolectric.buildActivity(AiImageCreateFailActivity.class).setup().get();
        assertTrue(page.isFinishing());
    }

    /**
     * The AI entrance's tap once its filter library is there (AiEntranceViewClickListener.readyJumpTargetPage): without
     * access yet, the access page opens.
     */
    private AiAccessActivity openFromEntrance() {
        // A plain started activity serves as the host, so the intent it starts can be read from
        // its shadow.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new AiEntranceViewClickListener().readyJumpTargetPage(host);
        android.content.Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AiAccessActivity.class.getName(), started.getComponent().getClassName());
        // The page is built from the very intent the entrance started, so that intent's extras
        // reach the page.
        return Robolectric.buildActivity(AiAccessActivity.class, started).setup().get();
    }

    private void agreeToPrivacy() {
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Requires the privacy dialog to be the first thing the page shows, before any access
        // result.
        assertEquals(mApp.getString(R.string.ai_privacy_title), titleOf(privacy));
        ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String titleOf(Dialog dialog) {
        // A missing or hidden dialog counts as having no title, which lets idleUntil conditions
        // poll before any dialog exists.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        // The title view is found by the AppCompat alertTitle id anywhere in the window's view
        // tree; if no view matches, the result is also an empty string.
        TextView title = ViewTestSupport.find(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && v.getId() == androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : String.valueOf(title.getText());
    }

    private void connectNetwork() {
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Attaches the internet capability to the currently active network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
