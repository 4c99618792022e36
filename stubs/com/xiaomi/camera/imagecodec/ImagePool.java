package com.xiaomi.camera.imagecodec;

import android.media.Image;
import android.media.ImageWriter;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the vendor reprocessing engine's image pool (outside code that no registry serves). queueImage
 * copies an image (its planes' bytes) into the pool, so its owner may close the original; getImage finds the copy
 * by its format key and timestamp. A copy stays while it is held: holdImage and releaseImage count the holds, and
 * the last release drops it, which wakes a caller waiting for room in that format's queue.
 */
public final class ImagePool {
    private static final ImagePool sInstance = new ImagePool();

    private final Map<ImageFormat, List<PooledImage>> mQueues = new HashMap<>();

    private ImagePool() {
    }

    public static ImagePool getInstance() {
        return sInstance;
    }

    public static ImageFormat toImageQueueKey(Image image) {
        return new ImageFormat(image.getWidth(), image.getHeight(), image.getFormat());
    }

    /** A writer that feeds images into a reprocess session's input surface (the engine's last flag changes
     * nothing here). */
    public static ImageWriter makeImageWriter(Surface surface, int maxImages, boolean flag) {
        return ImageWriter.newInstance(surface, maxImages);
    }

    public synchronized boolean isImageQueueFull(ImageFormat format, int maxSize) {
        List<PooledImage> queue = mQueues.get(format);
        return queue != null && queue.size() >= maxSize;
    }

    /** Waits until the format's queue holds fewer than maxSize images; a timeout of 0 waits as long as it takes. */
    public synchronized void waitIfImageQueueFull(ImageFormat format, int maxSize, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (isImageQueueFull(format, maxSize)) {
            long wait = timeoutMs == 0 ? 0 : deadline - System.currentTimeMillis();
            if (timeoutMs != 0 && wait <= 0) {
                return;
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void queueImage(Image image) {
        mQueues.computeIfAbsent(toImageQueueKey(image), k -> new ArrayList<>()).add(new PooledImage(image));
    }

    public synchronized Image getImage(ImageFormat format, long timestamp) {
        List<PooledImage> queue = mQueues.get(format);
        if (queue != null) {
            for (PooledImage image : queue) {
                if (image.getTimestamp() == timestamp) {
                    return image;
                }
            }
        }
        return null;
    }

    public synchronized void holdImage(Image image) {
        if (image instanceof PooledImage) {
            ((PooledImage) image).mHolds++;
        }
    }

    public synchronized void releaseImage(Image image) {
        if (!(image instanceof PooledImage)) {
            return;
        }
        PooledImage pooled = (PooledImage) image;
        if (--pooled.mHolds > 0) {
            return;
        }
        List<PooledImage> queue = mQueues.get(toImageQueueKey(pooled));
        if (queue != null) {
            for (Iterator<PooledImage> it = queue.iterator(); it.hasNext(); ) {
                if (it.next() == pooled) {
                    it.remove();
                }
            }
        }
        pooled.invalidate();
        notifyAll();
    }

    /** The key of a format's queue: size and pixel format. */
    public static final class ImageFormat {
        private final int mWidth;
        private final int mHeight;
        private final int mFormat;

        ImageFormat(int width, int height, int format) {
            mWidth = width;
            mHeight = height;
            mFormat = format;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ImageFormat)) {
                return false;
            }
            ImageFormat other = (ImageFormat) o;
            return mWidth == other.mWidth && mHeight == other.mHeight && mFormat == other.mFormat;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mWidth, mHeight, mFormat);
        }
    }

    /** An image whose planes are copies held by the pool. */
    private static final class PooledImage extends Image {
        private final int mFormat;
        private final int mWidth;
        private final int mHeight;
        private long mTimestamp;
        private final Plane[] mPlanes;
        private int mHolds;

        PooledImage(Image source) {
            mFormat = source.getFormat();
            mWidth = source.getWidth();
            mHeight = source.getHeight();
            mTimestamp = source.getTimestamp();
            Plane[] planes = source.getPlanes();
            mPlanes = new Plane[planes.length];
            for (int i = 0; i < planes.length; i++) {
                mPlanes[i] = new CopiedPlane(planes[i]);
            }
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return mFormat;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public void setTimestamp(long timestamp) {
            mTimestamp = timestamp;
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
            return mPlanes;
        }

        @Override
        public void close() {
            getInstance().releaseImage(this);
        }

        void invalidate() {
            mIsImageValid = false;
        }
    }

    private static final class CopiedPlane extends Image.Plane {
        private final int mRowStride;
        private final int mPixelStride;
        private final ByteBuffer mBuffer;

        CopiedPlane(Image.Plane source) {
            mRowStride = source.getRowStride();
            mPixelStride = source.getPixelStride();
            ByteBuffer buffer = source.getBuffer().duplicate();
            buffer.rewind();
            mBuffer = ByteBuffer.allocateDirect(buffer.remaining());
            mBuffer.put(buffer);
            mBuffer.rewind();
        }

        @Override
        public int getRowStride() {
            return mRowStride;
        }

        @Override
        public int getPixelStride() {
            return mPixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return mBuffer;
        }
    }
}
