/*
 * Timeline adapter that addresses items by SlotView.ItemPoint instead of by flat index.
 * GroupInfosProxy holds the current groups and turns points into flat indexes for item lookup,
 * setting the active window and traversal. Merged item data comes from the shared
 * TimeLineItemLoader instance. On each content update, after the base work, it clones the media
 * set's groups and swaps them in only when they differ, then tells the model listener about group
 * and page changes.
 */
package com.miui.gallery.app;

import com.miui.gallery.data.GroupMediaSetInterface;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.MergeItemData;
import com.miui.gallery.data.TimeLineGroupInfo;
import com.miui.gallery.data.TimeLineItemLoader;
import com.miui.gallery.ui.SlotView;

import java.util.ArrayList;
import java.util.List;

public class TimeLineDataAdapterBase extends AlbumDataAdapter implements TimeLineMode {
    protected GroupInfosProxy mGroupInfos = new GroupInfosProxy();
    private GroupMediaSetInterface mSource;

    /**
     * Callback that each traversal method runs once for every group it visits.
     */
    public interface HandleOneItem {
        public void handleOneItem(TimeLineGroupInfo group);
    }

    public TimeLineDataAdapterBase(GalleryActivity activity, MediaSet mediaSet) {
        super(activity, mediaSet);
        // mediaSet must implement GroupMediaSetInterface, or construction throws
        // ClassCastException.
        mSource = (GroupMediaSetInterface) mediaSet;
    }

    @Override
    public void setActiveWindow(SlotView.ItemPoint begin, SlotView.ItemPoint end) {
        int beginIndex = computeItemIndex(begin);
        int endIndex = computeItemIndex(end);
        // The window is set only when both points resolve to an index and begin does not come
        // after end; for example, indexes 10 and 4 leave the window as it was.
        if (beginIndex != -1 && endIndex != -1
                && beginIndex <= endIndex) {
            setActiveWindow(beginIndex, endIndex);
        }
    }

    public MediaItem getItem(SlotView.ItemPoint index) {
        return get(computeItemIndex(index));
    }

    public MergeItemData getMergeItemData(SlotView.ItemPoint index) {
        // Looked up by the same flat index that getItem uses.
        return TimeLineItemLoader.getInstance().getMergeItemData(computeItemIndex(index));
    }

    public List<MergeItemData> getMergeItems(int start, int count) {
        return TimeLineItemLoader.getInstance().getCloneItems(start, count);
    }

    @Override
    public void traverseGroupInfos(HandleOneItem handleOneItem, int start, int end) {
        mGroupInfos.traverseGroupInfos(handleOneItem, start, end);
    }

    @Override
    public void traverseGroupInfosAll(HandleOneItem handleOneItem) {
        mGroupInfos.traverseGroupInfosAll(handleOneItem);
    }

    @Override
    public void traverseGroupInfo(HandleOneItem handleOneItem, int position) {
        mGroupInfos.traverseGroupInfo(handleOneItem, position);
    }

    @Override
    protected UpdateContent getUpdateContent(UpdateInfo info) {
        return new TimeLineUpdateContent(info);
    }

    @Override
    public int computeItemIndex(SlotView.ItemPoint itemPoint) {
        return mGroupInfos.computeItemIndex(itemPoint);
    }

    public class TimeLineUpdateContent extends UpdateContent {
        public TimeLineUpdateContent(UpdateInfo info) {
            super(info);
        }

        @Override
        public Void call() throws Exception {
            super.call();
            ArrayList<TimeLineGroupInfo> newGroups = mSource.cloneGroupInfos();
            // Compared with false here, where the location listener passes true; the groups are
            // replaced and onGroupChanged sent only when they differ.
            if (mGroupInfos.isGroupChanged(newGroups,false)) {
                mGroupInfos.setGroupInfos(newGroups);
                if (null != mModelListener) {
                    ((TimeLineModeListener) mModelListener).onGroupChanged();
                }
            }
            // Sent whenever the page changed, whether or not the groups changed.
            if (mPageChanged && mModelListener != null) {
                ((TimeLineModeListener) mModelListener).onPageContentUpdate();
            }
            return null;
        }
    }
}
