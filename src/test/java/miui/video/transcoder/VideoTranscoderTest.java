/*
 * Exercises the transcoder and its helpers under Robolectric in four cases: a slow-motion job on
 * an input that holds no video, the busy refusal of a second job, cropping a padded decoder frame
 * into a packed YUV frame, and parsing an SRT subtitle file. The transcoder reports failures
 * through listener callbacks. For that reason the first two tests pass results back to the test
 * thread through latches and atomic flags instead of return values.
 */
package miui.video.transcoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.libvlc.MIPlayerTranscoder;

@RunWith(RobolectricTestRunner.class)
public class VideoTranscoderTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards, so input and output files
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A slow-motion job on a file that holds no video ends in the error callback, never in completion. */
    @Test
    public void slowMotionJobWithoutVideoReportsError() throws Exception {
        File input = tmp.newFile("in.mp4");
        // Three bytes make a file that exists but holds nothing a video parser can read.
        Files.write(input.toPath(), new byte[] {1, 2, 3});
        File output = new File(tmp.getRoot(), "out.mp4");

        MIPlayerTranscoder transcoder = new MIPlayerTranscoder(MIPlayerTranscoder.TrancoderType.TYPE_SLOW_MOTION);
        transcoder.setInputOutput(input.getPath(), output.getPath());
        transcoder.setTimePoint(0.5f, 1.5f, 2f);
        CountDownLatch error = new CountDownLatch(1);
        AtomicBoolean completed = new AtomicBoolean();
        transcoder.setOnErrorListener(error::countDown);
        transcoder.setOnCompletionListener(() -> completed.set(true));

        // The call returns 0 even though the job fails later. The failure arrives only through the
        // error listener, so the test waits up to ten seconds for it.
        assertEquals(0, transcoder.transcoderVideo());
        assertTrue(error.await(10, TimeUnit.SECONDS));
        assertFalse(completed.get());
        // A failed job must leave no output file behind.
        assertFalse(output.exists());
    }

    /** A job asked for while a slow-motion job has not yet ended is refused as busy. */
    @Test
    public void jobAskedForWhileSlowMotionRunsIsRefused() throws Exception {
        File input = tmp.newFile("in.mp4");
        Files.write(input.toPath(), new byte[] {1, 2, 3});
        MIPlayerTranscoder first = new MIPlayerTranscoder(MIPlayerTranscoder.TrancoderType.TYPE_SLOW_MOTION);
        first.setInputOutput(input.getPath(), new File(tmp.getRoot(), "out.mp4").getPath());
        first.setTimePoint(0.5f, 1.5f, 2f);
        // The first job's end is held back until the second job has been asked for.
        CountDownLatch release = new CountDownLatch(1);
        first.setOnErrorListener(() -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so an interruption stays visible to the thread that
                // runs the callback.
                Thread.currentThread().interrupt();
            }
        });
        assertEquals(0, first.transcoderVideo());

        MIPlayerTranscoder second = new MIPlayerTranscoder(MIPlayerTranscoder.TrancoderType.TYPE_NONE);
        AtomicBoolean refused = new AtomicBoolean();
        second.setOnErrorListener(() -> refused.set(true));
        // The refusal also returns 0. The flag is read straight after the call with no wait, so
        // this test expects the busy error to be delivered before transcoderVideo returns.
        assertEquals(0, second.transcoderVideo());
        assertTrue(refused.get());

        // Releasing the latch lets the first job's callback return, and stopTranscoder then ends
        // that job.
        release.countDown();
        first.stopTranscoder();
    }

    /**
     * The decoder's padded frame (stride 8, slice height 8, crop 2..5 on both axes) is cut down to
     * the packed 4x4 frame, for the interleaved and the planar chroma layout.
     */
    @Test
    public void decodedFrameIsCroppedToPackedFrame() {
        // Each byte holds its own index, so every output byte names the source offset it came
        // from. The first 64 bytes are the 8x8 luma plane and the last 32 are chroma.
        byte[] src = new byte[96];
        for (int i = 0; i < src.length; i++) {
            src[i] = (byte) i;
        }
        // Expected luma is rows 2..5, columns 2..5 of the stride-8 plane. For example, row 2
        // starts at 2*8+2 = 18.
        byte[] y = {18, 19, 20, 21, 26, 27, 28, 29, 34, 35, 36, 37, 42, 43, 44, 45};

        // Colour format 21 is the YUV420 semi-planar layout, with U and V interleaved after the
        // luma. Chroma row 1 (crop-top 2 / 2) at byte column 2 starts at 64+8+2 = 74, and row 2
        // starts at 82. Each row gives four bytes, which is two UV pairs.
        VideoParams semiPlanar = decodedParams(21);
        // 24 bytes is 16 of luma plus 8 of chroma for a 4x4 frame in 4:2:0.
        byte[] dst = new byte[24];
        MediaUtils.convertYuv420spToYvu420sp1(src, dst, semiPlanar);
        assertArrayEquals(concat(y, new byte[] {74, 75, 76, 77, 82, 83, 84, 85}), dst);

        // Colour format 19 is planar: U is a 4x4 plane at 64 and V a 4x4 plane at 80, each with
        // stride 4. Crop 1 in chroma gives U rows at 64+4+1 = 69 and 73, and V rows at 80+4+1 = 85
        // and 89.
        VideoParams planar = decodedParams(19);
        dst = new byte[24];
        MediaUtils.convertYuv420spToYvu420sp1(src, dst, planar);
        assertArrayEquals(concat(y, new byte[] {69, 70, 73, 74, 85, 86, 89, 90}), dst);
    }

    /** Entries keep their millisecond times and multi-line text; a block without a time line is dropped. */
    @Test
    public void srtFileGivesTimedEntries() throws Exception {
        File srt = tmp.newFile("sub.srt");
        // The leading BOM and the CRLF endings still let the first entry parse, and its two body
        // lines are joined by a bare newline. Block 2 has no time line and is dropped. In block 3,
        // ",5" reads as 500 ms, giving 62 500, and 01:00:00,050 gives 3 600 050.
        String text = "\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\nworld\r\n\r\n"
                + "2\r\nno time line\r\n\r\n"
                + "3\r\n00:01:02,5 --> 01:00:00,050\r\nBye\r\n";
        Files.write(srt.toPath(), text.getBytes(StandardCharsets.UTF_8));

        ArrayList<Srt> list = SrtParser.parseSrtFromFile(srt);

        assertEquals(2, list.size());
        assertEquals(1000, list.get(0).getBeginTime());
        assertEquals(2500, list.get(0).getEndTime());
        assertEquals("Hello\nworld", list.get(0).getSrtBody());
        assertEquals(62500, list.get(1).getBeginTime());
        assertEquals(3600050, list.get(1).getEndTime());
        assertEquals("Bye", list.get(1).getSrtBody());
    }

    /**
     * Describes a 4x4 picture inside an 8x8 buffer with stride 8. crop-top 2, crop-bottom 5 and
     * crop-left 2 leave rows and columns 2..5 visible. The range, transfer and standard keys are
     * set to 0.
     */
    private static VideoParams decodedParams(int colorFormat) {
        VideoParams vp = new VideoParams();
        vp.videoWidth = 4;
        vp.videoHeight = 4;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 8, 8);
        format.setInteger(MediaFormat.KEY_STRIDE, 8);
        format.setInteger("crop-top", 2);
        format.setInteger("crop-bottom", 5);
        format.setInteger("crop-left", 2);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_COLOR_RANGE, 0);
        format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, 0);
        format.setInteger(MediaFormat.KEY_COLOR_STANDARD, 0);
        vp.setVideoFormat(format);
        return vp;
    }

    /**
     * Appends b after a in a new array, which builds the expected luma-then-chroma frame.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
