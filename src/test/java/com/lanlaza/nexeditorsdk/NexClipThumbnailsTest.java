/*
 * Exercises nexClip's thumbnail calls against Robolectric's ShadowMediaMetadataRetriever, which is
 * given a duration and frames per path, or an exception. Results arrive through a listener, so
 * Recorder keeps every event and timestamp, and await polls until an event other than kEvent_Ok
 * ends the run. The last test drives SeekTableThumbnailAdapter directly with a fixed seek table
 * and checks the times it reports.
 */
package com.lanlaza.nexeditorsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NexClipThumbnailsTest {

    /**
     * ended() reads events while results may still come in, so both methods lock on the recorder.
     */
    static class Recorder extends nexClip.OnGetVideoClipDetailThumbnailsListener {
        final List<Integer> events = new ArrayList<>();
        final List<Integer> times = new ArrayList<>();

        @Override
        public synchronized void onGetDetailThumbnailResult(int event, Bitmap bm, int index, int totalCount, int timestamp) {
            events.add(event);
            times.add(timestamp);
        }

        synchronized boolean ended() {
            // The Integer unboxes for the comparison; the run counts as ended once the last event
            // is anything but kEvent_Ok.
            return !events.isEmpty() && events.get(events.size() - 1) != kEvent_Ok;
        }
    }

    private static void await(Recorder recorder) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each time so posted
        // callbacks run. On timeout it returns quietly and the assertions fail on the short lists.
        for (int i = 0; i < 500 && !recorder.ended(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void detailThumbnailsAreSpreadOverTheRangeThenCompleted() throws Exception {
        String path = "/sdcard/DCIM/Camera/VID_clip.mp4";
        DataSource source = DataSource.toDataSource(path);
        // The duration is 3000 ms; the frames sit at 0, 1, 2 and 3 s, given in microseconds, at
        // the 64x36 size the call asks for.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        for (long us = 0; us <= 3_000_000; us += 1_000_000) {
            ShadowMediaMetadataRetriever.addScaledFrame(source, us, 64, 36,
                    Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }
        Recorder recorder = new Recorder();
        new nexClip(path).getVideoClipDetailThumbnails(64, 36, 0, 3000, 4, recorder);
        await(recorder);

        assertEquals(List.of(0, 0, 0, 0, nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Completed), recorder.events);
        // Four thumbnails over 0..3000 land at 0, 1000, 2000 and 3000, and the completion event
        // carries timestamp 0.
        assertEquals(List.of(0, 1000, 2000, 3000, 0), recorder.times);
    }

    @Test
    public void aMissingFileEndsInFail() throws Exception {
        Recorder recorder = new Recorder();
        // The retriever throws for this path, so the run ends with kEvent_Fail and no Ok events.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/missing.mp4"), new IllegalArgumentException("no file"));
        new nexClip("/missing.mp4").getVideoClipDetailThumbnails(64, 36, 0, 1000, 2, recorder);
        await(recorder);
        assertEquals(List.of(nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Fail), recorder.events);
    }

    @Test
    public void yOnlyThumbnailTimesSnapToTheNextSeekTableEntries() {
        nexClip clip = new nexClip("/any.mp4");
        int[] seekTable = {0, 1000, 2000, 3000};
        List<Integer> times = new ArrayList<>();
        SeekTableThumbnailAdapter adapter = new SeekTableThumbnailAdapter(clip, seekTable,
                new nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener() {
                    @Override
                    public void onGetVideoClipIDR2YOnlyThumbnailsResult(int event, byte[] data, int index, int totalCount, int timestamp) {
                        times.add(timestamp);
                    }
                });
        // The first time, 1100, is reported as the 1000 entry.
        adapter.processThumbnail(new byte[4], 0, 3, 1100);
        // The search starts past the last match, so an earlier time still takes the next entry.
        adapter.processThumbnail(new byte[4], 1, 3, 900);
        // 2900 then takes the last entry, 3000.
        adapter.processThumbnail(new byte[4], 2, 3, 2900);
        assertEquals(List.of(1000, 2000, 3000), times);
    }
}
