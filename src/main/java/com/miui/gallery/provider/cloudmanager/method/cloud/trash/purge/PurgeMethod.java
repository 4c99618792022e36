/*
 * Permanently purges trash entries named by two parallel arrays in the request bundle, one of
 * trash ids and one of cloud ids. Entries with no positive cloud id go straight to one
 * PurgeBatchTask. The rest go through MethodOperationHelper's batch retry, which works in cloud
 * ids, so an anonymous operation maps each cloud id back to its trash id before running
 * PurgeBatchTask. Both counts are added up and written into the result bundle together with the
 * original trash ids.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.trash.purge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.provider.cloudmanager.method.cloud.ICLoudMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.MethodOperationHelper;
import com.miui.gallery.provider.cloudmanager.method.cloud.trash.purge.task.PurgeBatchTask;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PurgeMethod implements ICLoudMethod {
    @Override
    public void doExecute(Context context, SupportSQLiteDatabase database, MediaManager mediaManager, String scope, Bundle bundle, Bundle result, ArrayList<Long> successCloudIds) throws Exception {
        // The two arrays are matched by index: trashIds[i] pairs with cloudIds[i].
        long[] trashIds = bundle.getLongArray("extra_src_trash_ids");
        long[] cloudIds = bundle.getLongArray("extra_src_media_ids");
        int count = 0;
        try {
            // Both checks throw inside the try, so the catch below logs them and the result bundle
            // is left without "ids" or "count".
            if (trashIds == null || cloudIds == null) {
                throw new IllegalArgumentException("trashIds or cloudIds is null");
            }
            if (trashIds.length != cloudIds.length) {
                throw new IllegalArgumentException("trashIds.length != cloudIds.length");
            }
            List<Long> deleteTrashIds = new ArrayList<>();
            List<Long> deleteCloudTrashIds = new ArrayList<>();
            List<Long> deleteCloudIds = new ArrayList<>();
            for (int i = 0; i < trashIds.length; i++) {
                // A cloud id of 0 or below sends the entry down the local path. For trashIds [7,
                // 8] and cloudIds [0, 42], trash id 7 goes to deleteTrashIds, while 8 goes to
                // deleteCloudTrashIds with 42 in deleteCloudIds at the same index.
                if (cloudIds[i] > 0) {
                    deleteCloudTrashIds.add(trashIds[i]);
                    deleteCloudIds.add(cloudIds[i]);
                } else {
                    deleteTrashIds.add(trashIds[i]);
                }
            }
            if (BaseMiscUtil.isValid(deleteTrashIds)) {
                long[] idsArray = MiscUtil.ListToArray(deleteTrashIds);
                // PurgeBatchTask takes one invoker tag per id, so the array is sized to the id
                // count and filled with the same tag.
                String[] invokers = new String[deleteTrashIds.size()];
                Arrays.fill(invokers, getInvokerTag());

                long[] results = new PurgeBatchTask(context, idsArray, invokers).run(database, mediaManager);
                count += Util.getValidCount(results);
            }
            if (BaseMiscUtil.isValid(deleteCloudTrashIds)) {
                long[] idsArray = MiscUtil.ListToArray(deleteCloudTrashIds);
                long[] batchCloudIds = MiscUtil.ListToArray(deleteCloudIds);
                long[] results = MethodOperationHelper.handleBatchRetryOperation("galleryAction_Method_RecoveryMethod", batchCloudIds, new MethodOperationHelper.MethodBatchRetryOperation() {
                    // Keyed by cloud id so that tryBatchExecute, which receives only cloud ids,
                    // can recover each trash id. If a cloud id appears twice, the later trash id
                    // replaces the earlier one.
                    Map<Long, Long> cloudIdTrashIdMap = new HashMap<>();
                    String[] invokers = new String[idsArray.length];

                    {
                        for (int i = 0; i < idsArray.length; i++) {
                            invokers[i] = PurgeMethod.this.getInvokerTag();
                            cloudIdTrashIdMap.put(batchCloudIds[i], idsArray[i]);
                        }
                    }

                    @Override
                    public long[] tryBatchExecute(long[] cIds, Set<Long> mThumbnailDownloads) throws Exception {
                        long[] ids = new long[cIds.length];
                        for (int i = 0; i < cIds.length; i++) {
                            ids[i] = cloudIdTrashIdMap.get(cIds[i]);
                        }
                        return new PurgeBatchTask(context, ids, invokers).run(database, mediaManager);
                    }


                    @Override
                    public void onRetryFail(long[] failedCloudIds) {
                        if (!BaseMiscUtil.isValid(failedCloudIds)) {
                            return;
                        }
                        DefaultLogger.e("galleryAction_Method_RecoveryMethod", "onRetryFail => cloudIds[%s]", TextUtils.join(",", Arrays.stream(failedCloudIds).boxed().collect(Collectors.toList())));
                    }
                });
                count += Util.getValidCount(results);
            }
            // "ids" echoes every requested trash id, whether or not its purge succeeded; "count"
            // holds the combined valid-result count from both paths.
            result.putLongArray("ids", trashIds);
            result.putLong("count", count);
        } catch (Exception e) {
            e.printStackTrace();
            DefaultLogger.e("galleryAction_Method_RecoveryMethod", e.toString());
        }
    }

    /**
     * Used both as the invoker tag passed to every PurgeBatchTask and, as the same literal, as the
     * log tag.
     */
    public String getInvokerTag() {
        return "galleryAction_Method_RecoveryMethod";
    }
}
