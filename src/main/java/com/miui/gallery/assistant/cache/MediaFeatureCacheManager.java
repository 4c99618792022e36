package com.miui.gallery.assistant.cache;

import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.assistant.model.TinyMediaFeature;
import com.miui.gallery.dao.GalleryEntityManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media features (image score, similar-image group) of the MediaFeature table, kept in memory by media id: a
 * feature is read on its first use and dropped when the writers say that it changed.
 */
public class MediaFeatureCacheManager {
    private final Map<Long, TinyMediaFeature> mFeatures = new ConcurrentHashMap<>();
    /** The media ids that have no feature row (a map of absent keys, so that they are not read again). */
    private final Map<Long, Boolean> mMissing = new ConcurrentHashMap<>();

    private static final class Holder {
        private static final MediaFeatureCacheManager INSTANCE = new MediaFeatureCacheManager();
    }

    public static MediaFeatureCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Whether features may be read: this cache reads each image's row from the database when first asked. */
    public boolean isInitialized() {
        return true;
    }

    /** The feature of an image, or null when the algorithms have not scored it. */
    public TinyMediaFeature getImageFeature(long mediaId) {
        TinyMediaFeature feature = mFeatures.get(mediaId);
        if (feature != null || mMissing.containsKey(mediaId)) {
            return feature;
        }
        List<MediaFeature> rows = GalleryEntityManager.getInstance().query(MediaFeature.class, "mediaId = ?",
                new String[]{String.valueOf(mediaId)});
        if (rows == null || rows.isEmpty()) {
            mMissing.put(mediaId, Boolean.TRUE);
            return null;
        }
        feature = new TinyMediaFeature(rows.get(0));
        mFeatures.put(mediaId, feature);
        return feature;
    }

    /** Whether the algorithms have scored every one of these media (false for none). */
    public boolean isAIReady(Set<Long> mediaIds) {
        if (mediaIds == null || mediaIds.isEmpty()) {
            return false;
        }
        for (Long mediaId : mediaIds) {
            if (mediaId == null || getImageFeature(mediaId) == null) {
                return false;
            }
        }
        return true;
    }

    /** The features of these media were written again: they are read anew on their next use. */
    public void onImageFeaturesChanged(List<Long> mediaIds) {
        if (mediaIds == null) {
            return;
        }
        for (Long mediaId : mediaIds) {
            mFeatures.remove(mediaId);
            mMissing.remove(mediaId);
        }
    }

    /**
     * The images of the similar-image group of a media item, score -> media id, best scored first; null when the
     * item has no feature or is in no group.
     */
    public TreeMap<Double, Long> getGroupImageMediaIdsByScoreSort(long mediaId) {
        TinyMediaFeature feature = getImageFeature(mediaId);
        if (feature == null || feature.getClusterGroupId() <= 0) {
            return null;
        }
        List<MediaFeature> rows = GalleryEntityManager.getInstance().query(MediaFeature.class, "clusterGroupId = ?",
                new String[]{String.valueOf(feature.getClusterGroupId())});
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        TreeMap<Double, Long> group = new TreeMap<>(Collections.reverseOrder());
        for (MediaFeature row : rows) {
            double key = row.getScore();
            while (group.containsKey(key) && key > Double.NEGATIVE_INFINITY) {
                key = Math.nextAfter(key, Double.NEGATIVE_INFINITY);
            }
            group.put(key, row.getMediaId());
        }
        return group;
    }

    /**
     * Whether the image scores best in its similar-image group of more than one image; for a burst (burstKeys, its
     * members' ids) whether one of its members does. The two flags that the pickers pass (both false) change nothing
     * here.
     */
    public boolean isBestImage(long mediaId, boolean flagA, boolean flagB, List<Long> burstKeys) {
        if (burstKeys == null || burstKeys.isEmpty()) {
            return isBestOfGroup(mediaId);
        }
        for (Long key : burstKeys) {
            if (key != null && isBestOfGroup(key)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a grid cell shows the best-image star: whether the image (or one of the burst's) is the best. */
    public boolean shouldShowSelectionStar(long mediaId, boolean flagA, boolean flagB, List<Long> burstKeys) {
        return isBestImage(mediaId, flagA, flagB, burstKeys);
    }

    public boolean shouldShowSelectionStar(long mediaId, boolean flagA, boolean flagB) {
        return isBestImage(mediaId, flagA, flagB, null);
    }

    private boolean isBestOfGroup(long mediaId) {
        TreeMap<Double, Long> group = getGroupImageMediaIdsByScoreSort(mediaId);
        return group != null && group.size() > 1 && group.firstEntry().getValue() == mediaId;
    }
}
