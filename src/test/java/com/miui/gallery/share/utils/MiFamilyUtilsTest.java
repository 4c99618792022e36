/*
 * Calls MiFamilyUtils to start the family page and reads the web page config out of the started
 * intent. It then invokes the config's first bridge method with an empty request and checks the
 * data that method hands the page. The album name, inviter id, user name and album id passed to
 * startMiFamily come back in that answer, the last three inside a nested JSON string.
 */
package com.miui.gallery.share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbWebViewPageConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Inviting family to a share album: the account's family page opens and asks the gallery for the invitation. */
@RunWith(RobolectricTestRunner.class)
public class MiFamilyUtilsTest {
    @Test
    public void theFamilyPageGetsTheInviterAndAlbumThroughItsBridge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiFamilyUtils.Companion.startMiFamily(activity, "123456", "Ann", "123456-98765", "Trip");

        // Robolectric records the started intent instead of opening the page, so the config can be
        // read from its parcelable extra.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        PassportJsbWebViewPageConfig config = intent.getParcelableExtra("passport_jsb_page_config");
        assertNotNull(config);
        ParcelablePassportJsbMethod method = config.urlInteractionStrategy.methods[0];
        assertEquals("getServiceData", method.getName());

        // The bridge result is itself a JSON string, and its callbackData field is a second JSON
        // string that is parsed again below.
        JSONObject answer = new JSONObject(method.invoke(null, new JSONObject()).getResult());
        assertEquals("micgallery", answer.getString("sid"));
        // The invitation description is the album name given to startMiFamily.
        assertEquals("Trip", answer.getString("invitationDescription"));
        assertEquals(30, answer.getInt("inviteChannel"));
        JSONObject callback = new JSONObject(answer.getString("callbackData"));
        assertEquals("123456", callback.getString("inviterId"));
        assertEquals("Ann", callback.getString("userName"));
        assertEquals("123456-98765", callback.getString("albumId"));
    }
}
