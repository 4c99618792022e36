package com.miui.gallery.model;

/**
 * A media item of the gallery's own cloud table (a row of GalleryContract.Cloud), as against a uri handed in
 * by another app (UriItem): besides the common facts it has the file's SHA-1, the key that results computed
 * for the photo (such as its recognised text) are stored under.
 */
public class CloudItem extends BaseDataItem {
    protected String mSha1;

    public String getSha1() {
        return mSha1;
    }

    public CloudItem setSha1(String sha1) {
        mSha1 = sha1;
        return this;
    }
}
