/*
 * Shows the files and folders of one storage location in an editable list: a local volume, a
 * combined all-volumes view, or an SMB network share. The user can open folders, go back up, sort,
 * select, share and delete items, or open a file in a photo page, a video player, a wallpaper
 * cropper, or return it as a picked result. The current location is the FileBucket in mBucket.
 * switchFolder replaces it, saves the path as the last visited one, and calls
 * UpdateUIForExistFolder, which either starts a ReloadBucketTask or just refreshes the views.
 * FileListAdapter reads rows straight from mBucket, so every change of mBucket must be followed by
 * notifyDataSetChanged or setAdapter. mDiskDevices is shared with Navigation through the
 * StorageProvider callbacks and is rebuilt on mount broadcasts and when the SMB search ends.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.collect.Maps;
import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AllVolumeBucket;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.StorageExplorer.AutoFitImageView;
import com.miui.gallery.StorageExplorer.BaseMeta;
import com.miui.gallery.StorageExplorer.CompanionFile;
import com.miui.gallery.StorageExplorer.DirInfo;
import com.miui.gallery.StorageExplorer.FileBucket;
import com.miui.gallery.StorageExplorer.FileBucketImpl;
import com.miui.gallery.StorageExplorer.FileInfo;
import com.miui.gallery.StorageExplorer.SmbDeviceSearchManager;
import com.miui.gallery.StorageExplorer.SmbFileHelper;
import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.StorageExplorer.ThumbnailCacheManager;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.DiskDevice;
import com.miui.gallery.settings.GallerySettings;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.ui.ActionModeHandler;
import com.miui.gallery.ui.DeviceGuide;
import com.miui.gallery.ui.EditableListView;
import com.miui.gallery.ui.Navigation;
import com.miui.gallery.ui.PopupGuide;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.GalleryAnalyticsUtils;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.StorageHelper;
import com.miui.gallery.util.UIHelper;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class StorageExplorerPage extends StorageExplorerPageBase implements View.OnClickListener,
        AdapterView.OnItemClickListener, SmbDeviceSearchManager.SearchDoneListener,  Navigation.StorageProvider {
    /**
     * Bit flags handed to the bucket through setFilterFlags. onCreate may OR 0x10 into the stored
     * value. addFilterVideoIfNeeded ORs 0x10 only into the value it returns, so it never changes
     * this field.
     */
    private int mFilterFlags = 36;
    private ReloadBucketTask mReloadTask;
    /**
     * Scroll positions keyed by directory path. switchFolder writes an entry for a folder when
     * descending into one of its children, and reads it back (removing the child's entry) when
     * returning to it, so going up lands where the user left off.
     */
    private final Map<String, PositionEntry> mPositionMap = Maps.newHashMap();

    /**
     * These three flags, together with mIsPickContent, choose what a file tap does in doFileClick.
     * While any of mIsSetWallpaper, mIsSetLockscreen or mIsPickContent is true, canMultipleChoice
     * returns false and long-press selection stays off.
     */
    private boolean mIsSetWallpaper;
    private boolean mShouldCrop;
    private boolean mIsSetLockscreen;

    private boolean mIsPickContent;

    private AllVolumeBucket mAllVolumeBucket;
    private StorageHelper mStorageHelper;
    private FileBucket mBucket;
    /**
     * The path from the last switchFolder call, after the dead-path fallback. The next switch
     * compares the new path against it to decide whether to save or restore a scroll position.
     */
    private String mLastPath;

    private FileListAdapter mAdapter;
    private EditableListView mListView;
    private EditableListView.EditableListViewCheckable mCheckedData;

    /**
     * Checked file and folder counts in edit mode. onCreateActionMode resets them to zero and
     * onCheckStateChanged adjusts them. Their sum sets the action mode title and whether Delete is
     * enabled.
     */
    private int mCheckedFileCount;
    private int mCheckedFolderCount;

    private Navigation mNavigation;

    /**
     * Devices offered by the navigation: mounted local volumes plus SMB servers from the search,
     * whose paths begin with "smb:". Used for dead-path checks, volume-root detection and the
     * titles of root rows.
     */
    private ArrayList<DiskDevice> mDiskDevices = new ArrayList();
    /**
     * True from onCreateActionMode until onDestroyActionMode.
     */
    public boolean mIsInSelectionMode = false;

    private ActionMode mEditableActionMode;
    private Menu mActionbBarMenu;

    /**
     * On mount, unmount or bad removal, reloads the local volumes while keeping the SMB devices,
     * then runs updateUI. If the current folder's volume has gone, updateUI falls back to the main
     * SD card root.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("StorageExplorerPage", "received broadcast:" + intent.toString());
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                refreshDeviceList();
                updateUI();
            }
        }
    };

    @Override
    public StorageExplorerPageStrategy getStrategy() {
        // Narrows the base class strategy; a strategy that does not implement
        // StorageExplorerPageStrategy makes this cast throw ClassCastException.
        return (StorageExplorerPageStrategy)mActivityStateStrategy;
    }

    private Context getContext(){
        return GalleryAppImpl.sGetAndroidContext();
    }

    private boolean canMultipleChoice() {
        return !mIsSetWallpaper && !mIsSetLockscreen && !mIsPickContent;
    }

    private EditableListViewPushUpController mPushUpController;

    /**
     * The adapter index of the first visible row and that row's top pixel offset: the two
     * arguments setSelectionFromTop needs to put the list back at the same spot.
     */
    static class PositionEntry {
        public final int mItemIndex;
        public final int mFinePosition;

        public PositionEntry(int position, int top) {
            mItemIndex = position;
            mFinePosition = top;
        }
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);

        mStorageHelper = StorageHelper.getInstance(getContext());
        mAllVolumeBucket = new AllVolumeBucket(mStorageHelper);

        // In wallpaper, lockscreen or crop mode, bit 0x10 is set in the stored flags for the rest
        // of this page's life.
        if (mIsSetWallpaper || mIsSetLockscreen || mShouldCrop)
            mFilterFlags |= 0x10;

        // Reopens the last visited folder; if no bucket can be made for it, falls back to the main
        // SD card root.
        mLastPath = PreferenceHelper.sGetLastVisitedFolderPath();
        mBucket = getFileBucket(mLastPath);
        if (mBucket == null) {
            mLastPath = StorageUtils.getMainSDCardRoot();
            mBucket = getFileBucket(mLastPath);
        }
        // Must come after mBucket is assigned, because addFilterVideoIfNeeded reads mBucket's
        // path.
        mBucket.setFilterFlags(addFilterVideoIfNeeded());

        // Fills mDiskDevices with the mounted local volumes before the navigation and the list are
        // created.
        initStorageVolumes();
        mNavigation = new Navigation(this, (ViewGroup)findViewInPage(R.id.dropdown_container));
        mNavigation.setPath(mLastPath);
        setupListView();

        View maskShadow = findViewInPage(R.id.photo_page_bottom_guard_area);
        if (!ApplicationHelper.getConfigStrategy().useShadowDrawable()) {
            maskShadow.setVisibility(View.GONE);
        }
        // register receiver monitoring mount storage event
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media mount broadcasts carry a file: data URI, and an IntentFilter without a data scheme
        // does not match intents that have data, so this line is needed for the receiver to fire.
        iFilter.addDataScheme("file");
        getActivity().registerReceiver(mReceiver, iFilter);

        // Subscribes to SMB search results, which arrive in onSearchDone; onDestroy unsubscribes.
        SmbDeviceSearchManager.register(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A configuration change can change the action bar height, so a pushed-up list calls
        // pushUp again to resize the footer spacer. No second footer is added because mPushedUp is
        // already true.
        if (mPushUpController != null) {
            if (mPushUpController.isPushedUp()) {
                mPushUpController.pushUp();
            }
        }
    }

    /**
     * Returns mFilterFlags, with 0x10 added when the current bucket is on SMB. With the default
     * 36, an SMB folder gets 36 | 0x10 = 52 and a local folder gets 36.
     */
    private int addFilterVideoIfNeeded() {
        int filterFlagsValue = mFilterFlags;
        if (SmbFileHelper.isSmbFile(mBucket.getPath())) {
            filterFlagsValue = filterFlagsValue | 0x10;
        }
        return filterFlagsValue;
    }

    /**
     * Connects item clicks and the edit-mode listener to this page and keeps the list's checkable
     * state for later queries. updateViews re-evaluates long-press for each folder after a load.
     */
    private void setupListView() {
        mListView = (EditableListView) findViewInPage(R.id.photo_list);
        mListView.setOnItemClickListener(this);
        mModeCallback = new ModeCallback(getActivity(), mListView, getStrategy());
        mListView.setEditModeListener(mModeCallback);
        mCheckedData = mListView.getEditableListViewCheckable();
        if (!canMultipleChoice()) {
            mListView.setLongClickable(false);
        }
        mAdapter = new FileListAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Flips edit mode; used to leave edit mode on a folder switch and before a delete.
     */
    private void switchEditMode() {
        if (mListView.isEditMode()) {
            mListView.exitEditMode();
        } else {
            mListView.enterEditMode();
        }
    }

    /**
     * Valid only while the action mode menu exists. Example: 2 files and 1 folder checked gives a
     * title count of 3, Share disabled because a folder is included, and Delete enabled.
     */
    private void updateActionBarMenu() {
        Utils.assertTrue(mActionbBarMenu != null, "mActionbBarMenu should not be null");
        ActionModeHandler.setEditModeTitle(mCheckedFileCount + mCheckedFolderCount,
                mActivity.getAndroidContext(), mEditableActionMode, false);

        getStrategy().setSelectAllButtonText(mEditableActionMode,
                mCheckedData.isAllChecked());

        MenuItem menuSharePhoto = mActionbBarMenu.findItem(R.id.action_share_photo);
        // Sharing is hidden entirely in SMB folders; elsewhere it is enabled only when files, and
        // no folders, are checked.
        if (SmbFileHelper.isSmbFile(mBucket.getPath())) {
            menuSharePhoto.setVisible(false);
        } else {
            menuSharePhoto.setVisible(true);
            menuSharePhoto.setEnabled(isSupportSend());
        }

        MenuItem menuDelete = mActionbBarMenu.findItem(R.id.action_delete);
        menuDelete.setEnabled((mCheckedFileCount + mCheckedFolderCount) > 0);
    }

    private boolean isSupportSend() {
        return mCheckedFileCount > 0 && mCheckedFolderCount == 0;
    }

    /**
     * Keeps the two counters in step with the check state. A single toggle (non-null index) adds
     * or subtracts one from the counter for that item's type, which relies on the counters
     * starting from zero when the action mode is created. A bulk change recounts: all checked
     * takes the counts from the bucket, otherwise the checked positions are counted one by one.
     */
    public void onCheckStateChanged() {
        Integer position = mCheckedData.getToggledIndex();

        if (position != null) {
            int value =  (mCheckedData.getCheckStateByPos(position)) ? 1 : -1;
            FileInfo fileInfo =  mAdapter.getItem(position);
            if (fileInfo.isDir()) {
                mCheckedFolderCount += value;
            } else {
                mCheckedFileCount += value;
            }
        } else {
            if (mCheckedData.isAllChecked()) {
                // Folders are derived as total minus files; for example, 10 items with 7 files
                // gives 3 folders.
                mCheckedFileCount = mBucket.getFileCount();
                mCheckedFolderCount = mBucket.getCount() - mCheckedFileCount;
            } else {
                HashSet<Integer> positions =  mCheckedData.getCheckedItemInPositions();
                mCheckedFileCount = 0;
                mCheckedFolderCount = 0;
                for (Integer pos : positions) {
                    FileInfo fileInfo =  mAdapter.getItem(pos);
                    if (fileInfo.isDir()) {
                        mCheckedFolderCount += 1;
                    } else {
                        mCheckedFileCount += 1;
                    }
                }
            }
        }
        updateActionBarMenu();
    }

    @Override
    protected void onPauseToTransparent() {
        super.onPauseToTransparent();
        fadeInPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts or toggles the SMB device search on every resume; the results come back through
        // onSearchDone.
        SmbDeviceSearchManager.toggleSearch(getActivity(), this);
        View target = findViewInPage(R.id.action_refresh_folder);
        // The refresh guide popup is anchored to the refresh action view, and only when that view
        // exists in the page.
        if (target != null) {
            DeviceGuide.sGetInstance().setRefreshGuideListener(new PopupGuide(
                    target, 1));
        }

        // Sets the concurrent task limit of the thumbnail and metadata loaders to 11 on each
        // resume.
        ThumbnailCacheManager.setMaxTaskNum(11);
        BaseMeta.setMaxTaskNum(11);

        // Re-checks the device list and the bucket, so changes made while the page was paused are
        // picked up.
        updateUI();
    }

    @Override
    protected void onPause() {
        // Drops the guide listener set in onResume before the page pauses.
        DeviceGuide.sGetInstance().setRefreshGuideListener(null);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, updateUI runs again, reloading the folder if the bucket reports it
        // was modified.
        if (hasFocus) {
            updateUI();
        }
    }

    @Override
    public void onActionBarHomePressed() {
        // The home button goes straight to the base back handling, skipping the folder-up step in
        // onBackPressed.
        super.onBackPressed();
    }

    /**
     * In edit mode, returns true to consume the key. Otherwise Navigation is asked first. If it
     * returns true, the page tries to go up one folder, and the base class handles back only when
     * already at a volume root or in the all-volumes view. If Navigation returns false, the method
     * returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (mListView.isEditMode()) {
            return true;
        } else {
            if (mNavigation.onBackPressed()) {
                if (!onOperationUpLevel()) {
                    return super.onBackPressed();
                }
            }
        }
        return false;
    }

    @Override
    public View findViewInPage(int resId) {
        return super.findViewInPage(resId);
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(mReceiver);
        SmbDeviceSearchManager.unregister(this);
        super.onDestroy();
    }

    private void updateUI() {
        mNavigation.updateDropdrownNavigationList();

        // A dead current path leads to the main SD card root. The root itself is excluded so the
        // page does not keep switching to the same dead root; in that case the current folder is
        // redrawn as it is.
        if (isPathDead(mBucket.getPath()) && !TextUtils.equals(
                mBucket.getPath(), StorageUtils.getMainSDCardRoot())) {
            switchFolder(StorageUtils.getMainSDCardRoot());
        } else {
            UpdateUIForExistFolder();
        }
    }

    /**
     * An SMB path is dead unless it starts with the path of a known SMB device, e.g. "smb:x/share"
     * stays alive while "smb:x" is in mDiskDevices. A local path is dead when its volume is not
     * mounted. The all-volumes path is never dead.
     */
    private boolean isPathDead(String path) {
        boolean isPathDead = false;
        if (SmbFileHelper.isSmbFile(path)) {
            isPathDead = true;
            for (DiskDevice device : mDiskDevices) {
                if (path.startsWith(device.getPath())) {
                    return false;
                }
            }
        } else if (!mStorageHelper.isAllVolume(path)) {
            String volume = mStorageHelper.getVolumeByDirectory(path);
            if (!mStorageHelper.isMountedVolume(volume)) {
                isPathDead = true;
            }
        }
        return isPathDead;
    }

    /**
     * With no devices, shows the no-storage hint and hides the list. When devices exist and the
     * bucket is dirty, starts a reload. Otherwise, or when no device exists, it only refreshes the
     * views.
     */
    private void UpdateUIForExistFolder() {
        final boolean show =  mDiskDevices.size() > 0;

        findViewInPage(R.id.no_storage_hint).setVisibility(show ? View.GONE : View.VISIBLE);
        mListView.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show && isBucketDirty(mBucket)) {
            // A reload already running for this same bucket is left alone, so repeated updateUI
            // calls do not restart it.
            if (mReloadTask == null || !mReloadTask.isSameBucket(mBucket)) {
                if (mReloadTask != null) {
                    // The cancelled task's onCancelled runs later on the UI thread, when
                    // mReloadTask already points to the new task. Its identity check then fails,
                    // so it does not hide the new task's progress bar.
                    mReloadTask.cancel(true);
                }
                mReloadTask = new ReloadBucketTask(mBucket);
                mReloadTask.execute();
            }
        } else {
            updateViews(show, mBucket);
        }
    }

    /**
     * Redraws the rows and hides the progress bar. The empty view shows when there are no devices
     * or the bucket has no items.
     */
    private void updateViews(boolean show, FileBucket bucket) {
        mAdapter.notifyDataSetChanged();
        findViewInPage(R.id.progress_bar).setVisibility(View.GONE);
        View emptyView = findViewInPage(R.id.empty_view);
        if (show && bucket.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Long-press selection is allowed only outside the single-pick modes and never in the
        // all-volumes view.
        mListView.setLongClickable(canMultipleChoice()
                && !mStorageHelper.isAllVolume(bucket.getPath()));
    }

    /**
     * The all-volumes bucket is dirty whenever it reports a change. A local folder is dirty only
     * if its volume is also mounted, so an unmounted card triggers no reload. SMB folders skip the
     * mount check.
     */
    private boolean isBucketDirty(FileBucket bucket) {
        boolean isDirty = false;
        if (mStorageHelper.isAllVolume(bucket.getPath())) {
            if (bucket.isModified()) {
                isDirty = true;
            }
        } else {
            boolean isReady = true;
            if (!SmbFileHelper.isSmbFile(bucket.getPath())) {
                String volume = mStorageHelper.getVolumeByDirectory(bucket.getPath());
                isReady = mStorageHelper.isVolumeMounted(volume);
            }
            if (isReady && bucket.isModified()) {
                isDirty = true;
            }
        }
        return isDirty;
    }

    /**
     * The all-volumes path maps to the single shared mAllVolumeBucket; any other path gets its
     * bucket from FileBucketImpl.getBucket.
     */
    private FileBucket getFileBucket(String path) {
        return mStorageHelper.isAllVolume(path) ?
                mAllVolumeBucket : FileBucketImpl.getBucket(path);
    }

    /**
     * The navigation receives the requested path even when that path is dead, while the bucket,
     * the saved last path and the scroll bookkeeping use the fallback root.
     */
    public void switchFolder(String path) {
        mNavigation.setPath(path);

        if (isPathDead(path)) {
            path = StorageUtils.getMainSDCardRoot();
        }

        PreferenceHelper.sSetLastVisitedFolderPath(path);

        FileBucket bucket = getFileBucket(path);
        // When no bucket is returned, a toast is shown and mBucket keeps the previous folder.
        if (bucket != null) {
            mBucket = bucket;
        } else {
            UIHelper.toast(R.string.cannot_switch_to_source_meida);
        }

        mBucket.setFilterFlags(addFilterVideoIfNeeded());

        final PositionEntry entry;
        final String prevDir = mLastPath;

        mLastPath = path;
        // Example: going from /a/b/c up to /a/b drops the entry for /a/b/c and restores the saved
        // entry for /a/b. Going from /a/b down to /a/b/c saves the current position under /a/b. A
        // jump between unrelated paths, or to the same path, leaves the map alone and starts at
        // the top.
        if (prevDir != null && !prevDir.equals(path)) {
            if (prevDir.startsWith(path)){
                mPositionMap.remove(prevDir);
                entry = mPositionMap.get(path);
            } else if (path.startsWith(prevDir)) {
                // The top offset of the first visible child refines the index, so a half-scrolled
                // row comes back half-scrolled; with no child it stays 0.
                final int firstVisiblePosition = mListView.getFirstVisiblePosition();
                int finerPosition = 0;
                View firstVisibleView = mListView.getChildAt(0);
                if (firstVisibleView != null){
                    finerPosition = firstVisibleView.getTop();
                }
                mPositionMap.put(prevDir, new PositionEntry(firstVisiblePosition, finerPosition));
                entry = null;
            } else {
                entry = null;
            }
        } else {
            entry = null;
        }

        // Setting the adapter again resets the list to the top and discards old row views, so the
        // saved position must be applied after this call.
        mListView.setAdapter(mAdapter);
        if (entry != null) {
            mListView.setSelectionFromTop(entry.mItemIndex, entry.mFinePosition);
        }

        // end edit mode
        if (mListView.isEditMode()) {
            switchEditMode();
        }
        UpdateUIForExistFolder();
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 9:
                if (data != null) {
                    final int mFocusIndex = data.getIntExtra("index-hint", 0);
                    if (isOutOfView(mFocusIndex)) {
                        final int targetTranslationX = Config.GlobalConfig.get().getScreenWidthPixel();
                        mListView.setTranslationX(targetTranslationX);

                        // Scroll the returned item to the bottom of the list, then slide the list back in
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                int itemHeight = getListItemHeight();
                                int pageHeight = mListView.getMeasuredHeight();

                                mListView.requestFocusFromTouch();
                                // A top offset of page height minus item height puts the row's
                                // bottom edge on the list's bottom edge; for example, 1600 - 160 =
                                // 1440.
                                mListView.setSelectionFromTop(mFocusIndex, pageHeight - itemHeight);
                                mListView.setTranslationX(0);
                            }
                        });
                    }
                }
                break;
            default:
                // Any other request, such as the wallpaper request 8, ends this page on RESULT_OK
                // and passes the result out. If this activity has a parent activity, the result is
                // set on the parent.
                final Activity activity = getActivity();
                final Activity parentActivity = activity.getParent() != null ?
                        activity.getParent() : activity;
                if (resultCode == Activity.RESULT_OK) {
                    parentActivity.setResult(resultCode, data);
                    mActivity.getStateManager().finishState(this);
                }
                break;
        }
    }

    /**
     * Rows outside the visible index range count as out of view, and a visible index with no child
     * view counts as in view. Otherwise a row is in view when its vertical centre lies within the
     * list's on-screen bounds. Example: the list spans 200 to 1200 on screen, a 160 px row at 1150
     * has its centre at 1230, so it counts as out of view.
     */
    private boolean isOutOfView(int index) {
        int firstPosition = mListView.getFirstVisiblePosition();
        int lastPosition = mListView.getLastVisiblePosition();

        if (index < firstPosition || index > lastPosition) {
            return true;
        }

        View view = mListView.getChildAt(index - firstPosition);
        if (view == null) {
            return false;
        }

        int[] childPos = new int[]{0, 0};
        int[] parentPos = new int[]{0, 0};

        view.getLocationOnScreen(childPos);
        mListView.getLocationOnScreen(parentPos);

        int itemHeight = getListItemHeight();
        int lowBound = parentPos[1] + mListView.getMeasuredHeight();

        if (childPos[1] + itemHeight / 2 >= parentPos[1] &&
                    childPos[1] + itemHeight / 2 <= lowBound) {
            return false;
        }

        return true;
    }

    /**
     * Uses the first child's measured height as the height of every row, and 0 when the list is
     * empty.
     */
    private int getListItemHeight() {
        return (mListView.getCount() > 0) ?
                    mListView.getChildAt(0).getMeasuredHeight() : 0;
    }

    /**
     * Returns an empty list outside edit mode, and skips positions whose item is null. The order
     * follows HashSet iteration, not list order.
     */
    private ArrayList<FileInfo> getSelectedMetas() {
        ArrayList<FileInfo> mSelectedFileInfo = new ArrayList<FileInfo>();
        if (mListView.isEditMode()) {
            HashSet<Integer> selectedMetas = mCheckedData.getCheckedItemInPositions();
            for (Integer pos : selectedMetas) {
                FileInfo file = mAdapter.getItem(pos);
                if (file != null) mSelectedFileInfo.add(file);
            }
        }
        return mSelectedFileInfo;
    }

    /**
     * Handles the selection action mode for the list. The action mode menu and the mode itself are
     * kept in page fields so updateActionBarMenu can change them on each check change.
     */
    private class ModeCallback implements MenuItem.OnMenuItemClickListener, EditableListView.EditModeListener {
        private final EditableListView mListView;
        private final Activity mActivity;
        private final StorageExplorerPageStrategy mStrategy;
        private final List<Animation> mCheckBoxAnimations = new ArrayList<Animation>();

        public ModeCallback(Activity activity, EditableListView listView,
                            StorageExplorerPageStrategy strategy) {
            mActivity = activity;
            mListView = listView;
            mStrategy = strategy;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mIsInSelectionMode = true;
            setViewLayout(mListView, true);
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.storage_edit, menu);
            mActionbBarMenu = menu;

            mEditableActionMode = mode;
            // Depending on the strategy, a footer as tall as the action bar is added. The
            // controller is created once and reused for later action modes.
            if (mStrategy.pushUpEditableListView()) {
                if (mPushUpController == null) {
                    mPushUpController = new EditableListViewPushUpController(mActivity, mListView);
                }
                mPushUpController.pushUp();
            }

            final int startPos = mListView.getFirstVisiblePosition();
            final int endPos = mListView.getLastVisiblePosition();

            // getChildAt indexes only the visible children, so position i maps to child i -
            // startPos.
            for (int i = startPos; i <= endPos; i++) {
                final View view = mListView.getChildAt(i - startPos);
                if (view == null) {
                    continue;
                }

                final View checkbox = view.findViewById(android.R.id.checkbox);
                if (checkbox == null) {
                    continue;
                }

                // Fades in the checkbox of each visible row. Each animation is kept so
                // onDestroyActionMode can cancel it.
                final Animation animation = AnimationUtils.loadAnimation(
                        getContext(), android.R.anim.fade_in);
                checkbox.setAnimation(animation);
                mCheckBoxAnimations.add(animation);
            }
            // The counters start from zero because onCheckStateChanged changes them by one per
            // toggle.
            mCheckedFolderCount = 0;
            mCheckedFileCount = 0;

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Action items go through the shared onClick(int), the same path as button clicks.
            onClick(item.getItemId());
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the mode reference and removes the footer spacer, if one was added. The menu
            // reference in mActionbBarMenu is left as it is.
            mIsInSelectionMode = false;
            setViewLayout(mListView, false);
            mSelectedIds.clear();
            mEditableActionMode = null;
            if (mPushUpController != null) {
                mPushUpController.restore();
            }

            for (Animation animation : mCheckBoxAnimations) {
                animation.cancel();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed; item states are set in
            // updateActionBarMenu instead.
            return false;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Select-all toggles between all and none here. The id then goes to onClick, which
            // records the analytics event for it.
            switch (item.getItemId()) {
                case R.id.action_selectall:
                    if (mCheckedData.isAllChecked()) {
                        mCheckedData.checkNothing();
                    } else {
                        mCheckedData.checkAll();
                    }
                    break;
            }
            onClick(item.getItemId());
            return true;
        }

        @Override
        public void onCheckStateChanged(EditableListView.EditableListViewCheckable dataNew) {
            StorageExplorerPage.this.onCheckStateChanged();
        }

        @Override
        public void onVisibleViewCheckStateChanged(View view, boolean isChecked) {
        }
    }

    private final Map<Long, Integer> mSelectedIds = new HashMap<Long, Integer>();
    private ModeCallback mModeCallback = null;

    @Override
    public void onClick(View v) {
       onClick(v.getId());
    }

    /**
     * Stops at the first item that exists but is not writable, shows an info dialog naming its
     * path and returns false. Items that do not exist pass, and an empty selection returns true.
     */
    public boolean canDelete(ArrayList<FileInfo> selected) {
        for (FileInfo fileInfo : selected) {
            if (fileInfo.exists() && !fileInfo.canWrite()) {
                AppHelper.ShowInfoDialog(getActivity(), getActivity().getString(R.string.sdcard_folder_delete_file_erro, fileInfo.getAbsolutePath()),
                        getActivity().getString(R.string.sdcard_folder_delete_file_title));
                return false;
            }
        }
        return true;
    }

    /**
     * Every id is recorded with the analytics tracker first. button1 leaves edit mode, button2
     * toggles select-all, Delete checks write access and then asks for confirmation, and Share
     * sends the files. Any other id is only recorded.
     */
    public void onClick(int selectItemId) {
        GalleryAnalyticsUtils.trackItemClickedEvent("浏览文件页", selectItemId, mActivity.getXiaomiAnalytics());
        switch (selectItemId) {
            case android.R.id.button1:
                mListView.exitEditMode();
                break;
            case android.R.id.button2:
                if (mCheckedData.isAllChecked()) {
                    mCheckedData.checkNothing();
                } else {
                    mCheckedData.checkAll();
                }
                break;
            case R.id.action_delete:
                ArrayList<FileInfo> selected = getSelectedMetas();
                if (canDelete(selected)) {
                    Context context = mActivity.getAndroidContext();
                    AppHelper.confirmDelete(context, deleteListener, buildDeleteMessage(selected));
                }
                break;
            case R.id.action_share_photo:
                onOperationSend();
                break;
        }
    }

    /**
     * The selection is read again when the user confirms, from the check state at that moment.
     * This happens before onDelete leaves edit mode, since getSelectedMetas returns nothing
     * outside edit mode.
     */
    private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onDelete(getSelectedMetas());
        }
    };

    /**
     * Any folder in the selection adds a warning title, then either a folders-only text or a
     * files-and-folders text; without folders, a plain file count is used. Example: 3 items with 1
     * folder gives the folders-and-files text with 2 files and 1 folder.
     */
    private String buildDeleteMessage(ArrayList<FileInfo> selected) {
        StringBuilder builder = new StringBuilder();
        int dirCount = 0;
        for (FileInfo fileInfo : selected) {
            dirCount = fileInfo.isDir() ? dirCount + 1 : dirCount;
        }

        int fileCount = selected.size() - dirCount;
        Context context = mActivity.getAndroidContext();

        if (dirCount > 0) {
            builder.append(context.getString(R.string.delete_warning_title));
            if (fileCount == 0) {
                builder.append(context.getString(R.string.delete_folder_only_description, dirCount));
            } else {
                builder.append(context.getString(R.string.delete_folder_file_description, fileCount, dirCount));
            }
        } else {
            builder.append(context.getString(R.string.delete_images_description, fileCount));
        }
        return builder.toString();
    }

    /**
     * Returns false at a volume root or in the all-volumes view so onBackPressed can fall through
     * to the base class; otherwise moves to the bucket's parent and returns true.
     */
    public boolean onOperationUpLevel() {
        String bucketPath = mBucket.getPath();
        if (mStorageHelper.isAllVolume(bucketPath) || isVolumeRoot(bucketPath)) {
            return false;
        }
        switchFolder(mBucket.getParentPath());
        return true;
    }

    /**
     * Compares case-insensitively against every device path, including SMB device roots.
     */
    private boolean isVolumeRoot(String path) {
        for (DiskDevice device : mDiskDevices) {
            if (device.getPath().equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changing to the current order does nothing. A new order is stored for this folder's path,
     * applied to the bucket and redrawn. File row subtitles depend on it through Math.abs of the
     * order.
     */
    public void onSortChanged(int newSort) {
        if (mBucket.getSortOrder() != newSort) {
            AlbumUtils.setAlbumSDCardSortBy(mBucket.getPath(), newSort);
            mBucket.setSortOrder(newSort);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Continues only when checkSendUpperbound allows the selected count. ensureData hands back
     * FilePairs whose mStorePath becomes the FileInfo that is sent. When no pair comes back,
     * nothing is sent.
     */
    public void onOperationSend() {
        ArrayList<FileInfo> selected = getSelectedMetas();
        if (AppHelper.checkSendUpperbound(mActivity.getAndroidContext(),
                selected.size(), R.string.gsm_share_upperlimit_message)) {
            SmbFileHelper.ensureData(mActivity.getAndroidActivity(), selected, new SmbFileHelper
                    .DataReadyListener() {
                @Override
                public void onDataReady(ArrayList<SmbFileHelper.FilePair> pairs) {
                    if (pairs.size() > 0) {
                        ArrayList<FileInfo> selectedFiles = new ArrayList<>();
                        for (SmbFileHelper.FilePair pair : pairs) {
                            selectedFiles.add(FileInfo.getFileInfo(pair.mStorePath));
                        }
                        AppHelper.send(mActivity.getAndroidContext(), selectedFiles);
                    }
                }
            });
        }
    }

    /**
     * Leaves edit mode first; the selection was already captured by the caller. Special folders,
     * as decided by StorageUtils.isSpecialFilePathForDelete, are held back for a second
     * confirmation, while files and other folders are deleted at once.
     */
    private void onDelete(ArrayList<FileInfo> selectedInfos) {
        if (mListView.isEditMode()) {
            switchEditMode();
        }

        if (selectedInfos.isEmpty()) {
            Log.d("StorageExplorerPage", "should select some metas before deleting");
            return;
        } else {
            final ArrayList<FileInfo> systemDirInfos = new ArrayList<FileInfo>();
            final ArrayList<FileInfo> deleteInfos = new ArrayList<FileInfo>();
            for (FileInfo fileInfo : selectedInfos) {
               if (fileInfo.isDir()) {
                   if (StorageUtils.isSpecialFilePathForDelete((fileInfo.getAbsolutePath()))) {
                       systemDirInfos.add(fileInfo);
                   } else {
                       deleteInfos.add(fileInfo);
                   }
               } else {
                   deleteInfos.add(fileInfo);
               }
            }

            // Refreshes the list and then asks about the held-back special folders. It runs as the
            // completion callback of AppHelper.delete, or right away when there is nothing else to
            // delete.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                    updateUI();
                    if (systemDirInfos.size() > 0) {
                        deleteSystemDirs(systemDirInfos);
                    }
                }
            };
            if (deleteInfos.size() > 0) {
                AppHelper.delete(mActivity.getAndroidActivity(),
                        runnable, mBucket, deleteInfos, 2131362256);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Builds one localized display name per held-back folder, joins them with the
     * special_floder_dot string, and asks again. Confirming deletes them with no completion
     * callback.
     */
    private void deleteSystemDirs(final ArrayList<FileInfo> systemDirInfos) {
        String[] dirs = new String[systemDirInfos.size()];
        Context context = mActivity.getAndroidContext();
        for (int i = 0; i < systemDirInfos.size(); i++) {
            dirs[i] = context.getString(R.string.special_floder_name,
                    StorageUtils.getLocalizedDisplayName(systemDirInfos.get(i).getAbsolutePath(), systemDirInfos.get(i).mFileName));
        }

        AppHelper.confirmDelete(mActivity.getAndroidContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppHelper.delete(mActivity.getAndroidActivity(),
                        null, mBucket, systemDirInfos, 2131362256);
            }
        }, context.getString(R.string.delete_system_floder_description, TextUtils.join(context.getString(R.string.special_floder_dot), dirs)));
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        // Ids match those added in onCreateActionBar and addSortMenu: 5 refreshes through
        // updateUI, 6 opens the settings activity, and the six sort ids are sort orders. The
        // toggle id ends only this state.
        boolean ret = true;
        int action = item.getItemId();
        switch (action) {
            case android.R.id.toggle:
                mActivity.getStateManager().finishOnlyThisState(this);
                break;
            case 5:
                updateUI();
                break;
            // sort menu items use the sort order as their id
            case -3:
            case -2:
            case -1:
            case 1:
            case 2:
            case 3:
                item.setChecked(true);
                onSortChanged(action);
                break;
            case 6:
                startActivity(new Intent(getActivity(), GallerySettings.class));
                break;
            default:
                ret = false;
        }
        return ret;
    }

    /**
     * The submenu uses id 0 so onPrepareOptionsMenu can find and remove it. Each item's id is a
     * sort order, paired as positive and negative values, and group 0 is checkable with a single
     * choice.
     */
    private void addSortMenu(Menu menu) {
        SubMenu ss = menu.addSubMenu(Menu.NONE, 0, 1, R.string.sort_method);
        addMenuItem(ss, 1, 0, 2131362443);
        addMenuItem(ss, -1, 1, 2131362444);
        addMenuItem(ss, 2, 2, 2131362445);
        addMenuItem(ss, -2, 3, 2131362446);
        addMenuItem(ss, 3, 4, 2131362447);
        addMenuItem(ss, -3, 5, 2131362448);
        ss.setGroupCheckable(0, true, true);
    }

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        // The strategy can hide the options menu entirely.
        if (!getStrategy().showOptionsMenu()) {
            return false;
        }
        addSortMenu(menu);
        addMenuItem(menu, 5, 6, 2131362451);
        addMenuItem(menu, 6, 7, R.string.action_settings);
        return true;
    }

    @Override
    protected void setTitleBar() {
        mActivityStateStrategy.setTitleBar();
    }

    /**
     * Does nothing unless the navigation allows the menu. Outside the all-volumes view, the sort
     * submenu is re-added if it was removed earlier, and the item whose id equals the current sort
     * order is checked; Menu.findItem also searches submenus.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mNavigation.onPrepareOptionsMenu()) {
            // disable sort method in AllVolume
            if (mStorageHelper.isAllVolume(mBucket.getPath())) {
                menu.removeItem(0);
            } else {
                if (menu.findItem(0) == null) {
                    addSortMenu(menu);
                }
                menu.findItem(mBucket.getSortOrder()).setChecked(true);
            }
            return super.onPrepareOptionsMenu(menu);
        }
        return false;
    }

    private void addMenuItem(Menu menu, int itemId, int order, int titleId) {
        addMenuItem(menu, itemId, order, titleId, 0);
    }

    /**
     * An imageId of 0 means the item gets no icon.
     */
    private void addMenuItem(Menu menu, int itemId, int order, int titleId, int imageId) {
        MenuItem item = menu.add(Menu.NONE, itemId, order, titleId);
        if (imageId != 0) {
            item.setIcon(imageId);
        }
    }

    /**
     * A folder row switches to its path. A file row passes its position on as the index hint for
     * the photo page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo fileInfo = mAdapter.getItem(position);

        if (fileInfo == null) {
            Log.e("StorageExplorerPage", "file does not exist on position:" + position);
            return;
        }

        if (!fileInfo.isDir()) {
            onFileClick(fileInfo, position);
        } else {
            switchFolder(fileInfo.mPath);
        }
    }

    /**
     * SMB files are fetched through ensureData first, and the first returned pair opens with its
     * local store path and logical path, using index hint 0. Local files open directly with their
     * list position.
     */
    public void onFileClick(final FileInfo info, final int index) {
        if (SmbFileHelper.isSmbFile(info.getAbsolutePath())) {
            final ArrayList<FileInfo> infos = new ArrayList<>();
            infos.add(info);
            SmbFileHelper.ensureData(mActivity.getAndroidActivity(), infos, new SmbFileHelper
                    .DataReadyListener() {
                @Override
                public void onDataReady(ArrayList<SmbFileHelper.FilePair> pairs) {
                    if (pairs.size() > 0) {
                        SmbFileHelper.FilePair filePair = pairs.get(0);
                        doFileClick(FileInfo.getFileInfo(filePair.mStorePath), filePair.mLogicPath, 0, true);
                    }
                }
            });
        } else {
            doFileClick(info, null, index, false);
        }
    }

    /**
     * Checks in order: wallpaper, lockscreen, pick, image viewer, then video player. Both
     * wallpaper intents use request code 8, which is handled by the default branch of
     * onStateResult. Any exception is caught and printed, so a failed tap does not crash the page.
     */
    public void doFileClick(FileInfo fileInfo, String path, int index, boolean fromSmb) {
        try {
            final Activity activity = getActivity();
            final Activity parentActivity = activity.getParent() != null ?
                    activity.getParent() : activity;
            if (mIsSetWallpaper) {
                startActivityForResult(AppHelper.createWallpaperIntent(false, fileInfo), 8);
            } else if (mIsSetLockscreen) {
                startActivityForResult(AppHelper.createWallpaperIntent(true, fileInfo), 8);
            } else if (mIsPickContent) {
                Intent data = new Intent();
                data.setData(Utils.getUriFromPath(fileInfo.mPath));
                parentActivity.setResult(Activity.RESULT_OK, data);
                mActivity.getStateManager().finishState(this);
            } else if (!fileInfo.isVideo()) {

                mActivity.getXiaomiAnalytics().trackEvent("文件浏览页_点击大图");

                Bundle data = new Bundle();
                // The photo page gets the file path, the folder path, the video flag and the SMB
                // flag. "index-hint" comes back in onStateResult to bring that row into view.
                PhotoPage.sPrepareIntentDataForStorageItem(data, fileInfo.mPath, mBucket.getPath(), fileInfo.isVideo(), fromSmb);
                data.putInt("index-hint", index);
                if (!TextUtils.isEmpty(path)) {
                    //find out CompanionFile
                    DiskDevice device = DiskDevice.getDeviceByFilePath(mDiskDevices, path);
                    // A CompanionFile with the SMB logical path and the device description is
                    // attached only when that path belongs to a known device.
                    if (device != null) {
                        CompanionFile companionFile = new CompanionFile(path, device.getDescription());
                        data.putParcelable("companion-file", companionFile);
                    }
                }

                mActivity.getStateManager().startStateForResult(PhotoPage.class, 9, data);
            } else {
                GalleryUtils.playVideo(mActivity.getAndroidActivity(), fileInfo.mPath, fileInfo.mFileName);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads rows straight from mBucket. getView draws each row at once through onAllDataLoaded,
     * and if the item's data is not loaded yet, queues a load task that calls back with the same
     * view.
     */
    public class FileListAdapter extends BaseAdapter implements BaseMeta.OnAllDataLoadedListener{
        private LayoutInflater mInflater;
        private Drawable mFolderIcon;

        FileListAdapter() {
            mInflater = LayoutInflater.from(getActivity());
            mFolderIcon = getActivity().getResources().getDrawable(R.drawable.folder_item_bg);
        }

        @Override
        public int getCount() {
            return mBucket.getCount();
        }

        @Override
        public FileInfo getItem(int pos) {
            return mBucket.getMeta(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Ids come from FileInfo.hashCode, or -1 for a missing item; hasStableIds reports true
            // on that basis.
            FileInfo file = mBucket.getMeta(pos);
            return file == null ? -1 : file.hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            boolean hasCachedMedia = false;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.storage_explorer_item, parent, false);
                FrameLayout imageMask = (FrameLayout) convertView.findViewById(R.id.preview_image_mask);
                // New rows size the preview box to the folder icon's intrinsic size, so every row
                // shares the same thumbnail box.
                imageMask.getLayoutParams().width = mFolderIcon.getIntrinsicWidth();
                imageMask.getLayoutParams().height = mFolderIcon.getIntrinsicHeight();
            } else {
                // The push-up spacer view is returned unchanged.
                if (mPushUpController != null && mPushUpController.isSpaceView(convertView)) {
                    return convertView;
                }
            }

            // The position stored in the tag lets onAllDataLoaded tell whether a recycled view
            // still shows this item.
            convertView.setTag(pos);

            final FileInfo fileInfo = mBucket.getMeta(pos);

            if (fileInfo == null) {
                Utils.assertTrue(false, "fileInfo should not be null");
            }

            // An unmodified item already has its data, so no load task is queued for it.
            if (!fileInfo.isModified()) {
                hasCachedMedia = true;
            }

            onAllDataLoaded(fileInfo, convertView);

            if(!hasCachedMedia) {
                BaseMeta.pushLoadAllDataTask(fileInfo, this, convertView);
            }

            // preload data for an item further down the list
            int toLoadPos = pos + 7;
            // For example, showing row 3 preloads row 10. An item whose data is not loaded gets a
            // load task with no callback; an item that is loaded only has its thumbnail fetched.
            if (toLoadPos < getCount()){
                FileInfo file = getItem(toLoadPos);
                if (file.isModified()) {
                    BaseMeta.pushLoadAllDataTask(file, null, null);
                } else {
                    ThumbnailCacheManager.fetchThumbnail(file, 1);
                }
            }
            return convertView;
        }

        @Override
        public void onAllDataLoaded(BaseMeta meta, View result) {
            // Can run long after getView, through a load task, on a view that has since been
            // recycled. When the tagged position now holds a different object, the method returns
            // without drawing, so stale data never overwrites a reused row.
            if (mPushUpController != null && mPushUpController.isSpaceView(result)) {
                return;
            }

            int index = (Integer) result.getTag();

            if (meta != getItem(index)) {
                return;
            }

            FileInfo fileInfo = (FileInfo) meta;
            TextView title = (TextView) result.findViewById(R.id.title);
            String titleText = fileInfo.mFileName;

            // 如果是根目录，则使用设备名
            if (fileInfo instanceof DirInfo) {
                DirInfo dirInfo = (DirInfo) fileInfo;
                if (mStorageHelper.isVolumeRoot(dirInfo.mPath)) {
                    // There is no break, so the last case-insensitive path match sets the title.
                    for (DiskDevice deviceInfo : mDiskDevices) {
                        if (deviceInfo.getPath().equalsIgnoreCase(dirInfo.mPath)) {
                            titleText = deviceInfo.getDescription();
                        }
                    }
                }
            }
            title.setText(titleText);

            View indexArrow = result.findViewById(R.id.index_arrow);
            CheckBox checkbox = (CheckBox) result.findViewById(android.R.id.checkbox);

            // In edit mode, the row shows a checkbox reflecting its check state; outside it, only
            // folders show the arrow.
            boolean on = mListView.getEditableListViewCheckable().getCheckStateByPos(index);
            if (mListView.isEditMode()) {
                indexArrow.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(on);
            } else {
                indexArrow.setVisibility(fileInfo.isDir() ? View.VISIBLE : View.GONE);
                checkbox.setVisibility(View.GONE);
            }

            if (fileInfo.isDir()) {
                DirInfo dirInfo = (DirInfo) fileInfo;
                String briefText = getBriefText(dirInfo);
                TextView subTitle = (TextView) result.findViewById(R.id.sub_title);
                if (TextUtils.isEmpty(briefText)) {
                    subTitle.setVisibility(View.GONE);
                } else {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(briefText);
                }

                FrameLayout previewMask = (FrameLayout) result.findViewById(R.id.preview_image_mask);
                AutoFitImageView preview = (AutoFitImageView) result.findViewById(R.id.preview_image);
                BaseMeta coverPath = dirInfo.getCover();

                // A folder with a cover gets the small background and a preview. A cover whose
                // data is not loaded yet is passed as null, so the default drawable shows. Without
                // a cover, the large background is used and the preview is hidden.
                if (coverPath  != null) {
                    previewMask.setBackgroundResource(R.drawable.folder_item_bg);
                    preview.setVisibility(View.VISIBLE);

                    if (coverPath.isModified()) {
                        coverPath = null;
                    }

                    preview.setMeta(coverPath, getActivity().getResources().getDrawable(fileInfo.getPreviewDefaultDrawable()));
                } else {
                    previewMask.setBackgroundResource(R.drawable.folder_item_bg_large);
                    preview.setVisibility(View.GONE);
                }

                // An empty owner still sets the text, so a recycled row does not keep the previous
                // folder's owner.
                String owner = TextUtils.isEmpty(dirInfo.mOwner) ? "" :
                        mActivity.getAndroidContext().getResources().getString(R.string.folder_owner) + dirInfo.mOwner;
                TextView ownerText = (TextView) result.findViewById(R.id.owner_text);
                ownerText.setText(owner);
            } else {
                TextView subTitle = (TextView) result.findViewById(R.id.sub_title);
                // File subtitles depend on the magnitude of the sort order, so ascending and
                // descending show the same field: 3 shows the modified time, 2 shows the size, and
                // any other order hides the subtitle.
                if (3 == Math.abs(mBucket.getSortOrder())) {
                    subTitle.setVisibility(View.VISIBLE);
                    String dateTime = ApplicationHelper.getUtilsProvider()
                            .formatTime(fileInfo.mDateModified);
                    subTitle.setText(dateTime);
                } else if (2 == Math.abs(mBucket.getSortOrder())) {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(ApplicationHelper.getUtilsProvider()
                            .formatFileSize(getContext(), fileInfo.mSize));
                } else {
                    subTitle.setVisibility(View.GONE);
                }

                FrameLayout previewMask = (FrameLayout) result.findViewById(R.id.preview_image_mask);
                previewMask.setBackgroundResource(R.drawable.list_item_bg_default);

                AutoFitImageView preview = (AutoFitImageView) result.findViewById(R.id.preview_image);
                preview.setVisibility(View.VISIBLE);
                // A file whose data is not loaded yet shows the default drawable instead of a
                // thumbnail.
                preview.setMeta(fileInfo.isModified() ? null : fileInfo, getActivity().getResources().getDrawable(fileInfo.getPreviewDefaultDrawable()));
            }
        }
    }

    /**
     * Lets the hosting activity decide on options menu visibility, the footer push-up in edit
     * mode, and the select-all button text.
     */
    public interface StorageExplorerPageStrategy extends ActivityState.ActivityStateStrategy {
        boolean showOptionsMenu();
        boolean pushUpEditableListView();
        void setSelectAllButtonText(ActionMode actionMode, boolean isAllChecked);
    }

    /**
     * Joins the non-zero counts with ", " in the order folders, images, videos. Example: 2
     * folders, 0 images and 5 videos gives the folder text followed by the video text. All zeros
     * return an empty string, which hides the subtitle.
     */
    private String getBriefText(int subFolderCount, int imageCount, int videoCount) {
        StringBuffer briefDetail = new StringBuffer(64);
        if (subFolderCount > 0) {
            briefDetail.append(getActivity().getString(R.string.sub_folder_count, subFolderCount));
        }
        if (imageCount > 0) {
            if (briefDetail.length() > 0) briefDetail.append(", ");
            briefDetail.append(getActivity().getString(R.string.image_count, imageCount));
        }
        if (videoCount > 0) {
            if (briefDetail.length() > 0) briefDetail.append(", ");
            briefDetail.append(getActivity().getString(R.string.video_count, videoCount));
        }
        return briefDetail.toString();
    }

    private String getBriefText(DirInfo dirInfo) {
        return getBriefText(dirInfo.mFolderCount, dirInfo.mImageCount, dirInfo.mVideoCount);
    }

    /**
     * Loads a bucket off the UI thread and keeps its own bucket reference, which shadows the
     * page's field, so the finishing steps use the bucket that was loaded.
     */
    private class ReloadBucketTask extends AsyncTask<Void, Void, Runnable> {
        private FileBucket mBucket;

        public ReloadBucketTask(FileBucket bucket) {
            mBucket = bucket;
        }

        public boolean isSameBucket(FileBucket bucket) {
            return mBucket == bucket;
        }

        @Override
        protected void onPreExecute() {
            findViewInPage(R.id.progress_bar).setVisibility(View.VISIBLE);
            findViewInPage(R.id.empty_view).setVisibility(View.GONE);
        }

        @Override
        protected Runnable doInBackground(Void... params) {
            // Runs on a worker thread. The Runnable that loadAllMedias returns is run later on the
            // UI thread in onPostExecute, before the views are refreshed.
            return mBucket.loadAllMedias();
        }

        @Override
        protected void onPostExecute(Runnable runnable) {
            if (runnable != null) {
                runnable.run();
            }
            // Clearing mReloadTask lets the next dirty check start a new load.
            updateViews(true, mBucket);
            mReloadTask = null;
        }

        @Override
        protected void onCancelled() {
            // Only the current task resets the progress bar and the field; a replaced task does
            // neither, so a newer load keeps its progress bar.
            if (mReloadTask == this) {
                findViewInPage(R.id.progress_bar).setVisibility(View.GONE);
                mReloadTask = null;
            }
        }
    }

    /**
     * Callbacks for Navigation: a folder chosen there goes through switchFolder, and the device
     * list it gets is the page's own list object.
     */
    @Override
    public void providerOnSwitchFolder(String path) {
        switchFolder(path);
    }

    @Override
    public List<DiskDevice> providerGetDeviceList() {
        return mDiskDevices;
    }

    /**
     * initialize local storage device list
     */
    private void initStorageVolumes() {
        // Clears every device, SMB entries included, before re-adding the mounted local volumes.
        mDiskDevices.clear();
        addStorageVolumes();
    }

    private void addStorageVolumes() {
        // A null volume list adds nothing.
        ArrayList<StorageVolume> storageVolumes = mStorageHelper.getMountVolumeList();
        if (storageVolumes != null) {
            for (StorageVolume volumeInfo : storageVolumes) {
                mDiskDevices.add(new DiskDevice(volumeInfo.getPath(),
                        volumeInfo.getDescription(mActivity.getAndroidContext())));
            }
        }
    }

    /**
     * keep the samba devices and reload the local storage devices
     */
    private void refreshDeviceList() {
        // Keeps the SMB entries in their order at the front, then reads the mounted local volumes
        // again after them.
        ArrayList<DiskDevice> smbDevices = new ArrayList<>();
        for (DiskDevice device : mDiskDevices) {
            if (SmbFileHelper.isSmbFile(device.getPath())){
                smbDevices.add(device);
            }
        }
        mDiskDevices.clear();
        mDiskDevices.addAll(smbDevices);
        addStorageVolumes();
    }

    /**
     * Each entry must split on "::" into exactly two parts; anything else is logged and skipped.
     * An address of "///" is skipped. Example: "name::x" adds a device with path "smb:x" and
     * description "name".
     */
    private void initSmbDevices(List<String> serverList) {
        if (serverList == null || serverList.size() <= 0
                || serverList == null) {
            return;
        }
        for (String server : serverList) {
            String[] serverInfo = server.split("::");
            if (serverInfo.length != 2) {
                Log.e("StorageExplorerPage", "invalid server string: " + server);
                continue;
            }
            String name = serverInfo[0];
            String ip = serverInfo[1];
            if (!ip.equalsIgnoreCase("///")) {
                Log.i("StorageExplorerPage", "smb ip: " + ip + "\thost: " + name);
                mDiskDevices.add(new DiskDevice("smb:" + ip, name));
            }
        }
    }

    /**
     * called when the samba device search is done; each entry has the form
     * [samba device name]::[samba device address]
     */
    @Override
    public void onSearchDone(final List<String> devices) {
        // The search result is handled on the UI thread. The device list is rebuilt from scratch,
        // local volumes first and then the fresh SMB servers, so servers missing from this result
        // disappear.
        mActivity.getAndroidActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // only update if current page is active
                if (isActive()) {
                    initStorageVolumes();
                    initSmbDevices(devices);
                    updateUI();
                }
            }
        });
    }

    /**
     * Adds a spacer footer as tall as the action bar to the list while in edit mode. mPushedUp
     * tracks whether the footer is attached, so repeated pushUp or restore calls add or remove it
     * only once. getView and onAllDataLoaded use isSpaceView to leave the spacer untouched.
     */
    private class EditableListViewPushUpController {
        private final View mSpaceView;
        private final Activity mActivity;
        private final EditableListView mListView;
        private boolean mPushedUp = false;

        public EditableListViewPushUpController(Activity activity, EditableListView listView) {
            mActivity = activity;
            mListView = listView;
            mSpaceView = new View(activity);
        }

        public boolean isPushedUp() {
            return mPushedUp;
        }

        public void pushUp() {
            if (!mPushedUp) {
                mListView.addFooterView(mSpaceView);
            }
            // The height is set on every call, reading the action bar height at that moment, so a
            // call after a configuration change resizes the spacer.
            mSpaceView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                    .MATCH_PARENT, mActivity.getActionBar().getHeight()));
            mPushedUp = true;
        }

        /**
         * Removes the footer only if pushUp had added it.
         */
        public void restore() {
            if (mPushedUp) {
                mListView.removeFooterView(mSpaceView);
            }
            mPushedUp = false;
        }

        public boolean isSpaceView(View someView) {
            return someView == mSpaceView;
        }
    }
}
