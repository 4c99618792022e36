package com.xiaomi.camera.companion.util;

import android.view.Surface;

/**
 * Stand-in for the vendor camera companion's surface helper (outside code that no registry serves): a surface's
 * id is the native surface that the stock camera2 helper reads; a released surface has none.
 */
public final class SurfaceUtils {
    private SurfaceUtils() {
    }

    public static long getSurfaceId(Surface surface) throws BufferQueueAbandonedException {
        if (surface == null || !surface.isValid()) {
            throw new BufferQueueAbandonedException();
        }
        return android.hardware.camera2.utils.SurfaceUtils.getSurfaceId(surface);
    }

    /** The surface's buffer queue is gone. */
    public static class BufferQueueAbandonedException extends Exception {
    }
}
