package com.xiaomi.camera.imagecodec;

import android.media.ImageReader;
import android.util.Log;

/**
 * Stand-in for the vendor reprocessing engine's reader naming (outside code that no registry serves): the engine
 * names each image reader by the kind of image it takes for its buffer accounting, which is not here; the name
 * goes to the log.
 */
public final class ImageReaderHelper {
    private ImageReaderHelper() {
    }

    public enum ImageReaderType {
        YUV, RAW, JPEG
    }

    public static void setImageReaderNameDepends(ImageReader reader, ImageReaderType type, boolean secondary) {
        Log.d("ImageReaderHelper", reader + " takes " + type + (secondary ? " (secondary)" : ""));
    }
}
