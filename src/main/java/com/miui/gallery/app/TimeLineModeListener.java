/*
 * Callbacks for a timeline model's listener: whole group changes, location changes by group index,
 * and page content updates.
 */
package com.miui.gallery.app;

import com.miui.gallery.ui.AlbumViewModelListener;

import java.util.List;

public interface TimeLineModeListener extends AlbumViewModelListener {
    public void onGroupChanged();
    public void onGroupLocInfoChanged(List<Integer> locChangeGroupIndexes);
    public void onPageContentUpdate();
}
