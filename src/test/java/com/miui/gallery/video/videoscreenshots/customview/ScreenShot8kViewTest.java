/*
 * Builds the 8K frame capture view in an empty activity and reads its package-visible fields
 * directly. The first test registers a callback that records only sureScreenShot, then shows a 768
 * by 432 bitmap. It checks the preview width, two button labels and that the sure button calls
 * back. The second test feeds both scan-completed listeners a path with a null URI and checks that
 * no activity is started.
 */
package com.miui.gallery.video.videoscreenshots.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.miui.gallery.activity.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The 8K video's frame capture: the frame shows in a preview as wide as its portrait box (311.33dp) with Cancel,
 * Save and Share under it; Save asks the player for the full-size shot.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShot8kViewTest {

    @Test
    public void theFrameShowsWithItsButtonsAndSaveAsksForTheShot() {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ScreenShot8kView view = new ScreenShot8kView(host, null);
        // A one-element array lets the anonymous callback set a flag the test reads afterwards,
        // since captured locals must be effectively final.
        boolean[] asked = new boolean[1];
        view.registerCallback(new ScreenShot8kView.ScreenShotEventCallback() {
            @Override
            public void sureScreenShot() {
                asked[0] = true;
            }

            @Override
            public void screenShotEnd() {
            }

            @Override
            public void setShowSnapStatus(boolean show) {
            }

            @Override
            public void onShowController() {
            }

            @Override
            public void onScreenShotTimeout() {
            }
        });
        view.showBitmap(Bitmap.createBitmap(768, 432, Bitmap.Config.ARGB_8888));

        float density = host.getResources().getDisplayMetrics().density;
        // The width is compared in pixels: 311.33 dp times the display density, rounded, so at
        // density 1.5 it is round(466.995) = 467.
        assertEquals(Math.round(311.33f * density), view.mIvBitmap.getLayoutParams().width);
        assertEquals("Cancel", ((TextView) view.mVCancel).getText().toString());
        assertEquals("Share", ((TextView) view.mVShare).getText().toString());
        view.mVSure.performClick();
        assertTrue(asked[0]);
    }

    @Test
    public void aScanOfTheSavedShotThatGivesNoUriSharesNothing() {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        ScreenShot8kView view = new ScreenShot8kView(host, null);
        // Both listeners get the same saved path and a null URI, which is the case of a scan that
        // yields no URI.
        view.mScanCompletedNotifyGalleryListener.onScanCompleted("/sdcard/DCIM/Camera/shot.jpg", null);
        view.mScanCompletedListener.onScanCompleted("/sdcard/DCIM/Camera/shot.jpg", null);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
