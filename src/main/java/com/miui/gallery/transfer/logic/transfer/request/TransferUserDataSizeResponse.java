/*
 * Holds the quota and gallery count values that Gson fills from the data-size response, matching
 * the names in @SerializedName. Any key absent from the JSON leaves its field at 0. toString
 * prints all four values.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.annotations.SerializedName;

public class TransferUserDataSizeResponse {

    @SerializedName("usedQuota")
    public long usedQuota;
    @SerializedName("basicQuota")
    public long basicQuota;
    @SerializedName("galleryImageCount")
    public long galleryImageCount;
    @SerializedName("galleryVideoCount")
    public long galleryVideoCount;

    @Override
    public String toString() {
        return "TransferUserDataSizeResponse{" +
                "usedQuota=" + usedQuota +
                ", basicQuota=" + basicQuota +
                ", galleryImageCount=" + galleryImageCount +
                ", galleryVideoCount=" + galleryVideoCount +
                '}';
    }
}
