package com.miui.gallery.ui.pictures.cluster;

import com.miui.gallery.data.ClusteredList;
import com.miui.gallery.provider.cache.IRecord;
import com.miui.gallery.ui.pictures.PictureViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline clusters of an adapter's data, one a view mode's cluster key, made when first asked and dropped
 * when the data changes. A {@link ClusteredList} keeps its own clusters, so they are made once a list.
 */
public class ClusterAdapter {
    private List<? extends IRecord> mData = new ArrayList<>();
    private final TimelineCluster[] mClusters = new TimelineCluster[TimelineCluster.CLUSTER_YEAR + 1];

    public void swapData(List<? extends IRecord> data) {
        mData = data != null ? data : new ArrayList<>();
        for (int i = 0; i < mClusters.length; i++) {
            mClusters[i] = null;
        }
    }

    public TimelineCluster getTimelineCluster(PictureViewMode mode) {
        int key = mode != null ? mode.getClusterKey() : TimelineCluster.CLUSTER_DAY;
        if (mData instanceof ClusteredList) {
            return ((ClusteredList<?>) mData).getCluster(key);
        }
        if (mClusters[key] == null) {
            mClusters[key] = new TimelineCluster(mData, key);
        }
        return mClusters[key];
    }
}
