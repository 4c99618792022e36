package com.miui.gallery.ui.album.common;

import com.miui.gallery.ui.album.common.base.BaseViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an album page in their groups, in order; a page variant's
 * {@link com.miui.gallery.ui.album.main.utils.splitgroup.IGroupSettingInfo} fills the gaps between the groups.
 */
public class GroupDatasResult<T extends BaseViewBean> {
    private final List<List<T>> mGroups = new ArrayList<>();

    public void addGroup(List<T> group) {
        mGroups.add(group);
    }

    public List<List<T>> getGroups() {
        return mGroups;
    }
}
