package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the token reply. The tdId key is read into deviceId, and keys absent from the
 * JSON leave their fields null.
 */
public class MiCloudTokenResponse {
    //认证token
    @SerializedName("authToken")
    public String authToken;
    @SerializedName("followUrl")
    public String followUrl;
    @SerializedName("tdId")
    public String deviceId;

    @Override
    public String toString() {
        return "MiCloudTokenResponse{" +
                "authToken='" + authToken + '\'' +
                ", followUrl='" + followUrl + '\'' +
                '}';
    }
}
