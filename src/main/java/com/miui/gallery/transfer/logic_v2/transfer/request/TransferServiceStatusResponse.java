/*
 * Holds three flags that Gson fills from a status reply, each bound to its JSON key by
 * @SerializedName. A key missing from the reply leaves its field at false.
 */
package com.miui.gallery.transfer.logic_v2.transfer.request;

import com.google.gson.annotations.SerializedName;

public class TransferServiceStatusResponse {
    @SerializedName("galleryCloudOff")
    public boolean isCloudOff;

    @SerializedName("galleryTransferOn")
    public boolean isTransferOn;

    @SerializedName("galleryUsedQuota")
    public boolean isUsedQuota;

    @Override
    public String toString() {
        return "TransferServiceStatusResponse{" +
                "isCloudOff=" + isCloudOff +
                ", isTransferOn=" + isTransferOn +
                ", isUsedQuota=" + isUsedQuota +
                '}';
    }
}
