package com.xiaomi.videocomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryState;
import com.xiaomi.videocomponent.galleryvideo.gallery.GalleryVideoInfo;
import com.xiaomi.videocomponent.galleryvideo.gallery.KGalleryRetriever;
import com.xiaomi.videocomponent.medialib.mediaretriever.MediaExtractorUtils;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalleryVideoViewTest {

    private static void addMetadata(Context context, Uri uri, long duration, int width, int height) {
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT,
                String.valueOf(duration * 30 / 1000));
    }

    @Test
    public void videoViewIsLaidOutAndDrivesItsPlayerThroughPrepareStartPause() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/DCIM/Camera/VID_1.mp4");
        addMetadata(context, uri, 10_000, 1920, 1080);

        GalleryVideoView view = new GalleryVideoView(context);
        GalleryState state = new GalleryState.Builder().url(uri.toString()).build();
        view.initVideoView(context, state, false);
        view.setDataSource(uri.toString());
        assertFalse(view.isInPlaybackState());

        // prepareAsync answers on the main looper; onPrepared starts playback since a size is known.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isInPlaybackState());
        assertEquals(10_000, view.getDuration());
        assertEquals(1920, view.getVideoWidth());
        assertEquals(1080, view.getVideoHeight());

        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertEquals(1500, view.getCurrentPosition());
        view.pause();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertEquals(1500, view.getCurrentPosition());

        // The render view keeps the video's aspect ratio inside the view's box.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2400);
        View render = view.getRenderView();
        assertEquals(1080, render.getMeasuredWidth());
        assertEquals(Math.round(1080 / (1920f / 1080)), render.getMeasuredHeight());

        view.close();
        assertFalse(view.isInPlaybackState());
    }

    @Test
    public void retrieverCachesOnlyValidVideoInfo() {
        Context context = RuntimeEnvironment.getApplication();
        com.xiaomi.videocomponent.framework.ApplicationContextHolder.init(context);
        Uri good = Uri.parse("file:///sdcard/DCIM/Camera/VID_8k.mp4");
        addMetadata(context, good, 4_000, 7680, 4320);
        GalleryVideoInfo info = KGalleryRetriever.INSTANCE.prepare(good.toString(), false);
        assertEquals(7680, info.getWidth());
        assertEquals(30, info.getFps());
        assertTrue(info.is8kVideo());
        assertTrue(info.isSupportFrame());
        assertNotNull(KGalleryRetriever.mCacheVideoInfo.get(good.toString()));

        Uri empty = Uri.parse("file:///sdcard/DCIM/Camera/broken.mp4");
        addMetadata(context, empty, 0, 0, 0);
        GalleryVideoInfo broken = KGalleryRetriever.INSTANCE.prepare(empty.toString(), false);
        assertFalse(broken.isSupportFrame());
        assertNull(KGalleryRetriever.mCacheVideoInfo.get(empty.toString()));
    }

    @Test
    public void aVideoWithoutAFrameRateStillGetsItsType() {
        Context context = RuntimeEnvironment.getApplication();
        com.xiaomi.videocomponent.framework.ApplicationContextHolder.init(context);
        Uri uri = Uri.parse("file:///sdcard/DCIM/Camera/VID_8k_nofps.mp4");
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "7680");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "4320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        GalleryVideoInfo info = KGalleryRetriever.INSTANCE.prepare(uri.toString(), false);
        assertEquals(30, info.getFps());
        assertTrue(info.is8kVideo());
    }

    @Test
    @Config(shadows = GalleryVideoViewTest.SlowRetriever.class)
    public void aQuickPauseDoesNotWaitForTheVideoInfoBeingRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        com.xiaomi.videocomponent.framework.ApplicationContextHolder.init(context);
        Uri uri = Uri.parse("file:///sdcard/DCIM/Camera/VID_slow.mp4");
        addMetadata(context, uri, 4_000, 1920, 1080);
        Thread prepare = new Thread(() -> KGalleryRetriever.INSTANCE.prepare(uri.toString(), false));
        prepare.start();
        Thread.sleep(500);

        long start = System.currentTimeMillis();
        KGalleryRetriever.INSTANCE.pause(uri.toString(), true, false);
        assertTrue(System.currentTimeMillis() - start < 1_000);
        prepare.join();
    }

    /** A retriever that takes its time to open a file. */
    @Implements(MediaMetadataRetriever.class)
    public static class SlowRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            try {
                Thread.sleep(2_500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            super.setDataSource(context, uri);
        }
    }

    private static byte[] atom(String type, byte[]... bodies) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] b : bodies) {
            size += b.length;
        }
        out.writeBytes(ByteBuffer.allocate(4).putInt(size).array());
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        for (byte[] b : bodies) {
            out.writeBytes(b);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buf = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            buf.putInt(v);
        }
        return buf.array();
    }

    @Test
    public void slowMotionFrameRateFormatIsReadFromTheFilesKeyedMetadata() throws Exception {
        byte[] key = "com.xiaomi.slow_moment".getBytes(StandardCharsets.UTF_8);
        byte[] keys = atom("keys", ints(0, 1), ints(8 + key.length), "mdta".getBytes(StandardCharsets.ISO_8859_1), key);
        byte[] data = atom("data", ints(21, 0, 240));
        byte[] ilst = atom("ilst", atom("\0\0\0\1", data));
        byte[] moov = atom("moov", atom("meta", atom("hdlr", ints(0, 0, 0x6d647461, 0, 0, 0)), keys, ilst));
        File file = File.createTempFile("slow", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(atom("ftyp", "isom".getBytes(StandardCharsets.ISO_8859_1), ints(0)));
            out.write(moov);
        }
        assertEquals(240, MediaExtractorUtils.getVideoKeyedMeta(file.getPath()).get("com.xiaomi.slow_moment").getInt());
        assertEquals(1, MediaExtractorUtils.VideoFrameRateFormat(file.getPath()));
    }
}
