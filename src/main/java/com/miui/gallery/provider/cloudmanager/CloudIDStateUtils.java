/*
 * Brackets an operation on a batch of cloud media ids. markOperationStart splits the ids into
 * owner ids and other users' shared media ids, blocks upload for each id, and registers both
 * groups with CloudIDStateCache and RemarkManager. It then returns the ids those two report as
 * blocked. markOperationEnd releases both registrations using the same split. The class keeps no
 * state of its own.
 */
package com.miui.gallery.provider.cloudmanager;

import android.text.TextUtils;
import android.util.Pair;

import com.miui.gallery.cloud.CloudIDStateCache;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.provider.cloudmanager.remark.RemarkManager;
import com.miui.gallery.util.callback.RequestCloudItemUploadStopper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudIDStateUtils {
    public static Set<Long> markOperationStart(long[] ids, boolean isUserOperation) {
        // Null or empty input returns a fresh empty set without touching the cache, the remark
        // manager or upload blocking.
        if (ids == null || ids.length == 0) {
            return new HashSet<>();
        }

        ArrayList<Long> tempIds = new ArrayList<>(ids.length);
        for (int i = 0; i < ids.length; i++) {
            tempIds.add(ids[i]);
        }

        final List<Long> ownerIds = new ArrayList<>(tempIds.size());
        final List<Long> shareIds = new ArrayList<>(tempIds.size());
        tempIds.forEach(id -> {
            if (ShareMediaManager.isOtherShareMediaId(id)) {
                shareIds.add(id);
            } else {
                ownerIds.add(id);
            }

            // Upload is blocked for every id, owner or shared, before the cache is consulted.
            RequestCloudItemUploadStopper.blockUpload(id);
        });

        Set<Long> unExecutableIds = new HashSet<>(tempIds.size());
        Pair<Set<Long>, Set<Long>> blockIds = CloudIDStateCache.getInstance().markOperationStart(ownerIds, shareIds);
        if (blockIds != null) {
            // Either half of the pair may be null. Blocked owner ids are added unchanged, while
            // blocked shared ids are first passed through convertToMediaId.
            if (blockIds.first != null) {
                unExecutableIds.addAll(blockIds.first);
            }
            if (blockIds.second != null) {
                blockIds.second.forEach(id -> {
                    unExecutableIds.add(ShareMediaManager.convertToMediaId(id));
                });
            }
        }

        long lastBlockOriginId = RemarkManager.getInstance().markCloudIdsBeginUserOperation(ids);
        // Only a positive id from RemarkManager counts as blocked; zero or a negative value adds
        // nothing.
        if (lastBlockOriginId > 0) {
            unExecutableIds.add(lastBlockOriginId);
        }

        DefaultLogger.d("CloudIDStateUtils", "markOperationStart => return unExecutableIds[%s]", TextUtils.join(",", unExecutableIds));

        return unExecutableIds;
    }

    public static void markOperationEnd(long[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }

        ArrayList<Long> tempIds = new ArrayList<>(ids.length);
        for (int i = 0; i < ids.length; i++) {
            tempIds.add(ids[i]);
        }

        // Splits the ids the same way as markOperationStart, but leaves upload blocking untouched.
        final List<Long> ownerIds = new ArrayList<>(tempIds.size());
        final List<Long> shareIds = new ArrayList<>(tempIds.size());
        tempIds.forEach(id -> {
            if (ShareMediaManager.isOtherShareMediaId(id)) {
                shareIds.add(id);
            } else {
                ownerIds.add(id);
            }
        });

        CloudIDStateCache.getInstance().markOperationEnd(ownerIds, shareIds);

        RemarkManager.getInstance().markCloudIdsEndUserOperation(ids);
    }
}
