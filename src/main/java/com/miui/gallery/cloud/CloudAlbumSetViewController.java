/*
 * Drives the cloud album grid page: it loads the cloud root media set into a data adapter bound to
 * a grid view, and sends each tap either to the album's own click handling, to opening an album
 * page, or to selection toggling. Title-bar, menu and page-in/out work goes to a bar object built
 * in onCreate. Two flows span an activity round trip. Creating an album remembers the new folder
 * and later adds the pictures picked for it. Scanning a QR code passes a valid share link to the
 * album-sharing manager, whose listeners reach back to the controller through weak references to
 * open the resulting album.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.gallery.app.AlbumSetViewControllerBase;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.PickerActivity;
import com.miui.gallery.app.ViewController;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.lib.MiuiGalleryUtils;
import com.miui.gallery.settings.GallerySettings;
import com.miui.gallery.ui.ActionModeHandler;
import com.miui.gallery.ui.CloudFolderHandler;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.UIHelper;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;
import com.zxing.activity.CaptureActivity;

import java.lang.ref.WeakReference;

public class CloudAlbumSetViewController extends AlbumSetViewControllerBase {
    private static final String TAG = "CloudAlbumSetViewController";
    /**
     * Request codes that onStateResult matches to tell a scanner result from a picker result.
     */
    private static final int REQUEST_CODE_SCAN_QRCODE = 5;
    private static final int REQUEST_PICK_PICTURE_FOR_CREATE_ALBUM = 7;

    /**
     * Folder chosen in the create-album dialog, kept until the picker returns so the picked items
     * can be added to it; it stays null until the dialog first yields a non-shared folder, and a
     * pick result is ignored while it is null.
     */
    private CloudFolderHandler.CloudFolderItem mLastCreateCloudFolder;
    /**
     * Set in onCreate; every title-bar, menu and page-in/out callback below forwards to it, so
     * those callbacks rely on onCreate having run first.
     */
    private CloudSetViewBarInterface mCloudPageMenuBar;

    /**
     * Handed to the bar factory in onCreate so the bar can start album creation.
     */
    View.OnClickListener mCreateAlbumListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onCreateAlbumSet();
        }

    };

    /**
     * Likewise handed to the bar so it can start QR scanning.
     */
    View.OnClickListener mQRCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onScanQRCode();
        }
    };

    public CloudAlbumSetViewController(ViewController.PageProvider pageProvider) {
        super(pageProvider);
    }

    /**
     * Read from the page config on every call; onRootPaneLayout uses it as the grid's top padding.
     */
    @Override
    protected int getTitleViewHeight() {
        Context context = mPageProvider.providerGetActivity().getAndroidContext();
        Config.CloudAlbumSetPageConfig config = Config.CloudAlbumSetPageConfig.get(context);
        return config.getTitleViewHeight(context);
    }

    @Override
    protected Point getSelectIndicatorMargin() {
        return Config.CloudAlbumSetPageConfig.get(mPageProvider.providerGetActivity().getAndroidContext()).selectIndicatorMargin;
    }

    /**
     * A slot with no loaded set is ignored. In normal browsing the set gets the first chance to
     * handle the click, and the album page opens only when it declines; in pick-album or selection
     * mode the tap toggles selection instead.
     */
    @Override
    public void onSingleTapUp(int slotIndex) {
        MediaSet targetSet = mAlbumSetDataAdapter.getMediaSet(slotIndex);
        if (targetSet != null) {
            if ((!isGetAlbum()) && (!mSelectionManager.inSelectionMode())) {
                // The cast relies on every set from this adapter being a CloudSingleMediaSet; the
                // AcceptListener carries the slot index so an accepted share opens from this
                // slot's position.
                boolean handled = ((CloudSingleMediaSet) targetSet).handleClick(mPageProvider.providerGetActivity().getAndroidActivity(), new AcceptListener(this, slotIndex));
                if (!handled) {
                    openAlbumPage(slotIndex, targetSet);
                }
            } else {
                // Picking an album: only one leaf album may be selected at a time
                if (isGetAlbum() && targetSet.isLeafAlbum() && !mSelectionManager.isItemSelected(targetSet.getPath())) {
                    // Tapping the album that is already selected skips this clearing, so the
                    // toggle below just deselects it.
                    mSelectionManager.deSelectAll();
                    ((PickerActivity) mPageProvider.providerGetActivity()).clearAllPath();
                }
                mSelectionManager.toggle(targetSet.getPath());
                mAlbumSetView.invalidate();
            }
        }
    }

    /**
     * Copies the page's incoming data so the child page inherits it, adds the slot's saved
     * position under set-center plus the album path and name, and opens CloudAlbumPage for a
     * result. Both taps and the share listeners call it.
     */
    private void openAlbumPage(int slotIndex, MediaSet targetSet) {
        Bundle data = new Bundle(mPageProvider.providerGetData());
        String mediaPath = targetSet.getPath().toString();
        float[] position = new float[2];
        // savePositionsWhenEnterAlbumPage fills the two-element array before it is stored in the
        // bundle.
        savePositionsWhenEnterAlbumPage(slotIndex, position);
        saveOldSlotIndex(slotIndex);
        data.putFloatArray("set-center", position);
        data.putString("album-page-media-path", mediaPath);
        data.putString("media-name", targetSet.getDisplayName());
        data.putBoolean("cluster-menu", true);
        data.putBoolean("have-secondary-tab", false);
        mPageProvider.providerGetActivity().getStateManager().startStateForResult(CloudAlbumPage.class, 3, data);
    }

    /**
     * Long press toggles the set into or out of the selection, but does nothing in get-content and
     * get-album modes, where plain taps do the choosing.
     */
    @Override
    public void onLongTap(int slotIndex) {
        if ((!isGetContent()) && (!isGetAlbum())) {
            MediaSet set = mAlbumSetDataAdapter.getMediaSet(slotIndex);
            if (set != null) {
                mSelectionManager.toggle(set.getPath());
                mAlbumSetView.invalidate();
            }
        }
    }

    /**
     * Binds the cloud root set to a new adapter and points the view and the selection manager at
     * the same source; it relies on mAlbumSetView already being a CloudAlbumSetView, because
     * getCloudAlbumSetView casts it. The data argument is not used.
     */
    @Override
    protected void initializeData(Bundle data) {
        mMediaSet = mPageProvider.providerGetActivity().getDataManager()
                .getMediaSet("/com.miui.gallery.cloud.provider/all");
        mAlbumSetDataAdapter = new CloudAlbumSetDataAdapter(mPageProvider.providerGetActivity(), mMediaSet, 256);
        mAlbumSetDataAdapter.setLoadingListener(new MyLoadingListener());
        getCloudAlbumSetView().setModel(getCloudAlbumSetDataAdapter());
        mSelectionManager.setSource(mMediaSet);
    }

    /**
     * This cast holds only because createAlbumSetView builds a CloudAlbumSetView.
     */
    private CloudAlbumSetView getCloudAlbumSetView() {
        return (CloudAlbumSetView) mAlbumSetView;
    }

    /**
     * This cast holds only because initializeData builds a CloudAlbumSetDataAdapter.
     */
    private CloudAlbumSetDataAdapter getCloudAlbumSetDataAdapter() {
        return (CloudAlbumSetDataAdapter) mAlbumSetDataAdapter;
    }

    /**
     * Starts with the portrait slot spec; updateSlotViewSpec swaps specs on rotation.
     */
    @Override
    protected void createAlbumSetView() {
        Config.CloudAlbumSetPageConfig config = Config.CloudAlbumSetPageConfig.get(mPageProvider.providerGetActivity().getAndroidContext());
        mAlbumSetView = new CloudAlbumSetView(mPageProvider.providerGetActivity(), mGridDrawer,
                config.slotViewSpec, config.labelSpec);
    }

    /**
     * The bar is built before super.onCreate, so any forwarding method below that runs during the
     * base class's creation finds it set.
     */
    @Override
    public void onCreate(final Bundle data, Bundle restoreState) {
        mCloudPageMenuBar = ApplicationHelper.createCloudSetViewBar(mPageProvider, mCreateAlbumListener, mQRCodeListener);
        super.onCreate(data, restoreState);
    }


    @Override
    public void updateUI() {
        mCloudPageMenuBar.updateMenuBarUI();
    }

    @Override
    public void setTitleBarStyle(boolean transparent) {
        mCloudPageMenuBar.setTitleBarStyle(transparent);
    }

    @Override
    public void onDestroy() {
        // The title bar is torn down after the base class finishes its own teardown.
        super.onDestroy();
        mCloudPageMenuBar.destroyTitleBar();
    }


    /**
     * Base handling runs first, then the request code picks the flow. A picker result is added to
     * the remembered folder only when the result is OK and the folder got a non-empty local group
     * id. A cancelled pick leaves the folder in place until the next dialog replaces it.
     */
    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_PICTURE_FOR_CREATE_ALBUM:
                if (resultCode == Activity.RESULT_OK && mLastCreateCloudFolder != null) {
                    if (!TextUtils.isEmpty(mLastCreateCloudFolder.localGroupId)) {
                        Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
                        CloudUtils.addPickResultToCloud(activity, mLastCreateCloudFolder, data);
                    }
                }
                break;

            case REQUEST_CODE_SCAN_QRCODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        Log.d(TAG, "data is null, return.");
                        break;
                    }
                    // An empty scan result shows a tips toast, not an error; a non-empty one is
                    // read again below through getStringExtra on the same key.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    Log.d(TAG, "scan QR code result: " + result);
                    if (TextUtils.isEmpty(result)) {
                        Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
                        Toast.makeText(activity, activity.getText(R.string.move_to_cloud_image_to_pick_tips), Toast.LENGTH_SHORT).show();
                    } else {
                        String shareUrl = data.getStringExtra("result");
                        // Only links recognised as album-share barcodes are submitted. The apply
                        // listener handles the already-shared case and the accept listener opens
                        // the album once it is joined; both get slot 0 because no grid slot was
                        // tapped.
                        if (MiuiGalleryUtils.isAlbumShareBarcodeUrl(shareUrl)) {
                            AlbumShareUIManager.applyToShareAlbum(mPageProvider.providerGetActivity().getAndroidActivity(), shareUrl, new ApplyListener(this, 0), new AcceptListener(this, 0), null);
                        } else {
                            UIHelper.toast(R.string.album_share_invalid_share_url);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both scanner paths use the same request code, so onStateResult reads either result the same
     * way; if the scan action has no handler, CaptureActivity is started instead.
     */
    void onScanQRCode() {
        Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
        Intent intent;
        // Prefer the system barcode scanner when available, otherwise use the built-in one
        if (true == ApplicationHelper.checkAbility(2))
        {
            Bundle bundle = new Bundle();
            // Falls back to the literal package name when the app's static name is not set.
            bundle.putString("fromApp", GalleryAppImpl.sPACKAGE_NAME == null ? "com.miui.gallery" : GalleryAppImpl.sPACKAGE_NAME);
            bundle.putString("title", activity.getString(R.string.scan_qrcode_for_album_title));
            bundle.putString("subTitle", activity.getString(R.string.scan_qrcode_for_album_subtitle));
            bundle.putBoolean("subTitleLink", true);
            bundle.putString("subTitleLinkAction", "com.miui.gallery.CloudShareGuideActivity.showCloudShareGuide");
            intent = new Intent();
            intent.setAction("android.intent.action.scanbarcode");
            intent.putExtras(bundle);
        } else {
            intent = new Intent(activity, CaptureActivity.class);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SCAN_QRCODE);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(activity, CaptureActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_SCAN_QRCODE);
        }
    }

    /**
     * Returns at once while a create-folder dialog is already shown, so repeated taps do not stack
     * dialogs. When the dialog yields a folder that is not a share album, a local group is created
     * for its name, the folder is remembered, and the picker starts; onStateResult later adds the
     * picks.
     */
    void onCreateAlbumSet() {
        if (CloudFolderHandler.alreadyShowCreateFolderDialog()) {
            Log.d(TAG, "CloudFolderHandler: already show dialog; now show again");
            return;
        }

        CloudFolderHandler.CloudFolderListener listener = new CloudFolderHandler.CloudFolderListener() {

            @Override
            public void onGetFolderItem(CloudFolderHandler.CloudFolderItem folderItem, boolean isMoveToFolder) {
                if (folderItem.isShareAlbum) {
                    Log.e(TAG, "can't create share album.");
                    return;
                }
                mLastCreateCloudFolder = folderItem;
                // onStateResult checks this id before adding pictures, so an empty id means the
                // picks are dropped.
                mLastCreateCloudFolder.localGroupId = CreateGroupItem.localCreateGroup(GalleryAppImpl.sGetAndroidContext(),
                                mLastCreateCloudFolder.name);

                Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
                CloudUtils.startPickerToPickPicture(activity);
            }
        };
        CloudFolderHandler cloudFolderHandler = new CloudFolderHandler(mPageProvider.providerGetActivity(), listener);
        cloudFolderHandler.showCreateFolderDialog();
    }

    @Override
    protected int getNormalMenuId() {
        return R.menu.cloudalbum;
    }

    /**
     * The bar gets the first chance at each menu item. Settings is opened here and any other id
     * goes to the base class; a failure to start settings is printed and still counts as handled.
     */
    @Override
    public boolean onItemSelected(MenuItem item) {
        boolean ret = true;
        Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
        if (!mCloudPageMenuBar.onItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_setting:
                    try {
                        Intent intent = new Intent(activity, GallerySettings.class);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    ret = super.onItemSelected(item);
                    break;
            }
        }
        return ret;
    }

    /**
     * The base layout is applied only in landscape; in portrait this call does nothing.
     */
    @Override
    protected void setViewLayout(boolean isSplitActionBar) {
        Configuration config = mPageProvider.providerGetActivity().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setViewLayout(isSplitActionBar);
        }
    }

    /**
     * Any orientation other than portrait or landscape keeps the current spec, but the
     * selection-indicator config is refreshed in every case.
     */
    @Override
    public void updateSlotViewSpec(final int orientation) {
        Config.CloudAlbumSetPageConfig config = Config.CloudAlbumSetPageConfig.get(mPageProvider.providerGetActivity().getAndroidContext());
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAlbumSetView.updateSlotViewSpec(config.slotViewSpec);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAlbumSetView.updateSlotViewSpec(config.slotViewSpecLand);
        }
        config.updateSelectIndicatorConfig(mPageProvider.providerGetActivity().getAndroidContext());
    }

    /**
     * The grid is inset below the title, plus the secondary tab when shown, and above the bottom
     * bar, which counts only in picker mode or when ApplicationHelper.isBig() is false. For
     * example a title height of 150 with no tab and a zero bar lays the grid from top + 150 to
     * bottom. Slot indices are refreshed after the base layout.
     */
    @Override
    public void onRootPaneLayout(boolean changed, float left, float top, float right, float bottom) {
        int topPadding = getTitleViewHeight();
        if (hasSecondaryTab()) {
            topPadding += Config.GlobalConfig.get().getSecondaryTabHeightPixels();
        }
        int bottomPadding = (isInPickerMode() || (!ApplicationHelper.isBig())) ? getBottomBarHeight() : 0;
        mAlbumSetView.layout(left, top + topPadding, right, bottom - bottomPadding);
        super.onRootPaneLayout(left, top, right, bottom);
        mAlbumSetView.updateSlotIndex();
    }

    /**
     * Landscape normally gets no bottom bar, but selection mode restores the full bar height in
     * any orientation; portrait always returns the full height.
     */
    private int getBottomBarHeight() {
        Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
        int bottomHeight = GalleryUtils.getBottomBarHeight(activity);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomHeight = 0;
        }
        if (mSelectionManager.inSelectionMode()) {
            bottomHeight = GalleryUtils.getBottomBarHeight(activity);
        }
        return bottomHeight;
    }

    @Override
    public void setTitleBar() {
        mCloudPageMenuBar.setTitleBar();
    }

    /**
     * The share flag is ORed into the fixed operation set only when sharing is enabled.
     */
    @Override
    protected ActionModeHandler.SupportedOperation getSupportedOperation() {
        int support = 65537;
        support |= MiuiGalleryUtils.SUPPORT_SHARE ? 2097152 : 0;
        return new ActionModeHandler.SupportedOperation(1, support, 0);
    }

    /**
     * Used both for album clicks and for QR joins. It reports the outcome, then, if the controller
     * is still alive, opens the joined album. On success it uses the returned path; in the
     * already-accepted case it builds the path from the album id in data and skips a null or zero
     * id. The weak reference keeps a pending share request from holding the page alive.
     */
    private static class AcceptListener implements AlbumShareUIManager.OnCompletionListener<Path, Long> {

        private final WeakReference<CloudAlbumSetViewController> mControllerRef;
        private final int mSlotIndex;

        public AcceptListener(CloudAlbumSetViewController controller, int slotIndex) {
            mControllerRef = new WeakReference<CloudAlbumSetViewController>(controller);
            mSlotIndex = slotIndex;
        }

        @Override
        public void onCompletion(Path key, Long data, int error, boolean canceled) {
            if (canceled) {
                UIHelper.toast(R.string.album_share_accept_canceled);
            } else {
                UIHelper.toastError(error);
            }

            CloudAlbumSetViewController c = mControllerRef.get();
            if (c != null) {
                Path path = null;
                // 0: accepted; -10: already accepted, data holds the album id
                if (error == 0) {
                    path = key;
                } else if (error == -10 && data != null && data != 0) {
                    path = CloudSharerMediaSet.buildPathById(data);
                }

                if (path != null) {
                    CloudSharerMediaSet mediaSet = AlbumShareUIManager.findSharerMediaSet(path);
                    // Nothing opens when no sharer set matches the path.
                    if (mediaSet != null) {
                        c.openAlbumPage(mSlotIndex, mediaSet);
                    }
                }
            }
        }

    }

    /**
     * Reports the apply error. Only for the already-shared code does it show a dialog whose
     * positive button opens that album from the remembered slot; any other button just dismisses
     * it.
     */
    private static class ApplyListener implements AlbumShareUIManager.OnCompletionListener<Path, Void> {

        private final WeakReference<CloudAlbumSetViewController> mControllerRef;
        private final int mSlotIndex;

        public ApplyListener(CloudAlbumSetViewController controller, int slotIndex) {
            mControllerRef = new WeakReference<CloudAlbumSetViewController>(controller);
            mSlotIndex = slotIndex;
        }

        @Override
        public void onCompletion(final Path key, Void data, int error, boolean canceled) {
            UIHelper.toastError(error);

            // -9: the album is already shared with this user
            if (error == -9) {
                final CloudAlbumSetViewController c = mControllerRef.get();
                if (c != null) {
                    final Activity activity = c.mPageProvider.providerGetActivity().getAndroidActivity();
                    CloudSharerMediaSet mediaSet = AlbumShareUIManager.findSharerMediaSet(key);
                    CloudUtils.showAlreadySharedDialog(activity, mediaSet, null, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The set is looked up again at click time rather than reusing
                                    // the one passed to the dialog.
                                    c.openAlbumPage(mSlotIndex, AlbumShareUIManager.findSharerMediaSet(key));
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Contract for the bar built by ApplicationHelper; the controller forwards its title, menu,
     * lifecycle and page-in/out calls to it.
     */
    public interface CloudSetViewBarInterface {
        public void updateMenuBarUI();
        public void setTitleBar();
        public void setTitleBarStyle(boolean hasDetails);
        public void destroyTitleBar();
        /**
         * Receives the grid's visibility so the bar can prepare the menu to match.
         */
        boolean onPrepareOptionsMenu(Menu menu, int visibility);
        boolean onItemSelected(MenuItem item);
        void pageIn();
        void pageOut();
    }

    @Override
    public void onPageOut() {
        mCloudPageMenuBar.pageOut();
    }

    @Override
    public void onPageIn() {
        mCloudPageMenuBar.pageIn();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return mCloudPageMenuBar.onPrepareOptionsMenu(menu, mAlbumSetView.getVisibility());
    }
}
