/*
 * Carries a download request for one media item between callers and the cloud download queue,
 * identified by a user-facing URI and a priority. Callers build one from a URI and a priority. The
 * package-private constructor copies progress, file path and secret key from a queued
 * RequestCloudItem. getDBImage looks up the user URI and builds a DBImage from the first row,
 * using the SDK base URI that SyncProxy's UriAdapter supplies. toRequestCloudItem turns that image
 * into a queue request and yields null when no row is found.
 */
package com.miui.gallery.syncsdk;

import android.database.Cursor;
import android.net.Uri;

import com.google.common.collect.Lists;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.cloud.RequestCloudItem;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.util.GalleryUtils;

import java.util.List;

public class DownloadItem extends SyncItem {
    public final Uri mUserUri;
    public final int mPriority;
    public final long mDownloadedSize;
    public final long mTotalSize;
    public final String mDownloadFileUri;
    public final byte[] mSecretKey;

    public DownloadItem(Uri userUri, int priority) {
        this(userUri, priority, SyncStatus.STATUS_NONE);
    }

    /**
     * Progress sizes, file path and secret key start at zero or null; only items built from a
     * queued request carry real values for them.
     */
    DownloadItem(Uri userUri, int priority, SyncStatus status) {
        super(status);
        mUserUri = userUri;
        mPriority = priority;

        mDownloadedSize = 0;
        mTotalSize = 0;
        mDownloadFileUri = null;
        mSecretKey = null;
    }

    DownloadItem(RequestCloudItem requestCloudItem) {
        super(SyncStatus.toSyncStatus(requestCloudItem.getStatus()));

        // The user URI is rebuilt from the queued image's SDK base URI and id, mapped to an
        // ItemType and then back through the UriAdapter.
        mUserUri = getUserUri(requestCloudItem);
        mPriority = requestCloudItem.priority;
        mDownloadedSize = requestCloudItem.mDownloadedSize;
        mTotalSize = requestCloudItem.mTotalSize;
        mDownloadFileUri = requestCloudItem.getVerifiedDownloadFilePathForRead();
        // The key is copied only for secret items; for every other item it stays null.
        mSecretKey = requestCloudItem.dbCloud.isSecretItem() ? requestCloudItem.dbCloud.getSecretKey() : null;
    }

    private static Uri getUserUri(RequestCloudItem requestCloudItem) {
        UriAdapter uriAdapter = SyncProxy.getInstance().getUriAdapter();
        DBImage dbImage = requestCloudItem.dbCloud;
        ItemType itemType = uriAdapter.getItemTypeBySdkBaseUri(dbImage.getBaseUri());
        return uriAdapter.getUserUri(itemType, dbImage.getId());
    }

    /**
     * Only the first row is read; a null cursor or an empty result returns null.
     */
    DBImage getDBImage() {
        return GalleryUtils.safeQuery(mUserUri, new String[]{"*"}, null, null, null,
                new GalleryUtils.QueryHandler<DBImage>() {
                    @Override
                    public DBImage handle(Cursor cursor) {
                        DBImage image = null;
                        if (cursor != null && cursor.moveToNext()) {
                            UriAdapter uriAdapter = SyncProxy.getInstance().getUriAdapter();
                            Uri baseUri = uriAdapter.getSdkBaseUri(mUserUri);
                            image = CloudUtils.createDBImageByUri(baseUri, cursor);
                        }
                        return image;
                    }
                });
    }

    RequestCloudItem toRequestCloudItem() {
        DBImage dbImage = getDBImage();
        return dbImage == null ? null : new RequestCloudItem(mPriority, dbImage);
    }

    /**
     * A null input gives an empty list, and items whose image row is not found are dropped, so the
     * result can be shorter than the input.
     */
    static List<RequestCloudItem> toRequestCloudItems(List<DownloadItem> downloadItems) {
        List<RequestCloudItem> requestCloudItems = Lists.newArrayList();
        if (downloadItems != null) {
            for (DownloadItem downloadItem : downloadItems) {
                RequestCloudItem requestCloudItem = downloadItem.toRequestCloudItem();
                if (requestCloudItem != null) {
                    requestCloudItems.add(requestCloudItem);
                }
            }
        }
        return requestCloudItems;
    }

    /**
     * An item counts as downloading only while its status is INIT or INTERRUPT.
     */
    public boolean isDownloading() {
        return mStatus == SyncStatus.STATUS_INIT || mStatus == SyncStatus.STATUS_INTERRUPT;
    }
}
