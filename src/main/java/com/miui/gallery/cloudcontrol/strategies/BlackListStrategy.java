/*
 * Holds cloud blacklists that Gson parses from the keys shown below.
 */
package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <pre>
 * {
 *   "black-list-paths": ["/storage/emulated/0/xxxxx", ...]
 *   "black-list-query-text":["文字或表情","涉政","广告"]
 * }
 * </pre>
 */
public class BlackListStrategy extends BaseStrategy {
    @SerializedName("black-list-paths")
    private ArrayList<String> mBlackList;

    @SerializedName("black-list-query-text")
    private ArrayList<String> mQueryBlackList;

    /**
     * Returns the parsed path list as it is, which is null when the cloud JSON lacks the key.
     */
    public ArrayList<String> getAlbumsInBlankList() {
        return mBlackList;
    }
}
