package com.miui.gallery.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ai.activity.AiPersonAlbumActivity;
import com.miui.gallery.ai.activity.AiSelectPhotoGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The person choice of an AI image (its subtitle counts photos): "Keep creating" is disabled, and drawn grey, until a
 * person is chosen; choosing the photos by hand first opens the guide, whose button goes on to the photos.
 */
@RunWith(RobolectricTestRunner.class)
public class AiPersonAlbumActivityTest {

    @Test
    public void keepCreatingLooksDisabledAndTheManualChoiceOpensTheGuide() {
        AiPersonAlbumActivity page = Robolectric.buildActivity(AiPersonAlbumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select 25 to 35 photos of one person", page.getSupportActionBar().getSubtitle().toString());
        TextView next = page.findViewById(R.id.next_step);
        assertFalse(next.isEnabled());
        GradientDrawable background = (GradientDrawable) next.getBackground().getCurrent();
        assertEquals(0xFFE0E0E0, background.getColor().getDefaultColor());

        page.findViewById(R.id.select_by_manual).performClick();
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals(AiSelectPhotoGuideActivity.class.getName(), guide.getComponent().getClassName());
        AiSelectPhotoGuideActivity guidePage = Robolectric.buildActivity(AiSelectPhotoGuideActivity.class, guide)
                .setup().get();
        assertEquals("Choose photos", ((TextView) guidePage.findViewById(R.id.select_photo)).getText().toString());
    }
}
