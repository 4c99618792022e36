/*
 * Two tests on GetInviteUserInfoActivity. The first gives the shadow network internet capability,
 * opens the page for an album, types an account and taps search. It then polls until the latest
 * toast is the lookup-failed hint and checks that no activity was started. The second calls
 * checkUserIdValid directly on ids at either side of the six-character limit and on null.
 */
package com.miui.gallery.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.miui.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** Inviting by account: the account is looked up on the cloud server; one that is not found gets the hint. */
@RunWith(RobolectricTestRunner.class)
public class GetInviteUserInfoActivityTest {

    @Test
    public void anAccountThatIsNotFoundIsNotInvited() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        // Adds the internet capability to the active network's shadow capabilities, so the page
        // sees a connected network when it looks the account up.
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetInviteUserInfoActivity.class)
                .putExtra("albumid", "1234567-98765").putExtra("localAlbumid", "5");
        GetInviteUserInfoActivity page = Robolectric.buildActivity(GetInviteUserInfoActivity.class, intent).setup().get();
        EditText account = page.findViewById(R.id.edit_text);
        Button search = page.findViewById(R.id.btn);
        // With the text field still empty, the search button starts out disabled; typing an id
        // below enables it.
        assertFalse(search.isEnabled());

        account.setText("7654321");
        assertTrue(search.isEnabled());
        search.performClick();
        String hint = page.getString(R.string.get_user_info_failed_hint);
        // Waits at most 50 rounds of 100 ms, about five seconds. The sleep lets work off the main
        // thread finish, and the idle runs what it posted back; the loop ends as soon as the hint
        // toast shows.
        for (int i = 0; i < 50 && !hint.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // A null next started activity means the failed lookup opened no invite page.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void anIdUnderSixCharactersIsNotValid() {
        GetInviteUserInfoActivity page = Robolectric.buildActivity(GetInviteUserInfoActivity.class).setup().get();
        // Five characters and null are both rejected while six is accepted, so six is the shortest
        // valid id.
        assertFalse(page.checkUserIdValid("12345"));
        assertFalse(page.checkUserIdValid(null));
        assertTrue(page.checkUserIdValid("123456"));
    }
}
