/*
 * Holds a progress reply that Gson fills from the keys code, type, localTag, status, needRetry and
 * nextAccessTime, and formats it for logs. getReadableStatus maps status codes -1 through 5 to
 * names. toString uses it so logs show a name rather than a number, and it leaves out code.
 */
package com.miui.gallery.transfer.logic_v2.upload.request;

import com.google.gson.annotations.SerializedName;

public class GetProgressResponse {

    @SerializedName("code")
    public int code;

    @SerializedName("type")
    public String type;

    @SerializedName("localTag")
    public long localTag;

    /**
     * The JSON key status fills progressStatus, not a field of the same name.
     */
    @SerializedName("status")
    public int progressStatus;

    @SerializedName("needRetry")
    public boolean needRetry;

    @SerializedName("nextAccessTime")
    public int nextAccessTime;

    public final String getReadableStatus(int status) {
        // Any value outside -1..5 keeps this default. For example, 7 gives UNKNOWN and 2 gives
        // FINISH_PROGRESS.
        String statusStr = "UNKNOWN";
        switch (status) {
            case -1:
                statusStr = "DEFAULT_NONE";
                break;
            case 0:
                statusStr = "DATA_CONSISTENCY";
                break;
            case 1:
                statusStr = "START_PROGRESS";
                break;
            case 2:
                statusStr = "FINISH_PROGRESS";
                break;
            case 3:
                statusStr = "CHECK_SUCCESS";
                break;
            case 4:
                statusStr = "CHECK_FAILURE";
                break;
            case 5:
                statusStr = "NO_NEED_CHECK_DATA";
                break;
            default:
                break;
        }
        return statusStr;
    }

    @Override
    public String toString() {
        return "GetProgressResponse{" +
                "type='" + type +
                ", progressStatus=" + getReadableStatus(progressStatus) +
                ", needRetry=" + needRetry +
                ", nextAccessTime=" + nextAccessTime +
                ", localTag=" + localTag +
                '}';
    }
}
