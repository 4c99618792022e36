package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the transfer control settings. The JSON keys contain dots, so each field is
 * mapped with SerializedName. Keys missing from the reply leave step and percent at 0, serviceOff
 * false and whiteLocal null.
 */
public class TransferMiCloudResponse {
    @SerializedName("gallery.transfer.white.local")
    public String whiteLocal;

    @SerializedName("gallery.transfer.step")
    public int step;

    @SerializedName("gallery.service.off")
    public boolean serviceOff;

    @SerializedName("gallery.transfer.percent")
    public int percent;

    @Override
    public String toString() {
        return "TransferMiCloudResponse{" +
                "whiteLocal='" + whiteLocal + '\'' +
                ", step=" + step +
                ", serviceOff=" + serviceOff +
                ", percent=" + percent +
                '}';
    }
}
