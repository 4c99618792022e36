/*
 * Model contract for the timeline view: items are addressed by SlotView.ItemPoint, points are
 * mapped to flat indexes, and groups can be walked all at once, one at a position, or over a
 * range.
 */
package com.miui.gallery.app;

import com.miui.gallery.data.MediaItem;
import com.miui.gallery.ui.AlbumViewBase;
import com.miui.gallery.ui.SlotView;

public interface TimeLineMode extends AlbumViewBase.Model {
    void setActiveWindow(SlotView.ItemPoint begin, SlotView.ItemPoint end);

    public MediaItem getItem(SlotView.ItemPoint index);

    public void traverseGroupInfosAll(TimeLineDataAdapterBase.HandleOneItem handleOneItem);

    public void traverseGroupInfo(TimeLineDataAdapterBase.HandleOneItem handleOneItem, int position);

    public void traverseGroupInfos(TimeLineDataAdapterBase.HandleOneItem handleOneItem, int start, int end);

    public int computeItemIndex(SlotView.ItemPoint itemPoint);
}
