/*
 * Concrete album page controller: creates the album view and adapter for one media set and handles
 * the options menu, chiefly the per-album sort order. The sort value is read from AlbumUtils,
 * keyed by the album key, when the menu is prepared and when the view is created. A sort menu item
 * saves the new value, forces a refresh and retunes the fast scroller.
 */
package com.miui.gallery.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.miui.gallery.StorageExplorer.MediaStoreHelper;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.ui.AlbumView;
import com.miui.gallery.ui.AlbumViewBase;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaSetUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class AlbumViewController extends AlbumViewControllerBase {
    /**
     * Last sort value read from or written to AlbumUtils; setSort compares against it to skip
     * redundant refreshes.
     */
    private int mSortBy;
    public AlbumViewController(final PageProvider provider) {
        super(provider);
    }

    @Override
    protected void initializeData(Bundle data) {
        super.initializeData(data);
    }

    @Override
    protected AlbumViewBase createAlbumView(SlotView.Spec slotViewSpec) {
        // The fast scroller type follows the album's saved sort order from the start.
        AlbumView albumView= new AlbumView(mPageProvider.providerGetActivity(), slotViewSpec, mMediaSet.getAlbumKey(), true);
        albumView.setFastScrollerType(AlbumUtils.getFastScrollerType((AlbumUtils.getAlbumSortBy(mMediaSet.getAlbumKey()))));
        return albumView;
    }

    @Override
    protected AlbumDataAdapter createAlbumDataAdapter(GalleryActivity activity, MediaSet mediaSet) {
        return new AlbumDataAdapter(activity, mediaSet);
    }

    @Override
    protected void addAlbumSortMenu(Menu menu) {
        super.addAlbumSortMenu(menu);
        ApplicationHelper.getUtilsProvider().addAlbumSortMenu(menu);
    }

    @Override
    protected int getMenuResource() {
        return 2131820544;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-read on every prepare, so the menu reflects the stored sort even if another page
        // changed it.
        mSortBy = AlbumUtils.getAlbumSortBy(mMediaSet.getAlbumKey());
        if (!isInPickerMode()) {
            AlbumUtils.prepareOptionsMenu(menu, mSortBy);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Sort menu items use the sort value as their id
            case -3:
            case -2:
            case -1:
            case 1:
            case 2:
            case 3: {
                setSort(item, item.getItemId());
                break;
            }
            case android.R.id.toggle: {
                GalleryUtils.startCameraActivity(mPageProvider.providerGetActivity().getAndroidActivity());
                break;
            }
            case 2131558629: {
                // Notifies MediaStoreHelper of a file-system change for the album's existing file
                // path.
                MediaStoreHelper.notifyFileSystemChanged(mPageProvider.providerGetActivity().getAndroidContext(), mMediaSet.getExistFilePath());
                break;
            }
            default: {
                // Unhandled ids fall through to the base class, whose result is returned.
                result = super.onItemSelected(item);
            }
        }
        return result;
    }

    private void setSort(MenuItem item, int sortBy) {
        // The item is checked even when the sort doesn't change; save, refresh and scroller update
        // happen only on an actual change.
        item.setChecked(true);
        if (mSortBy != sortBy) {
            mSortBy = sortBy;
            AlbumUtils.setAlbumSortBy(mMediaSet.getAlbumKey(), mSortBy);
            forceRefresh();
            mAlbumView.setFastScrollerType(AlbumUtils.getFastScrollerType(mSortBy));
        }
    }

    @Override
    protected Class getStartClass() {
        return PhotoPage.class;
    }

    public boolean isCameraMediaSet() {
        return MediaSetUtils.isCameraMediaSet(mMediaSet);
    }
}
