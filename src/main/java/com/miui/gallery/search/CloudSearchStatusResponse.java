/*
 * Gson model for the cloud search status reply: the status and expireTime keys fill the two
 * fields, and a missing key leaves null or 0.
 */
package com.miui.gallery.search;

import com.google.gson.annotations.SerializedName;

public class CloudSearchStatusResponse {
    @SerializedName("status")
    private String mStatus;

    @SerializedName("expireTime")
    private long mExpireTime;

    public String getStatus() {
        return mStatus;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    @Override
    public String toString() {
        return "CloudControlResponse{ " +
                "mStatus= " + mStatus +
                ", mExpairAt = " + mExpireTime +
                "}";
    }
}
