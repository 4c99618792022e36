/*
 * Gson model for one server record: its id, its content as a JSON string, and its eTag.
 */
package com.miui.gallery.cloud.pinned.data;

import com.google.gson.annotations.SerializedName;

public class Record {
    @SerializedName("id")
    public String id;
    @SerializedName("contentJson")
    public String contentJson;
    @SerializedName("eTag")
    public String eTag;
}
