package com.android.internal.os;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor framework's compatibility engine event tracker (vendor framework; it reports to the
 * vendor's analytics service, which can't be had): no analytics service is bound, so a tracked event goes to
 * the log.
 */
public final class CompatEngineOneTrackManager {
    private static final String TAG = "CompatEngineOneTrack";
    private static final CompatEngineOneTrackManager INSTANCE = new CompatEngineOneTrackManager();

    private CompatEngineOneTrackManager() {
    }

    public static CompatEngineOneTrackManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /** Whether the analytics service is bound; it never is here. */
    public boolean isBind() {
        return false;
    }

    public void bindTrackService() {
        Log.i(TAG, "no analytics service to bind");
    }

    public void track(String event) {
        Log.i(TAG, "track " + event);
    }
}
