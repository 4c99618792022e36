package com.miui.gallery.provider.cloudmanager;

import android.content.Context;
import android.os.Bundle;

/**
 * A batch task on items by their row id (column 0 of the batch's cursor is the id). The strings
 * that the subclasses pass along (invoker tags, server ids, a projection) are kept for them.
 * Written from its subclasses (the trash's purge and recovery batches).
 */
public abstract class BatchTaskById extends BatchCursorTask<Long> {
    public final String[] mArgs;

    public BatchTaskById(Context context, Bundle extra, long[] ids, String[] args) {
        super(context, extra, box(ids));
        mArgs = args;
    }

    private static Long[] box(long[] ids) {
        Long[] boxed = new Long[ids == null ? 0 : ids.length];
        for (int i = 0; i < boxed.length; i++) {
            boxed[i] = ids[i];
        }
        return boxed;
    }
}
