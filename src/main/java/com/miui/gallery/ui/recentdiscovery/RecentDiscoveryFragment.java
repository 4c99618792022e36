package com.miui.gallery.ui.recentdiscovery;

import android.view.KeyboardShortcutGroup;
import android.view.Menu;

import com.miui.gallery.ui.AlbumDetailFragmentBase;

import java.util.List;

/**
 * The "recent" tab of the all photos page: every photo and video in the order that they came into the gallery,
 * the last added first, in one grid; a tap opens the photo page on them.
 */
public class RecentDiscoveryFragment extends AlbumDetailFragmentBase {
    /** The order of addition: the rows' ids, the last added first. */
    private static final String SORT_ORDER_ADDED = "_id DESC";

    @Override
    protected String getSelection() {
        return null;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected String getSortOrder() {
        return SORT_ORDER_ADDED;
    }

    @Override
    protected boolean isGroupByDay() {
        return false;
    }

    /** The tab offers no keyboard shortcuts of its own. */
    public void onFragmentProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }
}
