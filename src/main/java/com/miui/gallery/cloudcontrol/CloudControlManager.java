package com.miui.gallery.cloudcontrol;

import android.content.Context;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Holds the cloud-controlled configuration of the gallery. {@link #initCloudConfig} runs once the user allowed
 * networking; it marks the configuration as started (the request to the cloud control server is made by the
 * sync part, which is not in this build).
 */
public class CloudControlManager {
    private static final String TAG = "CloudControlManager";
    private static final CloudControlManager INSTANCE = new CloudControlManager();

    private volatile boolean mInitialized;

    public static CloudControlManager getInstance() {
        return INSTANCE;
    }

    public void initCloudConfig(Context context) {
        if (mInitialized || context == null) {
            return;
        }
        mInitialized = true;
        DefaultLogger.i(TAG, "initCloudConfig");
    }

    /**
     * The status of a feature in the configuration: none, as this build fetches no configuration.
     */
    public FeatureProfile.Status queryFeatureStatus(String feature) {
        return null;
    }
}
