/*
 * Drives the album-set grid by turning slot taps, menu choices and back presses into selection
 * changes, opening a child page, sort or hidden-album changes, or a details panel. Its data comes
 * from an AlbumSetDataAdapter that initializeData builds over the media set named in the launch
 * bundle; the same adapter feeds the grid view and the selection manager. The mShowDetails flag is
 * the shared mode switch: while it is set, taps move the highlight and reload details instead of
 * selecting or opening, and back closes the panel. The details helper and highlight drawer are
 * created on the first showDetails call and reused afterwards.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.gallery.data.MediaDetails;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.MergeItemLoader;
import com.miui.gallery.data.Path;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.ui.AlbumSetView;
import com.miui.gallery.ui.DetailsHelper;
import com.miui.gallery.ui.HighlightDrawer;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class AlbumSetViewController extends AlbumSetViewControllerBase {
    /**
     * Null until the first showDetails call; hideDetails and layout only use it while mShowDetails
     * is true, which only showDetails sets.
     */
    private DetailsHelper mDetailsHelper;
    private MyDetailsSource mDetailsSource;
    private boolean mShowDetails;
    /**
     * Cached sort key, refreshed from the adapter in onPrepareOptionsMenu so setSortBy can skip a
     * reload when the same order is picked again.
     */
    private int mSortBy;

    public AlbumSetViewController(ViewController.PageProvider pageProvider) {
        super(pageProvider);
    }

    @Override
    protected int getTitleViewHeight() {
        Context androidContext = this.mPageProvider.providerGetActivity().getAndroidContext();
        return Config.AlbumSetPageConfig.get(androidContext).getTitleViewHeight(androidContext);
    }

    @Override
    protected Point getSelectIndicatorMargin() {
        return Config.AlbumSetPageConfig.get(this.mPageProvider.providerGetActivity().getAndroidContext()).selectIndicatorMargin;
    }

    @Override
    protected void onRootPaneLayout(float left, float top, float right, float bottom) {
        // Outside details mode the grid drawer is put back; in details mode the panel spans from
        // the action bar height down, whatever top value was passed in.
        if (!this.mShowDetails) {
            this.mAlbumSetView.setSelectionDrawer(this.mGridDrawer);
            return;
        }
        this.mDetailsHelper.layout(left, GalleryActionBar.getHeight(this.mPageProvider.providerGetActivity().getAndroidActivity()), right, bottom);
    }

    @Override
    protected boolean handleBackPressed() {
        if (this.mShowDetails) {
            hideDetails();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onSingleTapUp(int slotIndex) {
        MediaSet mediaSet = this.mAlbumSetDataAdapter.getMediaSet(slotIndex);
        if (mediaSet != null) {
            // Details mode takes priority: a tap only retargets the highlight and panel to the
            // tapped slot.
            if (this.mShowDetails) {
                this.mHighlightDrawer.setHighlightItem(mediaSet.getPath());
                this.mDetailsHelper.reloadDetails(slotIndex);
            } else if (isGetAlbum() || this.mSelectionManager.inSelectionMode()) {
                // When picking an album, tapping a leaf album that is not yet selected clears
                // every earlier choice, so only one leaf is picked; non-leaf sets and already
                // selected albums just toggle.
                if (isGetAlbum() && mediaSet.isLeafAlbum() && !this.mSelectionManager.isItemSelected(mediaSet.getPath())) {
                    this.mSelectionManager.deSelectAll();
                    ((PickerActivity) this.mPageProvider.providerGetActivity()).clearAllPath();
                }
                this.mSelectionManager.toggle(mediaSet.getPath());
                this.mAlbumSetView.invalidate();
            } else {
                Bundle bundle = new Bundle(this.mPageProvider.providerGetData());
                String path = mediaSet.getPath().toString();
                float[] center = new float[2];
                // Fills center with the slot's position so the opened page receives it as
                // set-center.
                savePositionsWhenEnterAlbumPage(slotIndex, center);
                bundle.putFloatArray("set-center", center);
                bundle.putBoolean("have-secondary-tab", false);
                // A set with children opens another album-set page, otherwise an album page; both
                // start with request code 3.
                if (mediaSet.getSubMediaSetCount() > 0) {
                    // This key, leading space included, must match the one initializeData reads,
                    // or the child page gets no path.
                    bundle.putString(" album-set-page-media-path", path);
                    this.mPageProvider.providerGetActivity().getStateManager().startStateForResult(AlbumSetPage.class, 3, bundle);
                    return;
                }
                bundle.putString("album-page-media-path", path);
                bundle.putString("media-name", mediaSet.getDisplayName());
                bundle.putBoolean("cluster-menu", true);
                saveOldSlotIndex(slotIndex);
                this.mPageProvider.providerGetActivity().getStateManager().startStateForResult(AlbumPage.class, 3, bundle);
            }
        }
    }

    @Override
    public void onLongTap(int slotIndex) {
        // Long taps do nothing while picking content or an album.
        if (isGetContent()) {
            return;
        }
        if (isGetAlbum()) {
            return;
        }
        if (this.mShowDetails) {
            // In details mode a long tap behaves like a tap, retargeting the panel.
            onSingleTapUp(slotIndex);
            return;
        }
        MediaSet mediaSet = this.mAlbumSetDataAdapter.getMediaSet(slotIndex);
        if (mediaSet == null) {
            return;
        }
        this.mSelectionManager.toggle(mediaSet.getPath());
        // Records the slot as the details index so a later showDetails opens on it, or on the
        // first active slot if it is not active.
        this.mDetailsSource.findIndex(slotIndex);
        this.mAlbumSetView.invalidate();
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // Built before the base onCreate runs, so the details source is already set if that setup
        // reaches code that uses it.
        this.mDetailsSource = new MyDetailsSource();
        super.onCreate(data, restoreState);
    }

    @Override
    public void onPause() {
        super.onPause();
        DetailsHelper.pause();
    }

    @Override
    protected void initializeData(Bundle data) {
        String mediaPath = data.getString(" album-set-page-media-path");
        MediaSet mediaSet = this.mPageProvider.providerGetActivity().getDataManager().getMediaSet(mediaPath);
        this.mMediaSet = mediaSet;
        // The adapter becomes the shared data source: it gets the base loading listener, is set as
        // the grid model, and its album cache backs the selection manager.
        AlbumSetDataAdapter albumSetDataAdapter = new AlbumSetDataAdapter(this.mPageProvider.providerGetActivity(), mediaSet, 256);
        this.mAlbumSetDataAdapter = albumSetDataAdapter;
        albumSetDataAdapter.setLoadingListener(new AlbumSetViewControllerBase.MyLoadingListener());
        getAlbumSetView().setModel(getAlbumSetDataAdapter());
        this.mSelectionManager.setSource(getAlbumSetDataAdapter().getAlbumCache());
    }

    private AlbumSetView getAlbumSetView() {
        return (AlbumSetView) this.mAlbumSetView;
    }

    public AlbumSetDataAdapter getAlbumSetDataAdapter() {
        return (AlbumSetDataAdapter) this.mAlbumSetDataAdapter;
    }

    @Override
    protected void createAlbumSetView() {
        Config.AlbumSetPageConfig albumSetPageConfig = Config.AlbumSetPageConfig.get(this.mPageProvider.providerGetActivity().getAndroidContext());
        this.mAlbumSetView = new AlbumSetView(this.mPageProvider.providerGetActivity(), this.mGridDrawer, albumSetPageConfig.slotViewSpec, albumSetPageConfig.labelSpec);
    }

    @Override
    public void setTitleBar() {
        super.setTitleBar();
        if (this.mPageProvider.providerGetActivity().getTitleBar() != null) {
            this.mPageProvider.providerGetActivity().getTitleBar().setPrimaryText(R.string.app_name);
            this.mPageProvider.providerGetActivity().getTitleBar().setSecondaryTextVisibility(View.GONE);
            this.mPageProvider.providerGetActivity().getTitleBar().setHomeIconVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The hidden-album item is only retitled in normal browsing; its title names the action
        // that the next tap will take.
        if (!this.mGetContent && !this.mGetAlbum) {
            MenuItem showHiddenItem = menu.findItem(R.id.action_show_had_hidden_pic_album);
            if (PreferenceHelper.sIsShowHidden()) {
                showHiddenItem.setTitle(R.string.not_show_pic_in_hidden_album);
            } else {
                showHiddenItem.setTitle(R.string.show_pic_in_hidden_album);
            }
        }
        this.mSortBy = getSortBy();
        AlbumUtils.prepareOptionsMenu(menu, this.mSortBy);
        this.mMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void postCreateActionBar(Menu menu) {
        ApplicationHelper.getUtilsProvider().addAlbumSetSortMenu(menu);
    }

    @Override
    protected int getNormalMenuId() {
        return R.menu.album_set;
    }

    @Override
    public boolean onItemSelected(MenuItem menuItem) {
        Activity androidActivity = this.mPageProvider.providerGetActivity().getAndroidActivity();
        int itemId = menuItem.getItemId();
        // -3, -1, 1 and 3 are the sort menu item ids
        if (itemId != -3 && itemId != -1 && itemId != 1 && itemId != 3) {
            if (itemId != android.R.id.toggle) {
                if (itemId != R.id.action_show_had_hidden_pic_album) {
                    if (itemId != R.id.action_details) {
                        return super.onItemSelected(menuItem);
                    }
                    // With no albums a toast is shown instead of opening an empty panel; otherwise
                    // the item toggles details mode.
                    if (this.mAlbumSetDataAdapter.size() == 0) {
                        Toast.makeText(androidActivity, androidActivity.getText(R.string.set_empty), Toast.LENGTH_SHORT).show();
                    } else if (this.mShowDetails) {
                        hideDetails();
                    } else {
                        showDetails();
                    }
                } else {
                    // Flips the stored show-hidden flag, reloads the page, then notifies
                    // MergeItemLoader with a null argument.
                    if (PreferenceHelper.sIsShowHidden()) {
                        PreferenceHelper.sSetShowHidden(false);
                    } else {
                        PreferenceHelper.sSetShowHidden(true);
                    }
                    refreshPage();
                    MergeItemLoader.handleAlbumHiddenEvent(null);
                }
            } else {
                this.mPageProvider.providerGetActivity().getStateManager().startState(StorageExplorerPage.class, new Bundle(this.mPageProvider.providerGetData()));
            }
        } else {
            setSortBy(menuItem, menuItem.getItemId());
        }
        return true;
    }

    protected int getSortBy() {
        return getAlbumSetDataAdapter().getSortBy();
    }

    private void setSortBy(MenuItem menuItem, int sortBy) {
        // The item is checked even when the order is unchanged, but the adapter and page are only
        // refreshed on a real change; picking 1 while mSortBy is 1 only checks the item.
        menuItem.setChecked(true);
        if (this.mSortBy == sortBy) {
            return;
        }
        this.mSortBy = sortBy;
        getAlbumSetDataAdapter().setSortBy(this.mSortBy);
        refreshPage();
    }

    /**
     * Only reached while details are shown, so mDetailsHelper has already been created.
     */
    private void hideDetails() {
        this.mShowDetails = false;
        this.mDetailsHelper.hide();
        this.mAlbumSetView.setSelectionDrawer(this.mGridDrawer);
        this.mAlbumSetView.invalidate();
    }

    private void showDetails() {
        this.mShowDetails = true;
        // The highlight drawer is made before the helper so getDetails, which writes to it, never
        // sees it null; closing the panel from the helper goes through hideDetails to reset the
        // flag and drawer.
        if (this.mDetailsHelper == null) {
            this.mHighlightDrawer = new HighlightDrawer(this.mPageProvider.providerGetActivity().getAndroidContext(), this.mSelectionManager);
            DetailsHelper detailsHelper = DetailsHelper.create(this.mPageProvider.providerGetActivity(), this.mDetailsSource);
            this.mDetailsHelper = detailsHelper;
            detailsHelper.setCloseListener(new DetailsHelper.CloseListener() {
                @Override
                public void onClose() {
                    AlbumSetViewController.this.hideDetails();
                }
            });
        }
        // Swapping in the highlight drawer makes the grid mark the album whose details are shown.
        this.mAlbumSetView.setSelectionDrawer(this.mHighlightDrawer);
        this.mDetailsHelper.show();
    }

    @Override
    public void updateSlotViewSpec(int orientation) {
        Config.AlbumSetPageConfig albumSetPageConfig = Config.AlbumSetPageConfig.get(this.mPageProvider.providerGetActivity().getAndroidContext());
        // Portrait selects the portrait spec and landscape the landscape spec; any other value
        // leaves the spec as it is.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.mAlbumSetView.updateSlotViewSpec(albumSetPageConfig.slotViewSpec);
        } else if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
        } else {
            this.mAlbumSetView.updateSlotViewSpec(albumSetPageConfig.slotViewSpecLand);
        }
    }

    /**
     * Adapts the grid adapter to the details panel, tracking which slot's details are shown in
     * mIndex.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        @Override
        public int size() {
            return AlbumSetViewController.this.mAlbumSetDataAdapter.size();
        }

        @Override
        public int getIndex() {
            return this.mIndex;
        }

        // Falls back to the first active slot when the hinted one is not active
        @Override
        public int findIndex(int indexHint) {
            // Example: a hint of 5 that is active gives 5; if 5 is not active and the active range
            // starts at 10, mIndex becomes 10 and 10 is returned when slot 10 is active, otherwise
            // -1.
            if (AlbumSetViewController.this.mAlbumSetDataAdapter.isActive(indexHint)) {
                this.mIndex = indexHint;
            } else {
                this.mIndex = AlbumSetViewController.this.mAlbumSetDataAdapter.getActiveStart();
                if (!AlbumSetViewController.this.mAlbumSetDataAdapter.isActive(this.mIndex)) {
                    return -1;
                }
            }
            return this.mIndex;
        }

        @Override
        public MediaDetails getDetails() {
            // A slot whose set is not loaded gives null; otherwise the highlight is moved to that
            // set before its details are returned, keeping grid and panel in step.
            MediaObject mediaSet = AlbumSetViewController.this.mAlbumSetDataAdapter.getMediaSet(this.mIndex);
            if (mediaSet == null) {
                return null;
            }
            AlbumSetViewController.this.mHighlightDrawer.setHighlightItem(mediaSet.getPath());
            return mediaSet.getDetails();
        }
    }
}
