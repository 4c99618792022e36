package com.miui.gallery.provider.cloudmanager.method.cloud;

import com.miui.gallery.provider.cloudmanager.remark.RemarkManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a batch operation on media (by cloud id) as a user operation: while it runs, the remark queue holds back
 * these media's file operations; a media whose file operation is running already can't be operated on now (its
 * task answers -123): it is tried again, and what still fails after the last try goes to
 * {@link MethodBatchRetryOperation#onRetryFail}.
 */
public class MethodOperationHelper {
    /** A task's answer for a media that is being handled elsewhere (its remark runs). */
    public static final long RESULT_RUNNING = -123;
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY_MS = 500;

    public interface MethodBatchRetryOperation {
        /**
         * @param cloudIds the media to operate on
         * @param runningIds those of them that are being handled elsewhere now
         * @return one result per media, in order (an id or count above 0 when done, else an error code)
         */
        long[] tryBatchExecute(long[] cloudIds, Set<Long> runningIds) throws Exception;

        default void onRetryFail(long[] failedCloudIds) {
        }
    }

    /** @return one result per cloud id, in their order (the last try's for those tried again) */
    public static long[] handleBatchRetryOperation(String tag, long[] cloudIds, MethodBatchRetryOperation operation)
            throws Exception {
        Map<Long, Long> results = new LinkedHashMap<>();
        long[] pending = cloudIds;
        for (int tries = 1; pending.length > 0; tries++) {
            long[] answers = tryOnce(pending, operation);
            List<Long> again = new ArrayList<>();
            for (int i = 0; i < pending.length; i++) {
                long answer = answers != null && i < answers.length ? answers[i] : -1;
                results.put(pending[i], answer);
                if (answer == RESULT_RUNNING) {
                    again.add(pending[i]);
                }
            }
            pending = toArray(again);
            if (pending.length == 0) {
                break;
            }
            if (tries == MAX_TRIES) {
                DefaultLogger.w(tag, "handleBatchRetryOperation => %d still running after %d tries", pending.length, tries);
                operation.onRetryFail(pending);
                break;
            }
            Thread.sleep(RETRY_DELAY_MS);
        }
        long[] answer = new long[cloudIds.length];
        for (int i = 0; i < cloudIds.length; i++) {
            answer[i] = results.get(cloudIds[i]);
        }
        return answer;
    }

    private static long[] tryOnce(long[] cloudIds, MethodBatchRetryOperation operation) throws Exception {
        Set<Long> running = new HashSet<>();
        long runningId = RemarkManager.getInstance().markCloudIdsBeginUserOperation(cloudIds);
        if (runningId > 0) {
            running.add(runningId);
        }
        try {
            return operation.tryBatchExecute(cloudIds, running);
        } finally {
            RemarkManager.getInstance().markCloudIdsEndUserOperation(cloudIds);
        }
    }

    private static long[] toArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
