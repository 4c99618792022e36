package com.miui.gallery.ui.photoPage.bars.data;

import com.miui.gallery.model.BaseDataItem;

/**
 * What the photo page's menu items read of the page: the item shown with its data set and position
 * ({@link DataProvider.FieldData}), the view model's data, whether an item may not be deleted now, and the
 * page's reload after a change.
 */
public interface IDataProvider {
    DataProvider.FieldData getFieldData();

    DataProvider.ViewModelData getViewModelData();

    /** True while the item is still being written (a photo the camera or the editor has not finished). */
    boolean shouldBlockDeleteProcessingMedia(BaseDataItem item);

    /** The page's items changed (a delete): the page reloads them. */
    void onContentChanged();
}
