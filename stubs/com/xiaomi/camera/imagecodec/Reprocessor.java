package com.xiaomi.camera.imagecodec;

import android.content.Context;

/**
 * Stand-in for the vendor reprocessing engine's contract (outside code that no registry serves): a reprocessor is
 * set up once, takes tasks and turns each into its output image through an offline camera.
 */
public interface Reprocessor {
    void init(Context context);

    void deInit();

    void setOutputPictureSpec(int width, int height, int format);

    void setOfflineCameraIds(String backCameraId, String frontCameraId);

    void submit(ReprocessData data);

    /** One lazily made instance. */
    abstract class Singleton<T> {
        private T mInstance;

        protected abstract T create();

        public final synchronized T get() {
            if (mInstance == null) {
                mInstance = create();
            }
            return mInstance;
        }
    }
}
