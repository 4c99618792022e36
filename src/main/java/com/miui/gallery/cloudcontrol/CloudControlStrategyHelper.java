package com.miui.gallery.cloudcontrol;

import com.miui.gallery.cloudcontrol.strategies.AlbumTabToolsStrategy;
import com.miui.gallery.cloudcontrol.strategies.AlgorithmDownloadStrategy;
import com.miui.gallery.cloudcontrol.strategies.SyncStrategy;

/**
 * The strategies of the cloud-controlled configuration. This build fetches no configuration from the cloud
 * control server (see {@link CloudControlManager}), so each strategy is its default.
 */
public class CloudControlStrategyHelper {
    private static volatile SyncStrategy sSyncStrategy;
    private static volatile AlbumTabToolsStrategy sAlbumTabToolsStrategy;
    private static volatile AlgorithmDownloadStrategy sAlgorithmDownloadStrategy;

    public static SyncStrategy getSyncStrategy() {
        if (sSyncStrategy == null) {
            sSyncStrategy = SyncStrategy.createDefault();
        }
        return sSyncStrategy;
    }

    /** The entries of the albums page's tools and the "more" list's trash entry. */
    public static AlbumTabToolsStrategy getAlbumTabToolsStrategy() {
        if (sAlbumTabToolsStrategy == null) {
            sAlbumTabToolsStrategy = AlbumTabToolsStrategy.createDefault();
        }
        return sAlbumTabToolsStrategy;
    }

    /** The algorithms' thresholds: their defaults without a cloud config. */
    public static AlgorithmDownloadStrategy.AlgorithmConfig getAlgorithmConfig() {
        if (sAlgorithmDownloadStrategy == null) {
            sAlgorithmDownloadStrategy = new AlgorithmDownloadStrategy();
        }
        return sAlgorithmDownloadStrategy.getAlgorithmConfig();
    }
}
