package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The names of the albums that the server keeps unmodifiable: no other album may take one of them.
 * Names are compared without regard to case, as album folders are on the shared storage. An absent
 * list holds no name.
 */
public class ServerUnModifyAlbumsStrategy extends BaseStrategy {
    @SerializedName("unmodify-album-names")
    private ArrayList<String> mNames;

    public boolean containsName(String name) {
        return containsNameIgnoreCase(mNames, name);
    }
}
