/*
 * Runs the agreement dialogs on a started home page and collects every callback answer in one
 * list, so the order of the answers is checked along with the stored flags. Two refusals come
 * first, the negative button and then a cancel, and neither may set the accepted state or the CTA
 * network key. Only the positive button on the networking agreement sets the accepted state.
 */
package com.miui.gallery.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.activity.HomePageActivity;
import com.miui.gallery.preference.BaseGalleryPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The networking agreement stays in force: only the user's "agree" stores the consent; declining or dismissing
 * the dialog answers false and leaves the gallery off the network.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementsUtilsTest {

    @Test
    public void onlyAgreeingStoresTheConsent() {
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        // Precondition: the test starts with no stored acceptance; otherwise the later false
        // answers would prove nothing.
        assertFalse(AgreementsUtils.isNetworkingAgreementAccepted());

        AgreementsUtils.showUserAgreements(activity, answers::add);
        click(DialogInterface.BUTTON_NEGATIVE);
        AgreementsUtils.showUserAgreements(activity, answers::add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
        // Idling the main looper lets any queued dialog callback run before the answers are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, false), answers);
        assertFalse(AgreementsUtils.isNetworkingAgreementAccepted());
        assertFalse(BaseGalleryPreferences.CTA.containCTACanConnectNetworkKey());

        AgreementsUtils.showNetworkingAgreement(activity, answers::add);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(false, false, true), answers);
        assertTrue(AgreementsUtils.isNetworkingAgreementAccepted());

        // Accepted once, the networking agreement answers at once without asking again.
        ShadowDialog.reset();
        // The dialog record was reset just before this call, so a null latest dialog afterwards
        // shows that this call created no dialog.
        AgreementsUtils.showNetworkingAgreement(activity, answers::add);
        assertEquals(List.of(false, false, true, true), answers);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Clicks a button of the newest dialog and idles the main looper so the click's work runs. It
     * also asserts that the dialog was showing before the click and closed after it.
     */
    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
