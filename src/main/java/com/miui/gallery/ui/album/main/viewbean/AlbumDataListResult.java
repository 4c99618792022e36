package com.miui.gallery.ui.album.main.viewbean;

import com.miui.gallery.model.dto.Album;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The albums of the albums page, in groups by type (system, user, third party) in the order shown. */
public class AlbumDataListResult {
    private final Map<String, List<Album>> mGroups;

    public AlbumDataListResult(Map<String, List<Album>> groups) {
        mGroups = groups;
    }

    public Map<String, List<Album>> getGroups() {
        return mGroups;
    }

    /** All albums, group after group. */
    public List<Album> getAlbums() {
        List<Album> albums = new ArrayList<>();
        for (List<Album> group : mGroups.values()) {
            albums.addAll(group);
        }
        return albums;
    }
}
