package com.miui.gallery.ui.album.main.utils.splitgroup;

import com.miui.gallery.model.dto.Album;

import java.util.Comparator;
import java.util.List;

import io.reactivex.Flowable;

/**
 * How an album page splits its albums into groups (system, the user's own, other apps' folders) and orders them.
 */
public interface ISplitGroupMode {
    /**
     * The albums by group, the groups in page order; with sort, each group in the comparator's order (or the
     * page's default order without one).
     */
    <T extends Album> Flowable<SplitGroupResult<T>> splitGroup(List<T> items, boolean sort, Comparator<Album> comparator);

    /** The group of an album. */
    String getGroupType(Album album);
}
