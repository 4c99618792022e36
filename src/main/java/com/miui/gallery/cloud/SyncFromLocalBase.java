package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.data.local.DBItem;
import com.miui.gallery.util.SyncLogger;

/**
 * A push of local rows to the server (written from its subclasses, the people pushes): sync() reads the rows of
 * getBaseUri() that getSelectionClause() picks, in getSortOrder(), turns each into its item (generateDBImage) and
 * puts it into the requests (putToRequestCloudItemList), then sends them (handleRequestCloudItemList).
 */
public abstract class SyncFromLocalBase {
    private static final String TAG = "SyncFromLocalBase";

    private final Context mBaseContext;

    public SyncFromLocalBase(Context context, Account account, GalleryExtendedAuthToken extendedAuthToken) {
        mBaseContext = context;
    }

    public abstract Uri getBaseUri();

    public abstract DBItem generateDBImage(Cursor cursor);

    public abstract String getSortOrder();

    public abstract void putToRequestCloudItemList(DBItem item);

    public abstract void initRequestCloudItemList();

    public abstract void handleRequestCloudItemList();

    /** All rows of the uri when null. */
    public String getSelectionClause() {
        return null;
    }

    public void sync() {
        initRequestCloudItemList();
        try (Cursor cursor = mBaseContext.getContentResolver().query(getBaseUri(), null, getSelectionClause(), null,
                getSortOrder())) {
            if (cursor == null) {
                SyncLogger.w(TAG, "no rows for %s", getBaseUri());
                return;
            }
            while (cursor.moveToNext()) {
                DBItem item = generateDBImage(cursor);
                if (item != null) {
                    putToRequestCloudItemList(item);
                }
            }
        }
        handleRequestCloudItemList();
    }
}
