/*
 * Restores items from the trash bin and chooses a path for each item by its cloud id. Ids arrive
 * as two parallel arrays in args. Pairs with a positive cloud id go through
 * MethodOperationHelper.handleBatchRetryOperation keyed by cloud id, and the rest run once through
 * a Recovery batch task with an empty retry set. On the cloud path, a map from cloud id back to
 * trash id lets each retry batch rebuild the trash ids that Recovery needs. Ids reported as failed
 * are tried again in one more pass posted 500 ms later through CloudThreadUtils, and any
 * exception, including bad arguments, is logged rather than thrown to the caller.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.trash.recovery;

import android.content.Context;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.BatchCursorTask;
import com.miui.gallery.provider.cloudmanager.CloudThreadUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.ICLoudMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.MethodOperationHelper;
import com.miui.gallery.provider.cloudmanager.method.cloud.trash.recovery.task.batch.Recovery;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecoveryMethod implements ICLoudMethod {
    /**
     * Also returned by getInvokerTag and copied into every Recovery tag array.
     */
    private static final String TAG = "galleryAction_Method_RecoveryMethod";

    public String getInvokerTag() {
        return TAG;
    }

    @Override
    public void doExecute(Context context, SupportSQLiteDatabase db, MediaManager mediaManager, String invokerTag, Bundle args, Bundle remark, ArrayList<Long> curOperationMediaIds) throws Exception {
        long[] trashIds = args.getLongArray("extra_src_media_ids");
        long[] cloudIds = args.getLongArray("extra_src_media_cloud_ids");
        try {
            // Both arrays must be present and the same length, since index i of one pairs with
            // index i of the other. A violation throws here, but the outer catch only logs it.
            if (trashIds == null || cloudIds == null) {
                throw new IllegalArgumentException("trashIds or cloudIds is null");
            }
            if (trashIds.length != cloudIds.length) {
                throw new IllegalArgumentException("trashIds.length != cloudIds.length");
            }

            DefaultLogger.d(TAG, "RecoveryMethod => cloudIds[%s]", StringUtils.join(",", cloudIds));
            List<Long> localTrashList = new ArrayList<>();
            List<Long> trashIdList = new ArrayList<>();
            List<Long> cloudIdList = new ArrayList<>();
            for (int i = 0; i < trashIds.length; i++) {
                // Example: trashIds [10, 11, 12] with cloudIds [0, 5, 7] give localTrashList [10],
                // trashIdList [11, 12] and cloudIdList [5, 7]. A cloud id of zero or below counts
                // as local.
                if (cloudIds[i] > 0) {
                    trashIdList.add(trashIds[i]);
                    cloudIdList.add(cloudIds[i]);
                } else {
                    localTrashList.add(trashIds[i]);
                }
            }

            if (BaseMiscUtil.isValid(localTrashList)) {
                long[] ids = MiscUtil.ListToArray(localTrashList);
                String[] tags = new String[localTrashList.size()];
                Arrays.fill(tags, getInvokerTag());
                // Local items run synchronously and only once, with a fresh empty set and no retry
                // helper around them.
                new Recovery(context, new HashSet<Long>(), ids, tags).run(db, mediaManager);
            }

            if (BaseMiscUtil.isValid(trashIdList)) {
                long[] trashIdArray = MiscUtil.ListToArray(trashIdList);
                long[] cloudIdArray = MiscUtil.ListToArray(cloudIdList);
                // The retry helper works on cloud ids, so this map turns them back into trash ids;
                // with the example above it holds 5→11 and 7→12. If a cloud id repeats, the later
                // trash id replaces the earlier one.
                final Map<Long, Long> map = new HashMap<>();
                final String[] tags = new String[trashIdArray.length];
                for (int i = 0; i < trashIdArray.length; i++) {
                    tags[i] = getInvokerTag();
                    map.put(cloudIdArray[i], trashIdArray[i]);
                }

                // Final copies captured by the anonymous callbacks and by the delayed Runnable
                // below.
                final SupportSQLiteDatabase db2 = db;
                final MediaManager mediaManager2 = mediaManager;
                final Context context2 = context;
                MethodOperationHelper.handleBatchRetryOperation(TAG, cloudIdArray,
                        new MethodOperationHelper.MethodBatchRetryOperation() {
                            @Override
                            public long[] tryBatchExecute(long[] list, Set<Long> retryResultSet) throws Exception {
                                // Translates the batch the helper hands over, so list [7] becomes
                                // [12]. Whatever Recovery.run returns goes back to the helper.
                                long[] tempArray = new long[list.length];
                                for (int i = 0; i < list.length; i++) {
                                    tempArray[i] = map.get(list[i]);
                                }
                                BatchCursorTask<Long> batchCursorTask = new Recovery(context2, retryResultSet, tempArray, tags);
                                return batchCursorTask.run(db2, mediaManager2);
                            }

                            @Override
                            public void onRetryFail(final long[] failList) {
                                // Nothing is scheduled when the helper reports no valid failures.
                                if (!BaseMiscUtil.isValid(failList)) {
                                    return;
                                }
                                DefaultLogger.e(TAG, "recovery retry fail cloudId count[%s], post delay to retry", Integer.valueOf(failList.length));
                                // The delayed pass reuses map, tags and the captured database and
                                // media manager. It supplies only tryBatchExecute, so this code
                                // schedules no third pass.
                                CloudThreadUtils.postRunnableDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Runnable runs outside doExecute's try block, so its
                                        // exceptions must be caught and logged here.
                                        try {
                                            MethodOperationHelper.handleBatchRetryOperation(TAG, failList, new MethodOperationHelper.MethodBatchRetryOperation() {
                                                @Override
                                                public long[] tryBatchExecute(long[] list, Set<Long> retryResultSet) throws Exception {
                                                    long[] tempArray = new long[list.length];
                                                    for (int i = 0; i < list.length; i++) {
                                                        tempArray[i] = map.get(list[i]);
                                                    }
                                                    BatchCursorTask<Long> batchCursorTask = new Recovery(context2, retryResultSet, tempArray, tags);
                                                    return batchCursorTask.run(db2, mediaManager2);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            DefaultLogger.e(TAG, "recovery error Exception => %s", e.getMessage());
                                        }
                                    }
                                }, 500L);
                            }
                        });

            }
        } catch (Exception e) {
            // Catches every exception from the argument checks and from both recovery paths, so
            // the caller gets no exception on failure.
            DefaultLogger.e(TAG, e.toString());
        }
    }
}
