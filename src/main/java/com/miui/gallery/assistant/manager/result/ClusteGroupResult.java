/*
 * Holds a list of ClusterNode groups with code 0, or a status code alone with no list.
 */
package com.miui.gallery.assistant.manager.result;

import com.miui.gallery.assistant.jni.cluster.ClusterNode;

import java.util.ArrayList;
import java.util.List;

public class ClusteGroupResult extends AlgorithmResult {

    public List<ClusterNode> mClusters;

    public ClusteGroupResult(ArrayList<ClusterNode> clusters) {
        super(0);
        mClusters = clusters;
    }

    /**
     * mClusters stays null here, so getClusters may return null.
     */
    public ClusteGroupResult(int code) {
        super(code);
    }

    public List<ClusterNode> getClusters() {
        return mClusters;
    }
}
