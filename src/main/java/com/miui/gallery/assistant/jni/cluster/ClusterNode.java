package com.miui.gallery.assistant.jni.cluster;

/**
 * One group that the native clustering returns: the ids of the items that it put together.
 */
public class ClusterNode {
    public long[] mIds;

    public ClusterNode(long[] ids) {
        mIds = ids;
    }
}
