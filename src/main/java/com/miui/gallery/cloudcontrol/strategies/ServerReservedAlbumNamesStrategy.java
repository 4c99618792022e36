package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The album names that the server reserves: an album may not be created or renamed to one of them.
 * Names are compared without regard to case, as album folders are on the shared storage. An absent
 * list holds no name.
 */
public class ServerReservedAlbumNamesStrategy extends BaseStrategy {
    @SerializedName("reserved-album-names")
    private ArrayList<String> mNames;

    public boolean containsName(String name) {
        return containsNameIgnoreCase(mNames, name);
    }
}
