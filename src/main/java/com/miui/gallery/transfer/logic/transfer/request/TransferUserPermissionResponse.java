/*
 * Carries the flags, step and deadline that Gson reads from the permission response.
 * galleryUsedQuota is read as a boolean, and the JSON key galleryTransferDeadline lands in the
 * field deadline. Missing keys leave false, 0 or null.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.annotations.SerializedName;

public class TransferUserPermissionResponse {
    @SerializedName("galleryServiceOff")
    public boolean galleryServiceOff;
    @SerializedName("transferQualify")
    public boolean transferQualify;
    @SerializedName("galleryUsedQuota")
    public boolean galleryUsedQuota;
    @SerializedName("transferStep")
    public int transferStep;
    @SerializedName("galleryTransferDeadline")
    public String deadline;

    @Override
    public String toString() {
        return "TransferUserPermissionResponse{" +
                "galleryServiceOff=" + galleryServiceOff +
                ", transferQualify=" + transferQualify +
                ", galleryUsedQuota=" + galleryUsedQuota +
                ", transferStep=" + transferStep +
                ", deadline='" + deadline + '\'' +
                '}';
    }
}
