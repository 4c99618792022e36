/*
 * Puts a small video file into DCIM/Camera, gives Robolectric's metadata retriever its duration,
 * size and video flag, and scans it into a reset database, so the photo page opened on the media
 * uri shows that video. openPlaying builds InternalPhotoPageActivity, finds its PhotoPageFragment
 * by tag, and idles until the fragment's VideoPlayManager reports playing. Most tests start there
 * and act on the manager, the page item or the GalleryVideoView found in the view tree. The system
 * player tests register a view activity under the package VideoPlayerCompat names before the page
 * opens. Teardown waits for the work thread before it resets the database, so that queued work
 * finishes first.
 */
package com.miui.gallery.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.PhotoPageVideoItem;
import com.miui.gallery.util.VideoPlayerCompat;
import com.miui.gallery.util.specialtype.SpecialTypeConstant;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A scanned video on the photo page plays through the page's {@link VideoPlayManager} (its controller, from the
 * first frame), a seek moves it and the play button pauses it; the manager's rules: the play speed stays within
 * 0.5x..1.5x, a special video's editor opens in the system's player for a result, whose seek time moves the page's
 * video on its return, and without that player in any player; and a video's
 * SubRip subtitles are read and shown at their times.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayManagerTest {
    /**
     * The scanned video, written again in each setUp.
     */
    private File mVideo;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        mVideo = new File(dir, "VID_1.mp4");
        // A few header bytes are enough: the retriever's answers come from the metadata registered
        // below for this file's data source.
        Files.write(mVideo.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataSource source = DataSource.toDataSource(context, Uri.fromFile(mVideo));
        // Duration 10000 ms, which the first test reads back through getDuration.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // Scanning after the metadata is registered lets the scanner's retriever calls see these
        // values.
        ScannerEngine.getInstance().scanFile(context, mVideo.getPath(), 0);
    }

    @After
    public void tearDown() throws Exception {
        // Waiting first lets queued background work finish before its rows are wiped.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    private static PhotoPageFragment openPlaying() throws Exception {
        // The intent's data is the media uri, so the page shows the scanned media, here the one
        // video.
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        // Idles until the manager exists and plays; the null check avoids calling isPlaying before
        // the manager is set.
        ViewTestSupport.idleUntil(() -> fragment.getVideoPlayManager() != null && fragment.getVideoPlayManager().isPlaying());
        return fragment;
    }

    @Test
    public void aScannedVideoPlaysThroughTheManagerFromItsFirstFrameAndASeekMovesIt() throws Exception {
        PhotoPageFragment fragment = openPlaying();
        VideoPlayManager manager = fragment.getVideoPlayManager();
        PhotoPageVideoItem page = manager.getCurrentItem();
        assertNotNull(page);
        assertSame(manager, page.getVideoPlayManager());
        // Reads the manager's mCurrentItem field directly to confirm it holds the scanned file.
        assertEquals(mVideo.getPath(), manager.mCurrentItem.getOriginalPath());
        assertTrue(manager.hasFirstFrame());
        assertFalse(manager.isNeedShowCover());
        assertEquals(10_000, manager.getDuration());
        // Playback began from the start: under one second in.
        assertTrue(manager.getCurrentPosition() < 1_000);
        assertTrue(page.isPlaying());

        GalleryVideoView videoView = ViewTestSupport.find(fragment.getView(), v -> v instanceof GalleryVideoView);
        // Seeks to 6000 ms; after idling, the view's position must be within 100 ms of it.
        manager.seekTo(6_000, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6_000, videoView.getCurrentPosition(), 100);

        // The page's play button goes through the manager's controller.
        page.getSeekBar().getPlayBtn().performClick();
        // A click on the play button while the video plays pauses it, as both the manager and the
        // page item report.
        assertFalse(manager.isPlaying());
        assertFalse(page.isPlaying());
    }

    @Test
    public void thePlayersDisableVideoAndAudioInfoLeaveTheIoThreadRunning() throws Exception {
        VideoPlayManager manager = openPlaying().getVideoPlayManager();
        // An array lets the lambda store the throwable; the default handler catches uncaught
        // exceptions from any thread, the IO thread included.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // Two info codes arrive with a null player; nothing they trigger on any thread may
            // throw within the wait below.
            manager.onInfo(null, 100009, 0);
            manager.onInfo(null, 100010, 0);
            // 150 ms of main looper time runs delayed callbacks, then a real second gives
            // background threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            Thread.sleep(1_000);
        } finally {
            // Restored in finally, so later tests get the previous handler even if a call above
            // throws.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertNull(crash[0]);
    }

    @Test
    public void thePlaySpeedStaysWithinHalfAndOneAndAHalf() throws Exception {
        VideoPlayManager manager = openPlaying().getVideoPlayManager();
        // The speed arrives as menu text: 2.0x is held at 1.5 and 0.25x at 0.5.
        manager.onMenuActionStart(R.id.action_video_multiple, "2.0x");
        assertEquals(1.5f, manager.getVideoPlayLoopAndMultipleState().getMultiple(), 0f);
        manager.onMenuActionStart(R.id.action_video_multiple, "0.25x");
        assertEquals(0.5f, manager.getVideoPlayLoopAndMultipleState().getMultiple(), 0f);
        manager.onMenuActionStart(R.id.action_video_loop, "true");
        assertTrue(manager.getVideoPlayLoopAndMultipleState().isLoop());
    }

    @Test
    public void aSpecialVideosEditorWithoutTheSystemPlayerOpensTheVideoInAnyPlayer() throws Exception {
        PhotoPageFragment fragment = openPlaying();
        VideoPlayManager manager = fragment.getVideoPlayManager();
        BaseDataItem item = manager.mCurrentItem;
        // With no system player registered, the editor falls back to a plain view intent for the
        // video's file uri.
        manager.clickSpecialVideoEnterView(item, 1);
        Intent started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(mVideo), started.getData());
    }

    /**
     * Registers the player activity with a default-category ACTION_VIEW filter for file uris of
     * video types, which makes it resolve for the special video intent.
     */
    private static void installSystemPlayer() throws Exception {
        ComponentName player = new ComponentName(VideoPlayerCompat.getMiuiVideoPackageName(), "com.miui.video.Player");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("video/*");
        packageManager.addIntentFilterForActivity(player, filter);
    }

    @Test
    public void theSystemPlayerGetsASpecialVideoAndItsReturnMovesThePagesVideoToItsTime() throws Exception {
        installSystemPlayer();
        PhotoPageFragment fragment = openPlaying();
        VideoPlayManager manager = fragment.getVideoPlayManager();

        manager.clickSpecialVideoEnterView(manager.mCurrentItem, 1);
        ShadowActivity activity = shadowOf(fragment.requireActivity());
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        // Started for a result with request code 45, aimed at the player package and carrying mode
        // extra 1.
        assertEquals(45, started.requestCode);
        assertEquals(VideoPlayerCompat.getMiuiVideoPackageName(), started.intent.getPackage());
        assertEquals(1, started.intent.getIntExtra("mode", -1));

        // Even a canceled result carries seek_time 3000 ms, and the page's video moves to it.
        activity.receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, new Intent().putExtra("seek_time", 3_000L));
        shadowOf(Looper.getMainLooper()).idle();
        GalleryVideoView videoView = ViewTestSupport.find(fragment.getView(), v -> v instanceof GalleryVideoView);
        assertEquals(3_000, videoView.getCurrentPosition(), 100);
    }

    @Test
    public void aSlowMotionVideosRowShowsThePagesEnterWhichOpensTheSystemPlayersSlowMotionMode() throws Exception {
        installSystemPlayer();
        ContentValues values = new ContentValues();
        // Marks the video's row with the special type flags taken from SPECIAL_TYPE_CONVERT for
        // 1003, so the page shows its special type enter.
        values.put("specialTypeFlags", SpecialTypeConstant.SPECIAL_TYPE_CONVERT.get(1003));
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "localFile = ?", new String[]{mVideo.getPath()});
        PhotoPageFragment fragment = openPlaying();
        View enter = fragment.requireView().findViewById(R.id.special_type_enter);
        assertEquals(View.VISIBLE, enter.getVisibility());

        // Tapping the page's enter starts the same for-result request as calling the manager
        // directly.
        enter.performClick();
        ShadowActivity.IntentForResult started = shadowOf(fragment.requireActivity()).getNextStartedActivityForResult();
        assertEquals(45, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("mode", -1));
    }

    @Test
    public void aVideosSubRipSubtitlesAreReadAndFoundByTime() throws Exception {
        File srt = new File(mVideo.getParentFile(), "VID_1.srt");
        // Two cues, the second spanning two lines; the file sits next to the video with the same
        // base name.
        Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:02,500\nHello\n\n"
                + "2\n00:00:03,000 --> 00:00:04,000\nSecond\nline\n").getBytes(StandardCharsets.UTF_8));
        List<VideoSubtitleProvider.SubtitleItem>[] parsed = new List[1];
        // The callback keeps the parsed items; parsing runs on the work thread and its result
        // reaches the main looper, hence the wait and the idle.
        new VideoSubtitleProvider((path, items, tf) -> parsed[0] = items).request(mVideo.getPath());
        DataLayerTestSupport.awaitWorkThread();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, parsed[0].size());
        // At 1000 ms the first cue has just begun; at 2500 ms, its end, no cue is active, so the
        // end time is exclusive; 3999 ms still falls inside the second cue.
        assertEquals("Hello", VideoSubtitleProvider.findActiveSubtitle(parsed[0], 1_000).getText());
        assertNull(VideoSubtitleProvider.findActiveSubtitle(parsed[0], 2_500));
        assertEquals("Second\nline", VideoSubtitleProvider.findActiveSubtitle(parsed[0], 3_999).getText());
    }
}
