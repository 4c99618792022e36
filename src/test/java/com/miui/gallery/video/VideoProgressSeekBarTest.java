/*
 * Runs the photo page on a local video file under Robolectric and drives its control bar, then
 * checks the time strings the bar's formatter builds. The first test writes a file and registers
 * its duration and frame size with the metadata retriever shadow. It opens the page with a view
 * intent for that file and waits until the video view exists. It then uses the play button and a
 * drag made of touch events on the seek bar. Each test starts from a reset database, and tear-down
 * waits for the data layer's work thread before resetting again.
 */
package com.miui.gallery.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.ExternalPhotoPageActivity;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.PhotoPageVideoItem;
import com.miui.gallery.util.FormatUtil;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * A video opened in the photo page plays under its control bar: the play button pauses and plays it, a drag of
 * the seek bar moves the video's position, and the bar's times read as the video's minutes and seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoProgressSeekBarTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // The work thread is awaited first, so the reset runs after any work the page queued on
        // it.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aVideoInThePhotoPagePlaysPausesAndSeeksWithItsControlBar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(context.getExternalCacheDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataSource source = DataSource.toDataSource(context, Uri.fromFile(video));
        // The metadata shadow answers by data source, so the source is built from the same file
        // URI the intent carries; the 10000 ms duration is what the seek bar's max is checked
        // against below.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        ExternalPhotoPageActivity page = Robolectric.buildActivity(ExternalPhotoPageActivity.class, view).setup().get();
        // The page binds the video on the main looper, so the test idles until a GalleryVideoView
        // is in the decor tree and only then looks it up for use.
        ViewTestSupport.idleUntil(() -> ViewTestSupport.find(page.getWindow().getDecorView(),
                v -> v instanceof GalleryVideoView) != null);
        GalleryVideoView videoView = ViewTestSupport.find(page.getWindow().getDecorView(), v -> v instanceof GalleryVideoView);
        PhotoPageVideoItem item = ViewTestSupport.find(page.getWindow().getDecorView(), v -> v instanceof PhotoPageVideoItem);
        assertNotNull(item);
        // One more idle of the main looper lets queued playback work run before the playing state
        // and the bar's max are checked.
        shadowOf(Looper.getMainLooper()).idle();
        VideoProgressSeekBar bar = item.getProgressBar();
        assertTrue(videoView.isInPlaybackState());
        assertTrue(bar.isPlaying());
        // The max equals the 10000 ms duration, so seek bar progress counts milliseconds of the
        // video.
        assertEquals(10_000, bar.getSeekBar().getMax());

        // The play button pauses the video, and plays it again.
        bar.getPlayBtn().performClick();
        assertFalse(bar.isPlaying());
        int paused = videoView.getCurrentPosition();
        // Moving the shadow clock on by one second while paused must leave the position where it
        // was read before.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1000));
        assertEquals(paused, videoView.getCurrentPosition());
        bar.getPlayBtn().performClick();
        assertTrue(bar.isPlaying());

        // A drag of the seek bar to its middle moves the video there.
        SeekBar seekBar = bar.getSeekBar();
        // Measuring and laying out the bar at a fixed 1000 by 60 pixels fixes the track width, so
        // a touch x maps to a known progress.
        seekBar.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(60, android.view.View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 1000, 60);
        // The track spans the width less both paddings, so its centre is the left padding plus
        // half that span; with paddings of 20 each, middle is 20 + 960 / 2 = 500.
        float middle = seekBar.getPaddingLeft() + (1000 - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        // Down near the left end, a move to the middle and an up share one down time, so the bar
        // reads them as one drag.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 30, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, middle, 30, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, middle, 30, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Half of the 10000 max is 5000; the 100 ms tolerance allows for rounding of the touch
        // position into progress, and the video's position must follow within the same range.
        assertEquals(5_000, seekBar.getProgress(), 100);
        assertEquals(5_000, videoView.getCurrentPosition(), 100);
    }

    @Test
    public void theBarsTimesReadInMinutesAndSecondsAndInHoursFromAnHourUp() {
        // Below an hour the text is two-digit minutes and seconds, and 65400 ms reads 01:05 with
        // the 400 ms dropped; from 3600000 ms an hour field comes first.
        assertEquals("00:00", FormatUtil.formatVideoPosition(0L));
        assertEquals("01:05", FormatUtil.formatVideoPosition(false, 65_400));
        assertEquals("1:00:05", FormatUtil.formatVideoDuration(true, 3_605_000));
        assertEquals("1:00:00", FormatUtil.formatVideoPosition(3_600_000L));
    }
}
