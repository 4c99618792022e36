/*
 * Runs an album grid page: it loads one media set into a slot view through a data adapter and
 * turns taps into opening a photo, toggling selection or highlighting an item for the details
 * panel. It works in a normal mode and in a picker mode chosen by the get-content flag; in picker
 * mode each selection change is mirrored into the picker activity's per-set path store. A
 * loading-bit mask drives the spinner, with bit 1 for adapter loading and bit 2 for the one-time
 * media set sync. Subclasses supply the album view, the adapter, the menu resource and the page
 * class to open.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaDetails;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.lib.MiuiGalleryUtils;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.settings.SystemSettingsHelper;
import com.miui.gallery.ui.ActionModeHandler;
import com.miui.gallery.ui.AlbumViewBase;
import com.miui.gallery.ui.DetailsHelper;
import com.miui.gallery.ui.GridDrawer;
import com.miui.gallery.ui.HighlightDrawer;
import com.miui.gallery.ui.PhotoView;
import com.miui.gallery.ui.PositionProvider;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.SelectionManager;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.Future;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * Abstract base for album pages; besides being the selection listener of its own SelectionManager,
 * it receives sync completion from the media set and supplies target rectangles for pinch-back
 * transitions from the photo page.
 */
public abstract class AlbumViewControllerBase extends ViewController implements MediaSet.SyncListener, PhotoView.PinchBackTarget {
    protected MediaSet mMediaSet;

    protected AlbumViewBase mAlbumView;

    protected SelectionManager mSelectionManager;

    /**
     * True when the page was started to pick content; isInPickerMode returns exactly this flag, so
     * every picker-only branch depends on it.
     */
    protected boolean mGetContent;
    protected boolean mGetMultiple;
    private ActionMode mActionMode;
    private ActionModeHandler mActionModeHandler;
    private AlbumDataAdapter mAlbumDataAdapter;
    /**
     * Pending sync request; it is cancelled and cleared in onPause so a later onPauseToTransparent
     * can request a fresh one.
     */
    private Future<Integer> mSyncTask = null;
    /**
     * Bitmask of running load tasks: 1 is adapter loading and 2 is the media set sync; the spinner
     * is visible while any bit is set.
     */
    private int mLoadingBits = 0;
    /**
     * Set once a sync reports result 0; after that no further sync is requested when the page
     * comes back.
     */
    private boolean mInitialSynced = false;
    /**
     * True between onResume and onPause; loading-finished and sync-done callbacks only clear their
     * bits while this is set.
     */
    private boolean mIsActive = false;
    protected boolean mUpdatedSizeValue = false;
    /**
     * Slot index last reported back by a started page, passed on to the album view.
     */
    private int mFocusIndex = 0;

    /**
     * True while the details panel is shown; taps then highlight items instead of selecting or
     * opening them.
     */
    private boolean mShowDetails;

    private Path mMediaSetPath;
    private GridDrawer mGridDrawer;
    private HighlightDrawer mHighlightDrawer;
    private DetailsHelper mDetailsHelper;
    private MyDetailsSource mDetailsSource;
    private boolean mShowClusterMenu;

    public AlbumViewControllerBase(ViewController.PageProvider page) {
        super(page);
    }

    @Override
    public void onRootPaneLayout(boolean changed, float left, float top, float right, float bottom) {
        // With details open, the details panel is laid out below the action bar; otherwise the
        // grid drawer is put back as the selection drawer.
        if (mShowDetails) {
            mDetailsHelper.layout(left, GalleryActionBar.getHeight(this.mPageProvider.providerGetActivity().getAndroidActivity()), right, bottom);
        } else {
            mAlbumView.setSelectionDrawer(mGridDrawer);
        }

        Config.AlbumPageConfig config = Config.AlbumPageConfig.get(mPageProvider.providerGetActivity().getAndroidContext());
        int headerHeight = config.getTitleViewHeight(mPageProvider.providerGetActivity().getAndroidContext());

        // Example: a title height of 100 plus a secondary tab of 50 gives 150, so the album view
        // starts 150 below the top and the position repository offset becomes (0, 150).
        if (hasSecondaryTitle()) {
            headerHeight += Config.GlobalConfig.get().getSecondaryTabHeightPixels();
        }

        mAlbumView.layout(left, top + headerHeight, right, bottom); //layout album view below the title bar

        // Re-applies the selection-mode layout after a relayout; picker mode never uses it,
        // matching onSelectionModeChange.
        if (this.mSelectionManager.inSelectionMode() && !isInPickerMode()) {
            mPageProvider.providerSetViewLayout(mAlbumView, true);
        }
        mAlbumView.updateSlotIndex();
        // The same header height becomes the repository offset so saved slot positions line up
        // with the shifted album view.
        PositionRepository.getInstance(mPageProvider.providerGetActivity()).setOffset(0, headerHeight);

    }

