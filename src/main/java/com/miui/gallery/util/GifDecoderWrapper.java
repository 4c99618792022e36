/*
 * Decodes a GIF as a producer/consumer pair: a producer thread reads the whole GIF into the
 * inherited frame queue again and again, and a consumer thread pops frames and posts each one to
 * the listener through a Handler, spaced by frame delays. Both threads share the queue and the
 * mRunning flag and coordinate with wait/notify on this object: push blocks when buffered frames
 * exceed a memory cap, and pop blocks when the queue is empty. startPushModel begins playback;
 * stop clears mRunning and wakes a waiting thread, after which both loops end and the producer
 * releases the decode buffers.
 */
package com.miui.gallery.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class GifDecoderWrapper extends GifDecoder {
    private Thread mConsumer;
    private Runnable mGifDecoderThread;
    private GifImageListener mGifImageListener;
    private Handler mHandler;
    private boolean mFailToDecode = false;
    /**
     * Cap on buffered frame bytes, shifted left by 20: 2 MiB on low-memory devices, otherwise 6
     * MiB.
     */
    private long mMaxFrameBufferMemory = ((long) ((GalleryUtils.needOptimizeForLowMemory() ? 2 : 6) << 20));
    private Runnable mPushModelPlayer;
    private Thread mProducer;
    private final int FRAME_BUFFER_SIZE = 2;

    public interface GifImageListener {
        void onUpdateGifImageFrame(Bitmap bitmap);
    }

    private class onUpdateGifImageFrameRunnable implements Runnable {
        private final Bitmap mBitmap;

        public onUpdateGifImageFrameRunnable(Bitmap bitmap) {
            this.mBitmap = bitmap;
        }

        public void run() {
            // Checked when the runnable executes, not when it is posted, so frames whose delay
            // runs past a stop are dropped.
            if (GifDecoderWrapper.this.mRunning && GifDecoderWrapper.this.mGifImageListener != null) {
                GifDecoderWrapper.this.mGifImageListener.onUpdateGifImageFrame(this.mBitmap);
            }
        }
    }

    public GifDecoderWrapper(InputStream is, GifImageListener listener) throws IOException {
        super(is);
        // The Handler binds to the looper of the constructing thread, so listener callbacks run
        // there.
        this.mHandler = new Handler();
        this.mProducer = null;
        this.mConsumer = null;
        this.mGifDecoderThread = new Runnable() {
            public void run() {
                Log.d("GifDecoderWrapper", "decoder thread is running... @" + Thread.currentThread().getId());
                // Decode the gif over and over until stopped or decoding fails
                while (GifDecoderWrapper.this.mRunning) {
                    try {
                        GifDecoderWrapper.this.readContents();
                        GifDecoderWrapper.this.reset();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // Setting mFailToDecode makes later pop calls return null at once, which
                        // ends the player loop.
                        GifDecoderWrapper.this.mFailToDecode = true;
                        break;
                    }
                }
                // Wakes a player that may be blocked in pop before the buffers are dropped.
                synchronized (GifDecoderWrapper.this) {
                    GifDecoderWrapper.this.notify();
                }
                GifDecoderWrapper.this.release();
                Log.d("GifDecoderWrapper", "decoder thread stop! @" + Thread.currentThread().getId());
            }
        };
        this.mPushModelPlayer = new Runnable() {
            public void run() {
                Log.d("GifDecoderWrapper", "player thread is running..." + Thread.currentThread().getId());
                int delay = 0;
                boolean isFirstFrame = true;
                while (true) {
                    if (!GifDecoderWrapper.this.mRunning) {
                        break;
                    }
                    GifFrame frame = GifDecoderWrapper.this.pop();
                    // A null frame ends playback; if nothing was shown yet, a null bitmap is still
                    // posted so the listener learns that no frame will arrive.
                    if (frame == null) {
                        if (isFirstFrame) {
                            GifDecoderWrapper.this.mHandler.post(new onUpdateGifImageFrameRunnable(null));
                        }
                        break;
                    } else {
                        // Each frame is posted with the previous frame's delay, and the thread
                        // then sleeps that same delay. With frame delays 100 and 50, frame 1 shows
                        // at 0 ms, frame 2 near 100 ms and frame 3 near 150 ms.
                        GifDecoderWrapper.this.mHandler.postDelayed(new onUpdateGifImageFrameRunnable(frame.image), (long) delay);
                        isFirstFrame = false;
                        // When frameCount is 1 there is nothing to animate, so the player
                        // schedules stop after the current delay and exits.
                        if (frame.frameCount != 1) {
                            try {
                                Thread.sleep((long) delay);
                                delay = frame.delay;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            GifDecoderWrapper.this.mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    GifDecoderWrapper.this.stop();
                                }
                            }, (long) delay);
                            break;
                        }
                    }
                }
                // Wakes a producer that may be blocked in push so it sees mRunning cleared and
                // finishes.
                synchronized (GifDecoderWrapper.this) {
                    GifDecoderWrapper.this.notify();
                }
                Log.d("GifDecoderWrapper", "player thread stops..." + Thread.currentThread().getId());
            }
        };
        this.mGifImageListener = listener;
    }

    public void startPushModel() {
        internalStart();
        this.mConsumer = new Thread(this.mPushModelPlayer);
        this.mConsumer.start();
    }

    private void internalStart() {
        if (!this.mRunning) {
            this.mRunning = true;
            this.mProducer = new Thread(this.mGifDecoderThread);
            this.mProducer.start();
        }
    }

    /**
     * Stops the loops if the object is collected while still running.
     */
    protected void finalize() throws Throwable {
        Log.d("GifDecoderWrapper", "GifDecoderWrapper finalize()");
        stop();
        super.finalize();
    }

    /**
     * Only clears the flag and wakes one waiter; each thread exits at its next check of mRunning.
     */
    public void stop() {
        synchronized (this) {
            this.mRunning = false;
            synchronized (this) {
                notify();
            }
        }
    }

    private boolean continueDecode(GifFrame frame) {
        // Decoding continues while fewer than two frames are buffered, or while the first frame's
        // byte count times the queue size stays under the cap. With 1 MiB frames and a 6 MiB cap,
        // pushes continue until six frames are queued.
        return this.queue.size() < 2 || ((long) (this.queue.getFirst().image.getByteCount() * this.queue.size())) < this.mMaxFrameBufferMemory;
    }

    /**
     * Waits at most once when over budget, then pushes the frame and notifies the player; frames
     * arriving after mRunning is cleared are discarded.
     */
    protected synchronized void push(GifFrame frame) {
        if (this.mRunning) {
            if (!continueDecode(frame)) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            super.push(frame);
            notify();
        }
    }

    /**
     * Returns null without waiting once decoding has failed; otherwise waits once if the queue is
     * empty, then takes the head and notifies a producer blocked in push.
     */
    public synchronized GifFrame pop() {
        GifFrame gifFrame = null;
        synchronized (this) {
            if (!this.mFailToDecode) {
                if (this.queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                gifFrame = super.pop();
                notify();
            }
        }
        return gifFrame;
    }

    /**
     * Drops references to the inherited color tables and decode buffers after the producer loop
     * ends, so they can be reclaimed.
     */
    private void release() {
        this.gct = null;
        this.act = null;
        this.lct = null;
        this.image = null;
        this.lastBitmap = null;
        this.block = null;
        this.prefix = null;
        this.suffix = null;
        this.pixelStack = null;
        this.pixels = null;
        this.lastFrame = null;
        this.dest = null;
    }
}
