/*
 * Drives the shared reprocessor instance through three submissions, before and after init(), with
 * RawImage standing in for a camera frame as a byte array behind one plane. The last lambda of
 * each ReprocessData adds the images it is handed to closed, so that one list counts them across
 * all three. After init the test compares the image stored back in the task with the original:
 * another object, the same timestamp and the same bytes. deInit() sits in finally, so a failing
 * assertion still leaves the singleton uninitialized.
 */
package com.xiaomi.camera.imagecodec.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;

import android.graphics.ImageFormat;
import android.media.Image;

import com.xiaomi.camera.imagecodec.ReprocessData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A raw shot handed to the reprocessor: a task without a listener is dropped, one before init() is refused, and an
 * accepted task's image is copied into the engine's pool so that the caller is told to close its own at once.
 */
@RunWith(RobolectricTestRunner.class)
public class QcomRaw2YuvReprocessorTest {
    /**
     * The callbacks do nothing; the test needs only a non-null listener, which is what the second
     * and third submissions differ by from the first.
     */
    private static final ReprocessData.ResultListener LISTENER = new ReprocessData.ResultListener() {
        @Override
        public void onYuvAvailable(Image image, String imageTag, boolean fromPool) {
        }

        @Override
        public void onError(String reason, String imageTag) {
        }
    };

    @Test
    public void submittedRawImageIsCopiedIntoThePool() {
        QcomRaw2YuvReprocessor reprocessor = QcomRaw2YuvReprocessor.INSTANCE.get();
        byte[] raw = {1, 2, 3, 4, 5, 6, 7, 8};
        List<Image> closed = new ArrayList<>();

        // With a null listener, submit neither throws nor calls the close lambda, so closed stays
        // empty.
        reprocessor.submit(new ReprocessData("shot-0", new RawImage(raw, 10L), null, false, 4, 2,
                ImageFormat.YUV_420_888, false, null, images -> closed.addAll(images)));
        assertEquals(0, closed.size());
        // The same task with a listener, but before init(): submit throws instead of dropping it.
        assertThrows(RuntimeException.class, () -> reprocessor.submit(new ReprocessData("shot-1",
                new RawImage(raw, 11L), null, false, 4, 2, ImageFormat.YUV_420_888, false, LISTENER, null)));

        reprocessor.init(RuntimeEnvironment.getApplication());
        try {
            RawImage original = new RawImage(raw, 12L);
            ReprocessData data = new ReprocessData("shot-2", original, null, false, 4, 2,
                    ImageFormat.YUV_420_888, false, LISTENER, images -> closed.addAll(images));
            reprocessor.submit(data);

            // The close lambda ran once, before submit returned, and the image it got is the one
            // now first in the task's main image list.
            assertEquals(1, closed.size());
            Image copy = data.getMainImage().get(0);
            assertNotSame(original, copy);
            assertEquals(closed.get(0), copy);
            assertEquals(12L, copy.getTimestamp());
            // The single plane wraps the whole 8-byte array with row stride 4 for the 4 x 2 frame,
            // so the copy's first plane must hold those 8 bytes in order.
            ByteBuffer buffer = copy.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            assertArrayEquals(raw, bytes);
        } finally {
            reprocessor.deInit();
        }
    }

    /** A one-plane raw image as a camera would hand it. */
    private static final class RawImage extends Image {
        private final byte[] mData;
        private final long mTimestamp;

        /**
         * The array is kept as given; each getBuffer() wraps it with position 0 and limit 8.
         */
        RawImage(byte[] data, long timestamp) {
            mData = data;
            mTimestamp = timestamp;
        }

        @Override
        public int getFormat() {
            return ImageFormat.RAW10;
        }

        @Override
        public int getWidth() {
            return 4;
        }

        @Override
        public int getHeight() {
            return 2;
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            // Each call builds a new Plane and buffer, so reading one buffer does not move the
            // position of another.
            return new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return 4;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(mData);
                }
            }};
        }

        @Override
        public void close() {
        }
    }
}
