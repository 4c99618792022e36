/*
 * Checks, under a night-mode configuration, that the gallery tips view picks its dark video
 * resource, that a tap on its root starts the near-share activity from the host activity, and that
 * its close button calls the listener set on it.
 */
package com.miui.mishare.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.miui.mishare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/** The near-share tips: a tap opens the near-share screen, the close button tells its listener; the video follows the theme. */
@RunWith(RobolectricTestRunner.class)
public class NearShareGalleryTipsViewTest {

    @Test
    @Config(qualifiers = "night")
    public void aTapOpensNearShareAndCloseTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NearShareGalleryTipsView tips = new NearShareGalleryTipsView(activity, null);
        AtomicBoolean closed = new AtomicBoolean();
        tips.setTipsViewCloseListener(() -> closed.set(true));

        // The uri ends in "/" followed by the raw resource id, so matching the dark resource's id
        // shows the view read the night qualifier when it was built.
        assertTrue(tips.mVideoUri.toString().endsWith("/" + R.raw.tips_view_dark_icon_gallery));
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        // Robolectric records activities started from the host instead of launching them;
        // getNextStartedActivity hands back the recorded intent, or null if nothing was started.
        tips.findViewById(R.id.near_share_tips_root).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.miui.mishare.activity.MiShareNearShareActivity", started.getComponent().getClassName());

        tips.findViewById(R.id.near_share_tips_close).performClick();
        assertTrue(closed.get());
    }
}
