package com.miui.gallery.assistant.model;

/**
 * The part of a media item's features that the caches keep: its id, the image score and the similar-image group
 * (cluster) that it falls in. Ordered best scored first (then by id), so that a sorted map lists the best first.
 */
public class TinyMediaFeature implements Comparable<TinyMediaFeature> {
    private final long mMediaId;
    private final double mScore;
    private final long mClusterGroupId;

    public TinyMediaFeature(MediaFeature feature) {
        mMediaId = feature.getMediaId();
        mScore = feature.getScore();
        mClusterGroupId = feature.getClusterGroupId();
    }

    public long getMediaId() {
        return mMediaId;
    }

    public double getScore() {
        return mScore;
    }

    public long getClusterGroupId() {
        return mClusterGroupId;
    }

    @Override
    public int compareTo(TinyMediaFeature other) {
        int byScore = Double.compare(other.mScore, mScore);
        return byScore != 0 ? byScore : Long.compare(mMediaId, other.mMediaId);
    }
}
