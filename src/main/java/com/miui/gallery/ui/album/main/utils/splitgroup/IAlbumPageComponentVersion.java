/*
 * Declares the four parts an album page version supplies: split-group mode, group setting info,
 * the album-query load-complete callback and the drag callback.
 */
package com.miui.gallery.ui.album.main.utils.splitgroup;

import com.miui.gallery.ui.album.main.utils.AlbumGroupByAlbumTypeFunction;
import com.miui.itemdrag.RecyclerViewDragItemManager;

public interface IAlbumPageComponentVersion {
    ISplitGroupMode getSplitGroupMode();
    IGroupSettingInfo getGroupSettingInfo();
    AlbumGroupByAlbumTypeFunction.OnDataProcessingCallback getQueryAllAlbumsLoadCompleteListener();
    RecyclerViewDragItemManager.OnDragCallback getDragItemTouchCallback();
}
