package com.miui.gallery.transfer.logic.transfer.request;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the transfer status reply, read by TransferRequestUtils to choose the page type
 * and counts. Keys absent from the JSON leave the ints at 0 and the strings null. statusCode is
 * read into code and emailAddress into googleEmail.
 */
public class TransferStatusResponse {
    @SerializedName("status")
    public int status;

    @SerializedName("alreadyCount")
    public int alreadyCount;

    @SerializedName("totalCount")
    public int totalCount;

    @SerializedName("statusCode")
    public int code;

    @SerializedName("emailAddress")
    public String googleEmail;

    @SerializedName("transferDeadline")
    public String transferDeadline;

    @Override
    public String toString() {
        return "TransferStatusResponse{" +
                "status=" + status +
                ", alreadyCount=" + alreadyCount +
                ", totalCount=" + totalCount +
                ", code=" + code +
                ", googleEmail=" + googleEmail +
                ", transferDeadline="+transferDeadline+
                '}';
    }
}
