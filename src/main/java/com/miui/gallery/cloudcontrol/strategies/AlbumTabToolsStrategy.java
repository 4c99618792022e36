/*
 * Supplies the album tab's tool entries from cloud config, which Gson parses from the "albums"
 * key, and returns copies of single entries by id. createDefault builds a one-entry fallback for
 * when there is no cloud config, and getToolById searches whichever list the instance holds.
 */
package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.ui.album.common.AlbumTabToolItemBean;

import java.util.ArrayList;
import java.util.List;

public class AlbumTabToolsStrategy extends BaseStrategy {
    /** The recently deleted page's entry. */
    public static final long ID_RECENTLY_DELETED = 2147483638L;

    @SerializedName("albums")
    private List<AlbumTabToolItemBean> mTools;

    /** The tools without a cloud config: the recently deleted page. */
    public static AlbumTabToolsStrategy createDefault() {
        AlbumTabToolsStrategy strategy = new AlbumTabToolsStrategy();
        strategy.mTools = new ArrayList<>();
        strategy.mTools.add(new AlbumTabToolItemBean(ID_RECENTLY_DELETED)
                .setTitleRes("recently_deleted")
                .setDefaultTitle("Recently deleted")
                .setEventTip("recent_delete"));
        return strategy;
    }

    /**
     * Searches mTools in order. A null or empty list, or no matching id, gives null, and with
     * duplicate ids the first match wins. The result is a new bean rebuilt from the match's fields
     * rather than the stored item itself.
     */
    public AlbumTabToolItemBean getToolById(long id) {
        if (mTools != null && mTools.size() > 0) {
            for (AlbumTabToolItemBean item : mTools) {
                if (item.getId() == id) {
                    return new AlbumTabToolItemBean(item.getId())
                            .setDefaultTitle(item.getDefaultTitle())
                            .setTitleRes(item.getTitleRes())
                            .setIcon(item.getIcon())
                            .setSort(item.getSort())
                            .setGotoLink(item.getGotoLink())
                            .setEventTip(item.getEventTip())
                            .setSubTitle(item.getSubTitle());
                }
            }
        }
        return null;
    }
}
