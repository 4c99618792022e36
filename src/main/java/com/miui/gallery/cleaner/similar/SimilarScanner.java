package com.miui.gallery.cleaner.similar;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.cleaner.BaseScanner;
import com.miui.gallery.cleaner.ScanResult;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The space cleaner's module 1: the similar photos, the groups of more than one shown image that the algorithms put
 * in one similar-image group (the MediaFeature rows' clusterGroupId, as MediaFeatureCacheManager reads them), each
 * best scored first. A group is not one by its images' sha1: two identical copies are a group when the algorithms
 * grouped them. All but the best of each group may go: the result counts them and their bytes, action 1 when there is
 * any, else 0.
 */
public class SimilarScanner extends BaseScanner {
    public static final int MODULE = 1;
    public static final int ACTION_PICK = 1;
    public static final int ACTION_NONE = 0;
    private static final String[] PROJECTION = {"_id", "alias_micro_thumbnail", "size", "alias_create_time"};

    /** A shown image of a similar group: its media id, file, bytes and time. */
    public static class SimilarImage {
        public final long id;
        public final String path;
        public final long size;
        public final long time;

        SimilarImage(long id, String path, long size, long time) {
            this.id = id;
            this.path = path;
            this.size = size;
            this.time = time;
        }
    }

    /** The result with its groups, each best first. */
    public static class SimilarScanResult extends ScanResult {
        private final List<List<SimilarImage>> mGroups;

        SimilarScanResult(int action, int count, long size, List<List<SimilarImage>> groups) {
            super(action, count, size);
            mGroups = groups;
        }

        public List<List<SimilarImage>> getGroups() {
            return mGroups;
        }
    }

    public SimilarScanner() {
        super(MODULE);
    }

    @Override
    protected ScanResult doScan() {
        List<MediaFeature> features = GalleryEntityManager.getInstance().query(MediaFeature.class,
                "clusterGroupId > 0", null);
        if (features == null) {
            return null;
        }
        // Best scored first; between equal scores (identical copies) the first scanned.
        features.sort(Comparator.comparingDouble(MediaFeature::getScore).reversed()
                .thenComparingLong(MediaFeature::getMediaId));
        List<String> ids = new ArrayList<>();
        for (MediaFeature feature : features) {
            ids.add(String.valueOf(feature.getMediaId()));
        }
        Map<Long, SimilarImage> shown = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Media.URI, PROJECTION, "_id IN (?)", new String[]{TextUtils.join(",", ids)}, null,
                cursor -> {
                    Map<Long, SimilarImage> images = new HashMap<>();
                    while (cursor != null && cursor.moveToNext()) {
                        images.put(cursor.getLong(0), new SimilarImage(cursor.getLong(0), cursor.getString(1),
                                cursor.getLong(2), cursor.getLong(3)));
                    }
                    return images;
                });
        if (shown == null) {
            return null;
        }
        Map<Long, List<SimilarImage>> byGroup = new LinkedHashMap<>();
        for (MediaFeature feature : features) {
            SimilarImage image = shown.get(feature.getMediaId());
            if (image != null) {
                byGroup.computeIfAbsent(feature.getClusterGroupId(), key -> new ArrayList<>()).add(image);
            }
        }
        List<List<SimilarImage>> groups = new ArrayList<>();
        int count = 0;
        long size = 0;
        for (List<SimilarImage> group : byGroup.values()) {
            if (group.size() > 1) {
                groups.add(group);
                for (SimilarImage image : group.subList(1, group.size())) {
                    count++;
                    size += image.size;
                }
            }
        }
        return new SimilarScanResult(count > 0 ? ACTION_PICK : ACTION_NONE, count, size, groups);
    }
}