    public boolean hasSecondaryTitle() {
        return ApplicationHelper.getUtilsProvider().hasSecondaryTitle(isInPickerMode());
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
    }

    /**
     * Returns false after closing the details panel; outside picker mode while selecting it
     * returns true and the page stays; otherwise slot positions are saved for the next transition
     * before the base class handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (mShowDetails) {
            hideDetails();
        } else if (isInPickerMode() || !this.mSelectionManager.inSelectionMode()) {
            mAlbumView.savePositions(PositionRepository.getInstance(mPageProvider.providerGetActivity()));
            mAlbumView.clearCache();
            return super.onBackPressed();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Marks the pressed slot's item so it draws as pressed; a slot whose item has not loaded
     * clears the pressed path instead.
     */
    private void onDown(int index) {
        MediaItem item = mAlbumDataAdapter.get(index);

        Path path = item == null ? null : item.getPath();
        this.mSelectionManager.setPressedPath(path);
        mAlbumView.invalidate();
    }

    private void onUp() {
        this.mSelectionManager.setPressedPath(null);
        mAlbumView.invalidate();
    }

    /**
     * Handles a tap in one of three ways: with details open it highlights the item and reloads
     * details for the slot, in picker or selection mode it toggles selection, and otherwise it
     * opens the photo page for the item.
     */
    private void onSingleTapUp(int slotIndex) {
        MediaItem item = mAlbumDataAdapter.get(slotIndex);
        if (item == null) {
            Log.w("AlbumViewControllerBase", "item not ready yet, ignore the click");
        } else {
            GalleryActivity activity = this.mPageProvider.providerGetActivity();
            if (mShowDetails) {
                mHighlightDrawer.setHighlightItem(item.getPath());
                mDetailsHelper.reloadDetails(slotIndex);
            } else if (isInPickerMode() || this.mSelectionManager.inSelectionMode()) {
                // Outside picker mode the toggle always proceeds; in picker mode deselecting is
                // always allowed, while selecting also needs AppHelper to accept it for this item
                // and the multiple flag.
                if (!isInPickerMode() || this.mSelectionManager.isItemSelected(item.getPath()) || AppHelper.isToggleLegalInPicker((PickerActivity) activity, item, mGetMultiple)) {
                    this.mSelectionManager.toggle(item.getPath());
                    // Keeps the details source index on the slot just toggled.
                    this.mDetailsSource.findIndex(slotIndex);
                    mAlbumView.invalidate();
                    return;
                }
                return;
            } else {
                activity.getXiaomiAnalytics().trackEvent("图片列表页_点击大图");
                Bundle data = new Bundle();
                // Positions are saved so the photo page can animate from this slot.
                mAlbumView.savePositions(PositionRepository.getInstance(activity));
                data.putInt("index-hint", slotIndex);
                data.putString("media-set-path", mMediaSetPath.toString());
                data.putString("media-item-path", item.getPath().toString());
                // Request code 2 is handled in onStateResult, which reads index-hint back to
                // restore the focused slot.
                activity.getStateManager().startStateForResult(getStartClass(), 2, data);
            }
        }
    }

    /**
     * Long taps do nothing in picker mode; with details open they act like a single tap, otherwise
     * they toggle the item's selection.
     */
    private void onLongTap(int slotIndex) {
        if (!isInPickerMode()) {
            if (mShowDetails) {
                onSingleTapUp(slotIndex);
            } else {
                MediaItem item = mAlbumDataAdapter.get(slotIndex);
                if (item != null) {
                    this.mSelectionManager.toggle(item.getPath());
                    this.mDetailsSource.findIndex(slotIndex);
                    mAlbumView.invalidate();
                }
            }
        }
    }

    /**
     * Steps run in a fixed order: the media set and mode flags must exist before initializeViews,
     * whose action mode handler reads isInPickerMode, and initializeViews must create the
     * selection manager and album view before initializeData attaches the set and adapter to them.
     */
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        mMediaSetPath = Path.fromString(data.getString("album-page-media-path"));

        mMediaSet = this.mPageProvider.providerGetActivity().getDataManager().getMediaSet(mMediaSetPath);

