package com.miui.gallery.cloud.pinned.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper that reads a server record from the "record" key.
 */
public class ResultJson{
    @SerializedName("record")
    public Record record;
}
