/*
 * Checks two pieces of the video editor built on the editing SDK: a clip loading its thumbnails,
 * and the loading of all filters. Both start asynchronous work and then poll through a shared
 * await helper that sleeps and drains the main looper until a condition holds or time runs out.
 * The clip helper registers a duration and scaled frames for a path with the metadata retriever
 * shadow, so thumbnail extraction finds frames there.
 */
package com.miui.gallery.video.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.lanlaza.nexeditorsdk.nexClip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The video editor's pieces on the editing SDK: the clip's own thumbnails, its filter list. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorResourcesTest {

    /**
     * Polls at most 500 times, 10 ms apart, about 5 s in all, idling the main looper each round so
     * callbacks posted there run; on timeout it returns quietly and leaves the failure to the
     * assertions that follow.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String clip(String name) {
        String path = "/sdcard/DCIM/Camera/" + name;
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Times are in microseconds, so this registers a 32 by 18 frame at 0, 1 and 2 seconds, one
        // for each of the three thumbnails asked for below.
        for (long us = 0; us <= 2_000_000; us += 1_000_000) {
            ShadowMediaMetadataRetriever.addScaledFrame(source, us, 32, 18,
                    Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        }
        return path;
    }

    @Test
    public void aClipKeepsItsLoadedThumbnails() throws Exception {
        nexClip clip = new nexClip(clip("VID_keep.mp4"));
        List<Integer> events = new ArrayList<>();
        clip.loadVideoClipThumbnails(32, 18, 3, new nexClip.OnLoadVideoClipThumbnailListener() {
            @Override
            public void onLoadThumbnailResult(int event) {
                events.add(event);
            }
        });
        await(() -> !events.isEmpty());

        assertEquals(List.of(nexClip.OnLoadVideoClipThumbnailListener.kEvent_Ok), events);
        assertNotNull(clip.getThumbnails());
        assertEquals(3, clip.getThumbnails().getCount());
        // Three thumbnails over a 2000 ms clip put the one at index 1 at 1000 ms.
        assertEquals(1000, clip.getThumbnails().getTime(1));
    }

    @Test
    public void theFilterListStartsWithNoneAndEndsWithTheBuiltInFilters() throws Exception {
        AtomicReference<List<Filter>> loaded = new AtomicReference<>();
        Filter.loadAllFilters(RuntimeEnvironment.getApplication(), loaded::set);
        await(() -> loaded.get() != null);

        List<Filter> filters = loaded.get();
        assertEquals("NONE", filters.get(0).getFilterId());
        assertEquals("disney", filters.get(1).getFilterId());
        assertEquals("rainy", filters.get(filters.size() - 1).getFilterId());
    }
}
