/*
 * Counts and sums the sizes of cloud items that match a subclass-supplied synced filter and have
 * serverType 1 or 2, and checks whether any such item exists. getSyncedCount and getSyncedSize
 * build a grouped selection against the cloud URI and pass it to querySyncedCount or querySize.
 * Their handlers fold each grouped row into a two-slot array indexed by serverType.
 * getSyncedFilter must return a SQL condition, since it is spliced in before " AND ".
 */
package com.miui.gallery.base.syncstate;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;

import java.util.Locale;

public abstract class BaseSyncProcessInfo implements ISyncProcessInfo {
    public int[] getSyncedCount(Context context) {
        // GROUP BY is appended inside the selection text, so the provider returns one row per
        // serverType; for a filter "f" the result is "f AND (serverType = 1 OR serverType = 2)
        // GROUP BY serverType".
        String selection = String.format(Locale.US, "%s AND (%s = %s OR %s = %s) GROUP BY %s", new Object[]{getSyncedFilter(), "serverType", Integer.valueOf(1), "serverType", Integer.valueOf(2), "serverType"});
        return querySyncedCount(context, GalleryContract.Cloud.CLOUD_URI, selection);
    }

    // result[0] holds the value for serverType 1, result[1] for serverType 2
    public int[] querySyncedCount(Context context, Uri uri, String where) {
        return SafeDBUtil.safeQuery(context, uri, new String[]{"count(*)", "serverType"}, where, null, null, new SafeDBUtil.QueryHandler<int[]>() {
            public int[] handle(Cursor cursor) {
                // Both slots start at zero, so a serverType with no matching rows, or a null
                // cursor, reports 0 instead of being absent.
                int[] result = new int[]{0, 0};
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        // Every serverType other than 1 lands in slot 1; under getSyncedCount's
                        // selection that can only be 2.
                        if (cursor.getInt(1) == 1) {
                            result[0] = count;
                        } else {
                            result[1] = count;
                        }
                    }
                }
                return result;
            }
        });
    }

    public long[] getSyncedSize(Context context) {
        String selection = String.format(Locale.US, "%s AND (%s = %s OR %s = %s) GROUP BY %s", new Object[]{getSyncedFilter(), "serverType", Integer.valueOf(1), "serverType", Integer.valueOf(2), "serverType"});
        return querySize(context, GalleryContract.Cloud.CLOUD_URI, selection);
    }

    public long[] querySize(Context context, Uri uri, String where) {
        return SafeDBUtil.safeQuery(context, uri, new String[]{"sum(size)", "serverType"}, where, null, null, new SafeDBUtil.QueryHandler<long[]>() {
            public long[] handle(Cursor cursor) {
                long[] result = new long[]{0, 0};
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column 0 is sum(size), so a group of sizes 10 and 30 yields 40 for its
                        // serverType.
                        long size = cursor.getLong(0);
                        if (cursor.getInt(1) == 1) {
                            result[0] = size;
                        } else {
                            result[1] = size;
                        }
                    }
                }
                return result;
            }
        });
    }

    public boolean hasSyncedData(Context context) {
        int syncedCount = SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, new String[]{"count(*)"}, String.format(Locale.US, "%s AND %s", new Object[]{getSyncedFilter(), "serverType IN (1,2)"}), null, null, new SafeDBUtil.QueryHandler<Integer>() {
            public Integer handle(Cursor cursor) {
                // An empty result with no first row is treated as zero synced items rather than an
                // error.
                if (cursor == null || !cursor.moveToFirst()) {
                    return Integer.valueOf(0);
                }
                return Integer.valueOf(cursor.getInt(0));
            }
        }).intValue();
        if (syncedCount > 0) {
            return true;
        }
        return false;
    }

    public abstract String getSyncedFilter();
}
