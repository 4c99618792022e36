package com.miui.gallery.model;

/**
 * A media item of the gallery's own cloud table (a row of GalleryContract.Cloud), as against a uri handed in
 * by another app (UriItem): besides the common facts it has the file's SHA-1, the key that results computed
 * for the photo (such as its recognised text) are stored under.
 */
public class CloudItem extends BaseDataItem {
    protected String mSha1;
    private boolean mInTrash;
    private boolean mSynced;
    private long mLocalGroupId;
    private String mServerStatus;

    public String getSha1() {
        return mSha1;
    }

    public CloudItem setSha1(String sha1) {
        mSha1 = sha1;
        return this;
    }

    /** The row's cloud state ("custom", "deleted", "recovery"...). */
    public String getServerStatus() {
        return mServerStatus;
    }

    public CloudItem setServerStatus(String serverStatus) {
        mServerStatus = serverStatus;
        return this;
    }

    /** A row of the trash bin, as the trash's photo page shows it. */
    public boolean isInTrash() {
        return mInTrash;
    }

    public CloudItem setInTrash(boolean inTrash) {
        mInTrash = inTrash;
        return this;
    }

    /** A media item of a shared album that someone else owns. */
    public boolean isShare() {
        return com.miui.gallery.provider.cache.ShareMediaManager.isOtherShareMediaId(mKey);
    }

    /** The owner's media can be deleted; another's shared media can't. */
    public boolean canDelete() {
        return !isShare();
    }

    /** The original is not on the device while a thumbnail of it is: it can be downloaded. */
    public boolean needDownloadOrigin() {
        if (!android.text.TextUtils.isEmpty(mFilePath) && new java.io.File(mFilePath).exists()) {
            return false;
        }
        return !android.text.TextUtils.isEmpty(mServerId);
    }

    /** The row's id, the item's key. */
    public CloudItem setId(long id) {
        setKey(id);
        return this;
    }

    /** Whether the row is synced with the cloud. */
    @Override
    public boolean isSynced() {
        return mSynced;
    }

    public CloudItem setSynced(boolean synced) {
        mSynced = synced;
        return this;
    }

    /** The album (its local id) that holds the row. */
    /** The row's _id in the cloud table. */
    public long getId() {
        return getKey();
    }

    public long getLocalGroupId() {
        return mLocalGroupId;
    }

    public CloudItem setLocalGroupId(long localGroupId) {
        mLocalGroupId = localGroupId;
        return this;
    }

    /** The item is of this special type alone (e.g. 1014 a raw photo): other special types are dropped. */
    public CloudItem resetAndSetSpecialTypeFlag(int specialType) {
        mSpecialTypeFlags = 0;
        mSpecialFlags = String.valueOf(specialType);
        return this;
    }
}
