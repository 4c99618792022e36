/*
 * Runs the carousel on real JPEG files that the test writes itself. The carousel gets the list
 * through updateMedias, reports each slide through its next-slide listener, and is driven by the
 * main looper together with real sleeps, since it times slides by the wall clock. Stopping the
 * host activity must stop the carousel and its callbacks.
 */
package com.miui.gallery.carouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.gallery.activity.EmptyActivity;
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo;
import com.miui.gallery.carouse.view.GalleryCarouseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import kotlin.Unit;

/**
 * The carousel of the "that day" card on real photo files: it shows the first photo, then slides to the next
 * ones in turn while its page is visible, and stops when the page stops.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryCarouseViewTest {

    @Test
    public void theCarouselShowsThePhotosInTurnWhileThePageIsVisible() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false if the directory already exists, so either outcome is accepted.
        assertTrue(camera.mkdirs() || camera.isDirectory());
        List<ImagePreferInfo> photos = new ArrayList<>();
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            File file = new File(camera, "IMG_" + i + ".jpg");
            // A small image of one solid color, written as a real JPEG so the carousel can decode
            // a bitmap from it.
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            ImageIO.write(image, "jpg", file);
            ImagePreferInfo info = new ImagePreferInfo();
            info.setFilePath(file.getAbsolutePath());
            // Media ids start at 1.
            info.setMediaId(i + 1);
            info.setMimeType("image/jpeg");
            photos.add(info);
        }
        // A photo that is gone from the disk is dropped.
        ImagePreferInfo gone = new ImagePreferInfo();
        gone.setFilePath(new File(camera, "IMG_gone.jpg").getAbsolutePath());
        // Put at index 1, between real files, so the first two shown photos also check that the
        // missing one is skipped.
        photos.add(1, gone);

        // The controller is kept so the test can pause and stop the activity later.
        ActivityController<EmptyActivity> controller = Robolectric.buildActivity(EmptyActivity.class).setup();
        EmptyActivity activity = controller.get();
        GalleryCarouseView carousel = new GalleryCarouseView(activity, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(carousel, new FrameLayout.LayoutParams(320, 240));
        List<String> shown = new ArrayList<>();
        // A Kotlin lambda, so it has to return Unit.INSTANCE.
        carousel.setSlideShowNextListener((bitmap, index, path) -> {
            assertNotNull(bitmap);
            shown.add(path);
            return Unit.INSTANCE;
        });

        carousel.updateMedias(photos);
        // Four entries go in and three remain, since the missing file is dropped.
        assertEquals(3, carousel.getMediaInfos().size());
        carousel.startSliderShow();
        // A slide stays about three seconds (the carousel times its loop by the wall clock).
        for (int i = 0; i < 400 && shown.size() < 2; i++) {
            // Each round sleeps 20 ms of real time and advances the looper by 100 ms, because the
            // slide timing follows the wall clock. 400 rounds give about eight seconds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shown.toString(), shown.size() >= 2);
        assertTrue(shown.get(0), shown.get(0).endsWith("/IMG_0.jpg"));
        // The second slide is IMG_1, not the missing file that was inserted before it.
        assertTrue(shown.get(1), shown.get(1).endsWith("/IMG_1.jpg"));
        // The play state read while the slides are advancing.
        assertEquals(1, carousel.getCurrentPlayState());

        // The page stops: the carousel stops with it and shows nothing more.
        controller.pause().stop();
        // After pause and stop the play state changes, which shows the carousel followed its page.
        assertEquals(3, carousel.getCurrentPlayState());
        int count = shown.size();
        // Ten seconds of looper time is long enough for several slides, yet no callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(count, shown.size());
    }
}
