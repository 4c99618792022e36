/*
 * Gson model for a pinned record's content: the pinned list, the "update" time and a client modify
 * time.
 */
package com.miui.gallery.cloud.pinned.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentJson {
    @SerializedName("PINNED")
    public List<PinnedItem> pinned;
    @SerializedName("update")
    public long updateTime;
    @SerializedName("clientModifyTime")
    public long clientModifyTime;
}
