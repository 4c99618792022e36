package com.miui.gallery.miplay;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The gallery's side of MiPlay circulation (a video that plays here moves on to a nearby screen that the user
 * picked in the system's MiPlay panel). Written from its callers (VideoPlayManager): it is set up once, tells
 * whether a circulation may start and starts one, telling its listener how it goes. The system's MiPlay service is
 * not on this machine, so no device is ever picked: the condition never holds and a play fails at once.
 */
public class GalleryMiPlayManager {
    private static final String TAG = "GalleryMiPlayManager";
    private static final GalleryMiPlayManager sInstance = new GalleryMiPlayManager();

    private volatile boolean mHasInit;
    private MiplayCirculateStatusListener mListener;

    public static GalleryMiPlayManager getInstance() {
        return sInstance;
    }

    public boolean hasInit() {
        return mHasInit;
    }

    public void init() {
        mHasInit = true;
    }

    /** Whether a device is picked to play on: never without the system's MiPlay service. */
    public boolean checkMiplayCondition() {
        return mHasInit && isMiPlayServiceAvailable();
    }

    public synchronized void registerMiplayCirculateStatusListener(MiplayCirculateStatusListener listener) {
        mListener = listener;
    }

    /** Circulates the item from position (of duration, ms); without a device the listener hears of a failure. */
    public void play(BaseDataItem item, long duration, long position) {
        MiplayCirculateStatusListener listener;
        synchronized (this) {
            listener = mListener;
        }
        if (item == null || !checkMiplayCondition()) {
            DefaultLogger.w(TAG, "play: no MiPlay device");
            if (listener != null) {
                listener.onCirculateFailed();
            }
        }
    }

    private boolean isMiPlayServiceAvailable() {
        return false;
    }
}
