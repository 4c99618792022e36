/*
 * Keeps the timeline's group list as an unmodifiable view, which also reflects the caller's later
 * changes to the list. It maps a slot point to a flat item index, tells whether a new group list
 * differs, and walks groups over a range with a callback. Each method reads mGroups into a local
 * first, so one call uses one list even if setGroupInfos replaces it meanwhile.
 */
package com.miui.gallery.app;

import com.google.android.collect.Lists;
import com.miui.gallery.data.TimeLineGroupInfo;
import com.miui.gallery.ui.SlotView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class GroupInfosProxy {
    private List<TimeLineGroupInfo> mGroups = Lists.newArrayList();

    GroupInfosProxy() {
    }

    public void setGroupInfos(ArrayList<TimeLineGroupInfo> groupInfos) {
        this.mGroups = Collections.unmodifiableList(groupInfos);
    }

    /**
     * Returns -1 when the group index is out of range; otherwise the group's start plus the
     * offset. For example, a group starting at 10 with itemIndexInGroup 3 gives 13. The offset
     * itself is not checked.
     */
    public int computeItemIndex(SlotView.ItemPoint itemPoint) {
        List<TimeLineGroupInfo> groups = this.mGroups;
        if (itemPoint.groupIndex >= groups.size() || itemPoint.groupIndex < 0) {
            return -1;
        }
        return groups.get(itemPoint.groupIndex).getStart() + itemPoint.itemIndexInGroup;
    }

    /**
     * Reports a change when the counts differ, or when any group at the same position has a
     * different size. A different location also counts, unless ignoreLocationChange is set.
     */
    public boolean isGroupChanged(ArrayList<TimeLineGroupInfo> groupInfos, boolean ignoreLocationChange) {
        List<TimeLineGroupInfo> groups = this.mGroups;
        if (groups.size() != groupInfos.size()) {
            return true;
        }
        for (int i = 0; i < groups.size(); i++) {
            TimeLineGroupInfo group1 = groups.get(i);
            TimeLineGroupInfo group2 = groupInfos.get(i);
            if (group1.getSize() != group2.getSize()) {
                return true;
            }
            if (!ignoreLocationChange && !group1.hasSameLocation(group2)) {
                return true;
            }
        }
        return false;
    }

    public void traverseGroupInfos(TimeLineDataAdapterBase.HandleOneItem handleOneItem, int start, int end) {
        traverseGroupInfos(this.mGroups, handleOneItem, start, end);
    }

    public void traverseGroupInfosAll(TimeLineDataAdapterBase.HandleOneItem handleOneItem) {
        List<TimeLineGroupInfo> groups = this.mGroups;
        traverseGroupInfos(groups, handleOneItem, 0, groups.size());
    }

    public void traverseGroupInfo(TimeLineDataAdapterBase.HandleOneItem handleOneItem, int index) {
        traverseGroupInfos(this.mGroups, handleOneItem, index, index + 1);
    }

    /**
     * A start or end of -1 visits nothing, and end is clamped to the list size. For example, start
     * 3 and end 10 over five groups visits groups 3 and 4.
     */
    private void traverseGroupInfos(List<TimeLineGroupInfo> groups, TimeLineDataAdapterBase.HandleOneItem handleOneItem, int start, int end) {
        if (start != -1 && end != -1) {
            int max = Math.min(end, groups.size());
            for (int i = start; i < max; i++) {
                handleOneItem.handleOneItem(groups.get(i));
            }
        }
    }
}
