/*
 * Checks how the image-prefer strategies pick photos from a page's images. Each strategy gets a
 * callback at construction, and filter hands its choice to that callback. The tests read the
 * choice from what the callback stored.
 */
package com.miui.gallery.card.ui.imageprefer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The choice of the photos a card or carousel shows: the strategies that ImagePrefer picks, given the images of
 * a page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreferTest {

    /**
     * Builds a JPEG entry whose media id and mixed time both equal time, so the time argument
     * alone orders the entries and tells them apart.
     */
    private static ImagePreferInfo image(String path, long time) {
        ImagePreferInfo info = new ImagePreferInfo();
        info.setMediaId(time);
        info.setFilePath(path);
        info.setMixedTime(time);
        info.setMimeType("image/jpeg");
        return info;
    }

    @Test
    public void manyScreenshotsAndTwoPhotosStillGiveAnAnswer() {
        List<ImagePreferInfo> images = new ArrayList<>();
        // Twenty-nine screenshots and then two camera photos: the screenshots far outnumber the
        // camera shots.
        for (int i = 0; i < 29; i++) {
            images.add(image("/sdcard/DCIM/Screenshots/Screenshot_2024-06-10-09-00-" + (10 + i) + "-123.png", i));
        }
        images.add(image("/sdcard/DCIM/Camera/IMG_20240610_090000.jpg", 100));
        images.add(image("/sdcard/DCIM/Camera/IMG_20240611_090000.jpg", 101));
        // A one-slot array, because the lambda can only capture effectively final locals but still
        // has to record that it ran.
        boolean[] answered = new boolean[1];
        List<List<ImagePreferInfo>> result = new ArrayList<>();

        new DefaultPreferStrategy(chosen -> {
            answered[0] = true;
            result.add(chosen);
        }).filter(images);

        assertTrue(answered[0]);
        // The strategy answers through the callback even when it picks nothing, and here that
        // answer is null.
        assertNull(result.get(0));
    }

    @Test
    public void scoredPhotosComeFirstAndSurviveTheCut() {
        List<ImagePreferInfo> images = new ArrayList<>();
        // Ten unscored camera photos with later times, so a plain time order would put them first.
        for (int i = 0; i < 10; i++) {
            images.add(image("/sdcard/DCIM/Camera/IMG_2024061" + i + "_090000.jpg", 1000 + i));
        }
        ImagePreferInfo best = image("/sdcard/DCIM/Camera/IMG_20240501_090000.jpg", 1).setIaaScore(0.8f);
        ImagePreferInfo good = image("/sdcard/DCIM/Camera/IMG_20240502_090000.jpg", 2).setIaaScore(0.6f);
        // The lower-scored photo is added before the higher-scored one, so the result's order has
        // to come from the scores and not from the input order.
        images.add(good);
        images.add(best);
        List<List<ImagePreferInfo>> result = new ArrayList<>();

        new IaaScorePreferStrategy(result::add).filter(images);

        // Twelve inputs come back as ten. The two scored photos lead in falling score order, 0.8
        // then 0.6, so the trim drops only unscored ones.
        assertEquals(10, result.get(0).size());
        assertEquals(best, result.get(0).get(0));
        assertEquals(good, result.get(0).get(1));
    }
}