        mGetContent = data.getBoolean("get-content", false);
        mGetMultiple = data.getBoolean("get-multiple-pictures", false);

        initializeViews();
        initializeData(data);
        mShowClusterMenu = data.getBoolean("cluster-menu", false);
        mDetailsSource = new MyDetailsSource();
        startTransition(data);

    }

    /**
     * In picker mode, rebuilds this page's selection from the paths the picker activity stores for
     * this media set, so selections made elsewhere show up on resume.
     */
    private void refreshSelection() {
        if (isInPickerMode()) {
            PickerActivity pickerActivity = (PickerActivity) mPageProvider.providerGetActivity();
            // Copies the stored paths into a new set before the loop, which runs while the
            // selection manager is being modified.
            HashSet<Path> selectedPaths = new HashSet<>(pickerActivity.getSelectedPaths(mMediaSet.getPath()));
            this.mSelectionManager.deSelectAll();
            if (selectedPaths != null && selectedPaths.size() > 0) {
                int count = 0;
                for (Path aPath : selectedPaths) {
                    // The listener is set again just before the final toggle, so the last path
                    // reaches onSelectionChange; with a single path this is the only toggle and it
                    // is notified.
                    if (count + 1 == selectedPaths.size()) {
                        this.mSelectionManager.setSelectionListener(this);
                    }
                    this.mSelectionManager.toggle(aPath);
                    // silence the listener for all toggles except the last one
                    if (count == 0 && selectedPaths.size() > 1) {
                        // After the first toggle of a multi-path set the listener is removed, so
                        // with three paths the first and third toggles notify and the second does
                        // not.
                        this.mSelectionManager.setSelectionListener(null);
                    }
                    count++;
                }
            }
            mAlbumView.invalidate();
        }
    }

    /**
     * Starts the grid transition using saved slot positions; an item with no saved position starts
     * at its own target copied with z set to 128.
     */
    private void startTransition() {
        final PositionRepository repository = PositionRepository.getInstance(mPageProvider.providerGetActivity());
        mAlbumView.startTransition(new PositionProvider() {
            // One instance is reused for every miss, so the returned object is overwritten by the
            // next lookup that misses.
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position position = repository.get(identity);
                if (position == null) {
                    this.mTempPosition.set(target);
                    this.mTempPosition.z = 128.0F;
                    position = this.mTempPosition;
                }
                return position;
            }
        });
    }

    /**
     * Like startTransition(), but when the bundle carries a set-center array, items without a
     * saved position all start from that point instead.
     */
    private void startTransition(Bundle data) {
        final PositionRepository repository = PositionRepository.getInstance(mPageProvider.providerGetActivity());
        float[] fs = data == null ? null : data.getFloatArray("set-center");
        final Random random = new Random();
        final float[] center = fs;
        this.mAlbumView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position position = repository.get(identity);
                if (position == null) {
                    if (center != null) {
                        // Seeding with the identity makes the value from nextInt(60) - 30, ranging
                        // from -30 to 29, the same every time for a given item.
                        random.setSeed(identity);
                        this.mTempPosition.set(center[0], center[1], 0.0F, random.nextInt(60) - 30, 0.0F);
                    } else {
                        this.mTempPosition.set(target);
                        this.mTempPosition.z = 128.0F;
                    }
                    position = this.mTempPosition;
                }
                return position;
            }
        });
    }


    /**
     * Marks the page active and sets loading bit 1 before refreshing the selection; the adapter
     * and view are resumed in onPauseToTransparent.
     */
    public void onResume() {
        super.onResume();
        this.mIsActive = true;
        setLoadingBit(1);

        mActionModeHandler.resume();
        refreshSelection();
    }


    /**
     * Pauses the adapter, view and details helper and cancels any pending sync, whose completion
     * would otherwise try to clear bit 2 on an inactive page.
     */
    public void onPause() {
        super.onPause();
        mIsActive = false;
        mAlbumDataAdapter.pause();
        mAlbumView.pause();
        DetailsHelper.pause();

        if (this.mSyncTask != null) {
            this.mSyncTask.cancel();
            this.mSyncTask = null;
        }
        mActionModeHandler.pause();
    }

    /**
     * Resumes the adapter and album view and updates the empty-page view from the current adapter
     * size and hide state.
     */
    protected void onPauseToTransparent() {
        super.onPauseToTransparent();
        boolean hideAlbum = mAlbumView.shouldHideAlbum();
        AlbumUtils.updateNoneView(this.mPageProvider, mUpdatedSizeValue, hideAlbum, mAlbumDataAdapter.size());
        mAlbumDataAdapter.resume();
        mAlbumView.resume(this.mPageProvider.providerGetActivity(), mGridDrawer);
        // Only asks for a sync until one has succeeded; bit 2 is set first so the spinner covers
        // the request and is cleared in onSyncDone.
        if (!this.mInitialSynced) {
            setLoadingBit(2);
            this.mSyncTask = this.mMediaSet.requestSync(this);
        }
    }


    /**
     * Removes the loading listener so the adapter can no longer call back into this destroyed
     * controller.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mAlbumDataAdapter != null) {
            mAlbumDataAdapter.setLoadingListener(null);
        }
    }

    /**
     * Subclasses can override this; it is called from initializeViews after the selection manager
     * exists.
     */
    protected ActionModeHandler createActionModeHandler() {
        return new ActionModeHandler(mPageProvider.providerGetActivity(), this.mSelectionManager, isInPickerMode());
    }

    public String getDisplayName() {
        // Returns an empty string when the media set could not be resolved.
        return this.mMediaSet == null ? "" : this.mMediaSet.getDisplayName();
    }

    /**
     * Builds the selection manager, grid drawer and album view, adds the view to the root pane and
     * wires slot gestures and the action mode listener back into this controller.
     */
    private void initializeViews() {
        Config.AlbumPageConfig config;
        mSelectionManager = new SelectionManager(this.mPageProvider.providerGetActivity(), Config.AlbumPageConfig.get((Context) mPageProvider.providerGetActivity()).selectIndicatorMargin, Config.GlobalConfig.get().getSelectIndicatorPaddingRightBottom(), false);
        mSelectionManager.setSelectionListener(this);
        this.mGridDrawer = new GridDrawer((Context) mPageProvider.providerGetActivity(), this.mSelectionManager);
        config = Config.AlbumPageConfig.get((Context) mPageProvider.providerGetActivity());
        mAlbumView = createAlbumView(config.slotViewSpec);
        mAlbumView.setGestureHandler(mGestureHandler);
        mPageProvider.providerGetRootPane().addComponent(mAlbumView);
        // Each gesture is ignored while the album view reports it should be hidden; taps then pass
        // the item's index within its group.
        mAlbumView.setListener(new SlotView.SimpleListener() {
            public void onDown(SlotView.ItemPoint index) {
                if (shouldShowAlbum()) {
                    AlbumViewControllerBase.this.onDown(index.itemIndexInGroup);
                }
            }

            public void onUp(SlotView.ItemPoint index) {
                if (shouldShowAlbum()) {
                    AlbumViewControllerBase.this.onUp();
                }
            }

            public void onSingleTapUp(SlotView.ItemPoint slotIndex) {
                if (shouldShowAlbum()) {
                    AlbumViewControllerBase.this.onSingleTapUp(slotIndex.itemIndexInGroup);
                }
            }

            public void onLongTap(SlotView.ItemPoint slotIndex) {
                if (shouldShowAlbum()) {
                    AlbumViewControllerBase.this.onLongTap(slotIndex.itemIndexInGroup);
                }
            }

            private boolean shouldShowAlbum() {
                return !AlbumViewControllerBase.this.mAlbumView.shouldHideAlbum();
            }
        });
        mActionModeHandler = createActionModeHandler();
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            public boolean onActionItemClicked(MenuItem item) {
                return AlbumViewControllerBase.this.onItemSelected(item);
            }

            public String getTagName() {
                return "图片列表页";
            }

            public ActionModeHandler.SupportedOperation getSupportedOperation() {
                return getAlbumViewSupportedOperation();
            }
        });
    }

    public static ActionModeHandler.SupportedOperation getAlbumViewSupportedOperation() {
        return new ActionModeHandler.SupportedOperation(0, 1048581, 0);
    }

    protected abstract AlbumDataAdapter createAlbumDataAdapter(GalleryActivity galleryActivity, MediaSet mediaSet);

    protected abstract AlbumViewBase createAlbumView(SlotView.Spec slotViewSpec);

    /**
     * Asserts the media set resolved, then connects it to the selection manager and a
     * subclass-built adapter, which becomes the album view's model.
     */
    protected void initializeData(Bundle data) {
        Utils.assertTrue(this.mMediaSet != null, "MediaSet is null. Path = %s", new Object[]{this.mMediaSetPath});
        mSelectionManager.setSource(this.mMediaSet);
        mAlbumDataAdapter = createAlbumDataAdapter(mPageProvider.providerGetActivity(), this.mMediaSet);
        mAlbumDataAdapter.setLoadingListener(new MyLoadingListener());
        mAlbumView.setModel(mAlbumDataAdapter);
    }

    /**
     * Creates the highlight drawer and details helper once, on first use, and reuses them for
     * later openings.
     */
    private void showDetails() {
        mShowDetails = true;
        if (this.mDetailsHelper == null) {
            this.mHighlightDrawer = new HighlightDrawer(mPageProvider.providerGetActivity().getAndroidContext(), this.mSelectionManager);
            mDetailsHelper = DetailsHelper.create(mPageProvider.providerGetActivity(), mDetailsSource);
            this.mDetailsHelper.setCloseListener(new DetailsHelper.CloseListener() {
                public void onClose() {
                    AlbumViewControllerBase.this.hideDetails();
                }
            });
        }
        mAlbumView.setSelectionDrawer(mHighlightDrawer);
        mDetailsHelper.show();
    }

    /**
     * Assumes showDetails has run, since mDetailsHelper is only created there.
     */
    private void hideDetails() {
        this.mShowDetails = false;
        mDetailsHelper.hide();
        mAlbumView.setSelectionDrawer(mGridDrawer);
        mAlbumView.invalidate();
    }

    protected void addAlbumSortMenu(Menu menu) {
    }

    /**
     * Picker mode gets its menu from the utils provider; otherwise the subclass menu is inflated,
     * the share item is hidden when sharing is not supported, subclass sort items are added and
     * the screensaver item's title is set.
     */
    public boolean onCreateActionBar(Menu menu) {
        Activity activity = this.mPageProvider.providerGetActivity().getAndroidActivity();
        MenuInflater inflater = activity.getMenuInflater();
        if (isInPickerMode()) {
            ApplicationHelper.getUtilsProvider().inflateMenuForPicker(mGetMultiple, inflater, menu);
        } else {
            inflater.inflate(getMenuResource(), menu);
            if (!MiuiGalleryUtils.SUPPORT_SHARE) {
                MenuItem shareItem = menu.findItem(2131558632);
                if (shareItem != null) {
                    shareItem.setVisible(false);
                }
            }
            addAlbumSortMenu(menu);
            MenuItem item = menu.findItem(2131558628);
            if (item != null) {
                setScreensaverPathMenuItemText(item);
            }
        }
        return super.onCreateActionBar(menu);
    }

    /**
     * Picks the second title only when this set is both the configured screensaver path and the
     * screensaver is active, which matches the test setScreensaver uses to choose disabling.
     */
    private void setScreensaverPathMenuItemText(MenuItem menuItem) {
        int titleId = 2131362452;
        if (SystemSettingsHelper.sGetScreensaverPath().equals(this.mMediaSet.getPath().toString()) && SystemSettingsHelper.sGetScreensaverActivateMode()) {
            titleId = 2131362453;
        }
        menuItem.setTitle(titleId);
    }

    public void setTitleBar() {
        super.setTitleBar();

        if (this.mPageProvider.providerGetActivity().getTitleBar() != null) {

            this.mPageProvider.providerGetActivity().getTitleBar().setPrimaryText(mMediaSet.getDisplayName());
            this.mPageProvider.providerGetActivity().getTitleBar().setSecondaryTextVisibility(View.GONE);
            this.mPageProvider.providerGetActivity().getTitleBar().setHomeIconVisibility(View.VISIBLE);

        }
    }


    /**
     * Sets loading bit 1 before reloading the adapter and view; the adapter's loading-finished
     * callback clears it.
     */
    protected void forceRefresh() {
        setLoadingBit(1);
        this.mAlbumDataAdapter.refresh();
        this.mAlbumView.refresh();
    }

    /**
     * The details item toggles the panel; the select-all and deselect-all branches leave
     * isConsumed false, so only the screensaver item or the base class can report it was handled.
     */
    public boolean onItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case 2131558628:
                isConsumed = setScreensaver(item);
                break;
            case 2131558639:
                if (mShowDetails) {
                    hideDetails();
                } else {
                    showDetails();
                }
                break;
            case 2131558655:
                selectAllForPicker();
                break;
            case 2131558656:
                deselectAllForPicker();
                break;
            default:
                isConsumed = super.onItemSelected(item);
                break;
        }
        return isConsumed;
    }

    /**
     * Switches the screensaver to or from this set, writing both the system settings and the app
     * preferences and starting or stopping the screensaver service to match.
     */
    private boolean setScreensaver(MenuItem item) {

        boolean alreadyShownPromptDialog;
        // Computed before any setting changes, so the prompt below reflects whether the key
        // existed before this call; with the system-settings path the prompt is never shown.
        if (!SystemSettingsHelper.isScreensaverPerfsInSystemSettings()) {
            alreadyShownPromptDialog = PreferenceHelper.containsKey("screensaver_activate_mode");
        } else {
            alreadyShownPromptDialog = true;
        }

        Context context = (Context) mPageProvider.providerGetActivity();
        if (SystemSettingsHelper.sGetScreensaverPath().equals(this.mMediaSet.getPath().toString()) && SystemSettingsHelper.sGetScreensaverActivateMode()) {

            SystemSettingsHelper.sSetScreensaverPath("");
            SystemSettingsHelper.sSetDisplayName("");
            SystemSettingsHelper.sSetScreensaverActivate(false);
            PreferenceHelper.sSetScreensaverPath("");
            PreferenceHelper.sSetScreensaverActivate(false);
            context.stopService(new Intent(context, ScreensaverService.class));


        } else {
            // A set with no images cannot be used; this returns false with a toast and leaves the
            // menu title unchanged.
            if (!this.mMediaSet.hasImage()) {

                Toast.makeText(context, (String) context.getText(2131362427), Toast.LENGTH_SHORT).show();
                return false;
            }


            SystemSettingsHelper.sSetScreensaverPath(this.mMediaSet.getPath().toString());
            SystemSettingsHelper.sSetDisplayName(this.mMediaSet.getDisplayName());
            SystemSettingsHelper.sSetScreensaverActivate(true);
            PreferenceHelper.sSetScreensaverPath(this.mMediaSet.getPath().toString());
            PreferenceHelper.sSetScreensaverActivate(true);
            context.startService(new Intent(context, ScreensaverService.class));

        }
        setScreensaverPathMenuItemText(item);
        if (!alreadyShownPromptDialog) {
            // The message text depends on whether the screensaver is set to run only while
            // charging.
            AppHelper.ShowInfoDialog(context, (String) context.getText(SystemSettingsHelper.sGetScreensaverActivateOnlyCharging() ? 2131362424 : 2131362423), (String) context.getText(2131362422));
        }

        return true;
    }

    /**
     * Clears this set's paths from the picker before clearing the manager's selection.
     */
    public void deselectAllForPicker() {
        Path mediaSetPath = this.mMediaSet.getPath();
        PickerActivity pickerActivity = (PickerActivity) this.mPageProvider.providerGetActivity();
        pickerActivity.removePathsInASet(mediaSetPath);
        this.mSelectionManager.deSelectAll();
    }

    /**
     * Returns false with nothing changed when every item of the set is already counted as
     * selected, when the set is empty, or when the new total exceeds the send limit.
     */
    public boolean selectAllForPicker() {
        PickerActivity pickerActivity = (PickerActivity) this.mPageProvider.providerGetActivity();
        int subSelectionCount = pickerActivity.getSelectedPaths(this.mMediaSet.getPath()).size();
        if (subSelectionCount >= this.mMediaSet.getMediaItemCount() || this.mMediaSet.getMediaItemCount() <= 0) {
            return false;
        }
        // Replaces this set's share in the picker total by the whole set: with 5 selected in
        // total, 2 of them here and 10 items in the set, 13 is checked against the limit.
        int number = (pickerActivity.getSelectedCount() - subSelectionCount) + this.mMediaSet.getMediaItemCount();
        if (!AppHelper.checkSendUpperbound(pickerActivity, number, 2131362435)) {
            return false;
        }
        ArrayList<MediaItem> result = this.mMediaSet.getMediaItem(0, this.mMediaSet.getMediaItemCount());

        if (result.size() > 0) {
            Path firstObject = result.get(0).getPath();
            if (!this.mSelectionManager.isItemSelected(firstObject)) {
                // Only the first item goes through toggle and so through onSelectionChange; the
                // rest are written to the picker directly and then selectAll marks the whole set
                // in the manager.
                this.mSelectionManager.toggle(firstObject);
            }

            for (int i = 1; i < result.size(); i++) {
                Path pathValue = result.get(i).getPath();
                if (!this.mSelectionManager.isItemSelected(pathValue)) {
                    pickerActivity.addSelectedPath(this.mMediaSet.getPath(), pathValue);
                }
            }

            this.mSelectionManager.selectAll();
        }
        return true;
    }

    /**
     * Request code 1 reads photo-index and code 2 reads index-hint to remember the focused slot;
     * code 2 also replays the saved-position transition and code 3 starts it without a center
     * point.
     */
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    this.mFocusIndex = data.getIntExtra("photo-index", 0);
                    mAlbumView.saveOldSlotIndex(this.mFocusIndex);
                    return;
                }
                return;
            case 2:
                if (data != null) {
                    this.mFocusIndex = data.getIntExtra("index-hint", 0);
                    mAlbumView.saveOldSlotIndex(this.mFocusIndex);
                    startTransition();
                    return;
                }
                return;
            case 3:
                startTransition(null);
                return;
            default:
                Log.e("AlbumViewControllerBase", "request code error:" + requestCode);
                return;
        }
    }

    /**
     * Mode 1 starts the action mode with the current count, mode 2 drops the selection layout and
     * finishes the action mode, and mode 3 refreshes the menu options and title.
     */
    public void onSelectionModeChange(int mode) {
        super.onSelectionModeChange(mode);
        switch (mode) {
            case 1:
                if (!isInPickerMode()) {
                    mPageProvider.providerSetViewLayout(this.mAlbumView, true);
                    GalleryUtils.vibrate();
                }
                this.mActionMode = this.mActionModeHandler.startActionMode();
                this.mActionModeHandler.setTitle(getSelectedCount());
                return;
            case 2:
                this.mPageProvider.providerSetViewLayout(mAlbumView, false);
                if (this.mActionMode != null) {
                    this.mActionMode.finish();
                }
                this.mPageProvider.providerGetRootPane().invalidate();
                return;
            case 3:
                this.mActionModeHandler.updateMenuOptions();
                this.mActionModeHandler.setTitle(getSelectedCount());
                this.mPageProvider.providerGetRootPane().invalidate();
                return;
            default:
                return;
        }
    }

    /**
     * In picker mode each change is also stored with the picker under this set's path; the action
     * mode must already exist, which the assert checks.
     */
    public void onSelectionChange(Path path, boolean selected) {
        super.onSelectionChange(path, selected);
        if (isInPickerMode()) {
            PickerActivity pickerActivity = (PickerActivity) this.mPageProvider.providerGetActivity();
            if (selected) {
                pickerActivity.addSelectedPath(this.mMediaSet.getPath(), path);
            } else {
                pickerActivity.removePath(this.mMediaSet.getPath(), path);
            }
        }
        Utils.assertTrue(this.mActionMode != null);
        this.mActionModeHandler.updateSelectionMenu();
        this.mActionModeHandler.setTitle(getSelectedCount());
        this.mActionModeHandler.updateSupportedOperation(path, selected);
    }

    /**
     * May be called off the UI thread, so all state changes are posted to it; result 0 records a
     * successful sync and result 2 also shows a toast when the page is active.
     */
    public void onSyncDone(MediaSet mediaSet, final int resultCode) {
        Log.d("AlbumViewControllerBase", "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getDisplayName()) + " result=" + resultCode);
        this.mPageProvider.providerGetActivity().getAndroidActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (resultCode == 0) {
                    mInitialSynced = true;
                }
                if (mIsActive) {
                    clearLoadingBit(2);
                    if (resultCode == 2) {
                        Toast.makeText((Context) mPageProvider.providerGetActivity(), 2131362303, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Shows the spinner when the first task starts: from 0, setting 1 then 2 gives 3, and only the
     * first call turns it on.
     */
    private void setLoadingBit(int loadTaskBit) {
        if (this.mLoadingBits == 0) {
            GalleryUtils.setSpinnerVisibility(this.mPageProvider.providerGetActivity().getAndroidActivity(), true);
        }
        this.mLoadingBits |= loadTaskBit;
    }

    /**
     * Hides the spinner when the last bit is cleared: from 3, clearing 1 leaves 2 and clearing 2
     * leaves 0 and hides it.
     */
    private void clearLoadingBit(int loadTaskBit) {
        this.mLoadingBits &= ~loadTaskBit;
        if (this.mLoadingBits == 0) {
            GalleryUtils.setSpinnerVisibility(this.mPageProvider.providerGetActivity().getAndroidActivity(), false);
        }
    }

    /**
     * The album view may not exist yet when this is called; initializeViews then applies the
     * stored handler itself.
     */
    public void setGestureHandler(SlotView.GestureHandler handler) {
        super.setGestureHandler(handler);
        if (this.mAlbumView != null) {
            this.mAlbumView.setGestureHandler(handler);
        }
    }

    public void saveOldSlotIndex() {
        this.mAlbumView.saveOldSlotIndex();
    }

    public void reset() {
        this.mAlbumView.reset();
    }

    public void setViewVisibility(int visibility) {
        super.setViewVisibility(visibility);
        if (this.mAlbumView != null) {
            this.mAlbumView.setVisibility(visibility);
        }
    }

    public void startAnimation(CanvasAnimation animation) {
        super.startAnimation(animation);
        if (this.mAlbumView != null) {
            this.mAlbumView.startAnimation(animation);
        }
    }

    public boolean isInPickerMode() {
        return this.mGetContent;
    }

    /**
     * In picker mode the count is the picker's total over all sets, not just this page's
     * selection.
     */
    private int getSelectedCount() {
        return isInPickerMode() ? ((PickerActivity) this.mPageProvider.providerGetActivity()).getSelectedCount() : this.mSelectionManager.getSelectedCount();
    }

    /**
     * Returns null when no path is given or the set cannot find the item, letting the caller fall
     * back to another animation.
     */
    public RectF getPinchTargetRect(Path path, int hintIndex) {
        RectF rect = null;
        if (path != null) {
            int slotIndex = this.mMediaSet.getIndexOfItem(path, hintIndex);
            if (slotIndex != -1) {
                rect = this.mAlbumView.getSlotRectInScreen(slotIndex);
            }
        }
        return rect;
    }

    /**
     * Records the item that the album view should hide and scrolls so its slot is visible.
     */
    public void hide(Path path, int hintIndex) {
        mAlbumView.mHidePath = path;
        mAlbumView.mHideHintIndex = hintIndex;
        int index = this.mMediaSet.getIndexOfItem(mAlbumView.mHidePath, mAlbumView.mHideHintIndex);
        mAlbumView.scrollToIndex(index);
    }

    /**
     * Resets the album view's hide fields to no path and index -1.
     */
    public void cancelHide() {
        mAlbumView.mHidePath = null;
        mAlbumView.mHideHintIndex = -1;
    }

    protected abstract int getMenuResource();

    protected abstract Class getStartClass();

    /**
     * Exposes the adapter's items to the details panel, remembering the index last found.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        private MyDetailsSource() {
        }

        public int size() {
            return AlbumViewControllerBase.this.mAlbumDataAdapter.size();
        }

        public int getIndex() {
            return this.mIndex;
        }

        /**
         * Uses the hint when the adapter has that slot active, otherwise the active window's
         * start; returns -1 if that is inactive too, though mIndex still takes that start value.
         */
        public int findIndex(int indexHint) {
            if (AlbumViewControllerBase.this.mAlbumDataAdapter.isActive(indexHint)) {
                this.mIndex = indexHint;
            } else {
                this.mIndex = AlbumViewControllerBase.this.mAlbumDataAdapter.getActiveStart();
                if (!AlbumViewControllerBase.this.mAlbumDataAdapter.isActive(this.mIndex)) {
                    return -1;
                }
            }
            return this.mIndex;
        }

        /**
         * Fetching details also highlights the item, so the grid marks the item the panel shows;
         * returns null while the item is not loaded.
         */
        public MediaDetails getDetails() {
            MediaObject item = AlbumViewControllerBase.this.mAlbumDataAdapter.get(this.mIndex);
            if (item != null) {
                AlbumViewControllerBase.this.mHighlightDrawer.setHighlightItem(item.getPath());
                return item.getDetails();
            }
            return null;
        }
    }

    /**
     * Forwards adapter loading events to loading bit 1 and keeps the page view's visibility in
     * step with the data size.
     */
    private class MyLoadingListener implements LoadingListener {
        private MyLoadingListener() {
        }

        public void onLoadingStarted() {
            AlbumViewControllerBase.this.setLoadingBit(1);
        }

        public void onLoadingFinished() {
            if (AlbumViewControllerBase.this.mIsActive) {
                AlbumViewControllerBase.this.clearLoadingBit(1);
            }
        }

        public void onSizeChanged(int size) {
            AlbumViewControllerBase.this.mUpdatedSizeValue = true;
            // The page view is hidden when the album view should be hidden or the set has no
            // items.
            AlbumViewControllerBase.this.mPageProvider.updatePageViewVisibility(AlbumViewControllerBase.this.mAlbumView.shouldHideAlbum() || size <= 0);
        }
    }
}
