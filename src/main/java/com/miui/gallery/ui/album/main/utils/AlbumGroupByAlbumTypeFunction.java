package com.miui.gallery.ui.album.main.utils;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.ui.album.main.viewbean.AlbumDataListResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Function;

/**
 * Groups the albums of a query by type, in the order that the albums page shows them: the system albums (camera,
 * screenshots, the virtual albums: camera first, then screenshots, then the others), the albums that the user
 * made, then the folders of other apps; within a group the albums keep the query's order. An empty group is left
 * out. The callback sees the list before the grouping (and may change it) and the result after it.
 */
public class AlbumGroupByAlbumTypeFunction implements Function<PageResults<List<Album>>, AlbumDataListResult> {
    public static final String GROUP_SYSTEM = "group_system";
    public static final String GROUP_USER = "group_user";
    public static final String GROUP_THIRD = "group_third";

    public interface OnDataProcessingCallback {
        void onProcessStart(List<Album> albumList);

        void onSplitGroupFinish(AlbumDataListResult dataListResult);
    }

    private final OnDataProcessingCallback mCallback;

    public AlbumGroupByAlbumTypeFunction(OnDataProcessingCallback callback) {
        mCallback = callback;
    }

    /** The group of an album. */
    public static String getGroupType(Album album) {
        if (album.isSystemAlbum() || album.isVirtualAlbum()) {
            return GROUP_SYSTEM;
        }
        return album.isUserCreateAlbum() ? GROUP_USER : GROUP_THIRD;
    }

    private static int systemRank(Album album) {
        if (album.isCameraAlbum()) {
            return 0;
        }
        return album.isScreenshotsAlbum() || album.isScreenshotsRecorders() ? 1 : 2;
    }

    @Override
    public AlbumDataListResult apply(PageResults<List<Album>> results) {
        List<Album> albums = new ArrayList<>(results.getResult());
        if (mCallback != null) {
            mCallback.onProcessStart(albums);
        }
        Map<String, List<Album>> groups = new LinkedHashMap<>();
        groups.put(GROUP_SYSTEM, new ArrayList<>());
        groups.put(GROUP_USER, new ArrayList<>());
        groups.put(GROUP_THIRD, new ArrayList<>());
        for (Album album : albums) {
            groups.get(getGroupType(album)).add(album);
        }
        groups.get(GROUP_SYSTEM).sort((a, b) -> Integer.compare(systemRank(a), systemRank(b)));
        groups.values().removeIf(List::isEmpty);
        AlbumDataListResult result = new AlbumDataListResult(groups);
        if (mCallback != null) {
            mCallback.onSplitGroupFinish(result);
        }
        return result;
    }
}
