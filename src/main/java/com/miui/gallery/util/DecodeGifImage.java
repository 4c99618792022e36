/*
 * Opens a GIF from a media item, starts a GifDecoderWrapper that decodes on its own threads, and
 * passes each decoded frame to a GifFrameListener along with the version given at construction.
 * The listener gets the same Future every time: its get returns whichever frame arrived most
 * recently, and cancelling it stops the decoder. Construction decides whether anything plays, and
 * isValid reports whether the decoder opened and passed couldFitOpenGLTextureSize.
 */
package com.miui.gallery.util;

import android.graphics.Bitmap;

import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.UriImage;

import java.io.IOException;

import miui.util.InputStreamLoader;

public class DecodeGifImage implements GifDecoderWrapper.GifImageListener {
    private GifDecoderWrapper mGifDecoder = null;
    private Bitmap mFrameBitmap = null;
    private final Future<Bitmap> mFutureTask;
    private final GifFrameListener mGifFrameListener;
    private long mVersion;
    private final boolean mInitSuccess;

    public interface GifFrameListener {
        void onUpdateGifFrame(long version, Future<Bitmap> future);
    }

    /**
     * Future view over the shared mFrameBitmap: get reads the latest frame without blocking,
     * isDone always reports false and waitDone returns at once, so completion is never signalled;
     * cancel sets the flag and stops the decoder only if one was created.
     */
    private class FutureTask implements Future<Bitmap> {
        boolean mIsCancelled;

        private FutureTask() {
            this.mIsCancelled = false;
        }

        public Bitmap get() {
            return DecodeGifImage.this.mFrameBitmap;
        }

        public boolean isCancelled() {
            return this.mIsCancelled;
        }

        public boolean isDone() {
            return false;
        }

        public void cancel() {
            this.mIsCancelled = true;
            if (DecodeGifImage.this.mGifDecoder != null) {
                DecodeGifImage.this.mGifDecoder.stop();
            }
        }

        public void waitDone() {
        }
    }

    public DecodeGifImage(long version, MediaItem item, GifFrameListener listener) {
        boolean initSuccess = false;
        this.mVersion = version;
        this.mGifFrameListener = Utils.checkNotNull(listener);
        this.mFutureTask = new FutureTask();
        InputStreamLoader gifSource;
        // A UriImage whose scheme is not a file is opened through its gallery content URI with the
        // app context; every other item is opened by file path.
        if (item instanceof UriImage) {
            if (((UriImage) item).isSchemeFile()) {
                gifSource = new InputStreamLoader(item.getFilePath());
            } else {
                gifSource = new InputStreamLoader(AndroidContext.sGetAndroidContext(), item.getContentUriForGallery());
            }
        } else {
            gifSource = new InputStreamLoader(item.getFilePath());
        }
        try {
            this.mGifDecoder = new GifDecoderWrapper(gifSource.get(), this);
            // Playback starts only when the decoder reports the GIF fits the texture size;
            // otherwise initSuccess stays false and the stream is closed below.
            if (this.mGifDecoder.couldFitOpenGLTextureSize()) {
                this.mGifDecoder.startPushModel();
                initSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // On success the stream is left open because it was handed to the running decoder.
            if (!initSuccess) {
                gifSource.close();
            }
        }
        this.mInitSuccess = initSuccess;
    }

    /**
     * Runs from a runnable posted by the decoder's Handler, so on the thread that created the
     * decoder; a null frameBitmap means no first frame could be produced.
     */
    public void onUpdateGifImageFrame(Bitmap frameBitmap) {
        this.mFrameBitmap = frameBitmap;
        this.mGifFrameListener.onUpdateGifFrame(this.mVersion, this.mFutureTask);
    }

    public long getVersion() {
        return this.mVersion;
    }

    public Future<Bitmap> getFutureTask() {
        return this.mFutureTask;
    }

    public boolean isValid() {
        return this.mInitSuccess;
    }
}
