package com.miui.gallery.data.remote;

import com.miui.gallery.data.DBImage;

/** A request about one media row of the cloud (its upload, its record, a download of its files). */
public class RequestCloudItem extends RequestItemBase {
    public final DBImage dbCloud;
    /** The outcome that a stopper set when it ended the upload; null while nothing ended it. */
    public volatile com.miui.gallery.base.syncresult.GallerySyncCode result;

    public RequestCloudItem(int priority, DBImage dbCloud) {
        super(priority);
        this.dbCloud = dbCloud;
        init();
    }

    @Override
    public String getIdentity() {
        return dbCloud == null ? super.getIdentity() : dbCloud.getId() + "/" + dbCloud.getServerId();
    }

    /** Whether the server called the item's record invalid (gone); its download is given up. */
    private volatile boolean mIsCloudInvalid;

    public boolean isSecretItem() {
        return dbCloud != null && dbCloud.isSecretItem();
    }

    public boolean isShareImage() {
        return dbCloud != null && dbCloud.isShareItem();
    }

    public boolean isCloudInvalid() {
        return mIsCloudInvalid;
    }

    public void setIsCloudInvalid(boolean invalid) {
        mIsCloudInvalid = invalid;
    }

    public boolean isVideoType() {
        return dbCloud != null && dbCloud.isVideoType();
    }

    /** Rows of one album go in one batch. */
    @Override
    public boolean isInSameAlbum(RequestItemBase item) {
        return item instanceof RequestCloudItem && dbCloud != null && ((RequestCloudItem) item).dbCloud != null
                && android.text.TextUtils.equals(dbCloud.getLocalGroupId(), ((RequestCloudItem) item).dbCloud.getLocalGroupId());
    }

    @Override
    public int getRequestLimitAGroup() {
        return 10;
    }

    @Override
    public boolean supportMultiRequest() {
        return true;
    }
}
