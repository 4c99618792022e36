/*
 * Drives the album page for a cloud media set: it builds a CloudAlbumView, picks one of three menu
 * resources, and handles menu actions, logging an analytics click only for actions that set both a
 * tag and an id. Deleting the album runs in stages. A confirm dialog comes first. A background
 * thread then collects the path of every item in the set, showing a cancellable progress dialog
 * for large sets. Back on the UI thread it starts a MediaOperation, which calls execute() for each
 * path. When that operation completes with result 0, the set itself is deleted and the page
 * closes. The lifecycle callbacks show and hide the running operation's dialog, and onDestroy
 * cancels transfers and requests a sync.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.app.AlbumDataAdapter;
import com.miui.gallery.app.AlbumViewControllerBase;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.ViewController;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.lib.MiuiGalleryUtils;
import com.miui.gallery.ui.AlbumViewBase;
import com.miui.gallery.ui.MediaOperation;
import com.miui.gallery.ui.MenuExecutor;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.GalleryAnalyticsUtils;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;
import com.miui.gallery.util.UIHelper;

import java.util.ArrayList;

/**
 * Implementing MediaOperation.ExecuteJob lets this controller pass itself to MediaOperation, which
 * then calls execute() once per path.
 */
public class CloudAlbumViewController extends AlbumViewControllerBase implements MediaOperation.ExecuteJob{
    /**
     * Set only by delete() once path collection finishes. It is cleared when the operation
     * completes with result 0, so onResume and onPause act on it only while a delete is live.
     */
    private MediaOperation mMediaOperation;
    public CloudAlbumViewController(ViewController.PageProvider pageProvider) {
        super(pageProvider);
    }

    /**
     * The cast is unconditional and throws ClassCastException if the set is not a
     * CloudSingleMediaSet; getMenuResource calls this for every page.
     */
    public final CloudSingleMediaSet getCloudSingleMediaSet() {
        return (CloudSingleMediaSet) mMediaSet;
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        // The full-space alert appears only when sharing is supported, the set is a sharer set,
        // and that album's sharer space is reported full.
        if (mMediaSet instanceof CloudSharerMediaSet && MiuiGalleryUtils.SUPPORT_SHARE
                && SpaceFullHandler.isSharerSpaceFull(((CloudSharerMediaSet) mMediaSet).getAlbumId())) {
            GalleryUtils.getDefaultAlert(mPageProvider.providerGetActivity().getAndroidActivity(), 2131362473).show();
        }
    }

    @Override
    protected AlbumViewBase createAlbumView(SlotView.Spec slotViewSpec) {
        // The album view and its fast-scroller type both key off the album key, and the scroller
        // type follows the album's sort order.
        AlbumViewBase view = new CloudAlbumView(mPageProvider.providerGetActivity(), slotViewSpec, mMediaSet.getAlbumKey());
        view.setFastScrollerType(AlbumUtils.getFastScrollerType(
                AlbumUtils.getAlbumSortBy(mMediaSet.getAlbumKey())));
        return view;
    }

    @Override
    protected AlbumDataAdapter createAlbumDataAdapter(GalleryActivity activity,
                                                      MediaSet mediaSet) {
        return new AlbumDataAdapter(activity, mediaSet);
    }

    @Override
    protected int getMenuResource() {
        // The system-album check comes first, so a system album gets its menu even if it is a
        // CloudMediaSet; other sets choose by whether they are a CloudMediaSet.
        return CloudUtils.isSystemAlbum(getCloudSingleMediaSet().getServerId()) ? 2131820547 :
                (mMediaSet instanceof CloudMediaSet ? 2131820548 : 2131820549);
    }

    @Override
    public boolean onItemSelected(MenuItem item) {
        Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
        // The tag and id keep their empty and -1 values unless a case sets them. Add-media,
        // delete, cancel-share and the default branch are therefore never tracked.
        String tag = "";
        int id = -1;
        boolean result = true;
        switch (item.getItemId()) {
            // The toggle icon and the share menu item open the same share info and record the same
            // id, and only their tags differ. When sharing is unsupported, neither does anything
            // but the event still reports as handled.
            case android.R.id.toggle:
                if (MiuiGalleryUtils.SUPPORT_SHARE) {
                    showAlbumShareInfo(activity);
                    tag = "\u53f3\u4e0a\u89d2\u56fe\u6807";
                    id = R.id.action_share_album;
                }

                break;
            case R.id.action_share_album:
                if (MiuiGalleryUtils.SUPPORT_SHARE) {
                    showAlbumShareInfo(activity);
                    tag = "\u83dc\u5355";
                    id = R.id.action_share_album;
                }

                break;
            case R.id.action_album_add_media:
                CloudUtils.startPickerToPickPicture(activity);
                break;
            case R.id.action_rename:
                // The rename callback refreshes the title bar so the new name shows on the page.
                MenuExecutor.rename((CloudMediaSet) mMediaSet, mPageProvider.providerGetActivity(), new Runnable() {
                    @Override
                    public void run() {
                        setTitleBar();
                    }
                });
                tag = "\u83dc\u5355";
                id = R.id.action_rename;
                break;
            case R.id.action_album_delete:
                delete();
                break;
            case R.id.cancel_share_album:
                if (MiuiGalleryUtils.SUPPORT_SHARE) {
                    // Leaving the share finishes the current page once the exit completes.
                    ShareAlbumSharerActivity.exitShare(activity, mMediaSet.getPath().toString(), mMediaSet.getDisplayName(), new Runnable() {
                        @Override
                        public void run() {
                            mPageProvider.providerFinishCurrentState();
                        }
                    });
                }

                break;
            default:
                // Only unhandled ids take their return value from the base class; every case above
                // returns true.
                result = super.onItemSelected(item);
                break;
        }
        if (!TextUtils.isEmpty(tag) && id != -1) {
            GalleryAnalyticsUtils.trackItemClickedEvent(tag, id, mPageProvider.providerGetActivity().getXiaomiAnalytics());
        }
        return result;
    }

    private void showAlbumShareInfo(Activity activity) {
        UIHelper.showAlbumShareInfo(activity, mMediaSet.getPath(), 6);
    }

    private void delete(){
        final GalleryActivity activity = mPageProvider.providerGetActivity();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            // Sets larger than this show a progress dialog while paths are collected. For example,
            // 1000 items show the dialog and 800 or fewer do not.
            private final int PHOTO_LIMIT=800;
            private ProgressDialog dialog;
            // The dialog's cancel path sets this to true, and the UI-thread step after collection
            // checks it to skip starting the delete operation.
            private boolean unnormalFinishThread;
            private void attemptToShowProgressDialog(final int title) {
                dialog = GalleryUtils.showProgressDialog(
                        activity.getAndroidContext(),
                        0,
                        title,
                        0, true);
                // The cancel button may be missing, so it is guarded. Both the button and a dialog
                // cancel route through stopTaskAndDismissDialog so the flag is always set.
                Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopTaskAndDismissDialog();
                        }
                    });
                }
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopTaskAndDismissDialog();
                    }
                });
            }
            private void stopTaskAndDismissDialog(){
                unnormalFinishThread=true;
                dismissDialog();
            }
            private void dismissDialog() {
                // Dismissing after the window has gone can throw; the error is logged at verbose
                // level instead of crashing.
                try {
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Log.v("CloudAlbumViewController", "view not attached to window", e);
                }
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final MediaOperation.ProgressListener listener = new MediaOperation.ProgressListener() {
                    @Override
                    public void onProgressUpdate(int index) {
                    }

                    @Override
                    public void onProgressComplete(int result, int failCount, int successfullyCount) {
                        // Only a completion result of 0 deletes the set and finishes the page; any
                        // other result leaves mMediaOperation in place.
                        if (result == 0) {
                            mMediaSet.delete(null,activity.getAndroidActivity());
                            mPageProvider.providerFinishCurrentState();
                            mMediaOperation = null;
                        }
                    }
                };
                // The flag is reset before each run so a cancel from an earlier attempt does not
                // suppress this one.
                unnormalFinishThread=false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Counting and loading items happens on this worker thread, so large
                        // albums do not block the UI.
                        final int medias_len=mMediaSet.getMediaItemCount();
                        if(medias_len>PHOTO_LIMIT){
                           activity.getAndroidActivity().runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   attemptToShowProgressDialog(2131362428);
                               }
                           });
                        }
                        // Every item from index 0 through the count is fetched to build the path
                        // list.
                        ArrayList<MediaItem> items=mMediaSet.getMediaItem(0,medias_len);
                        final ArrayList<Path> paths=new ArrayList<Path>();
                        for(MediaItem mediaItem:items)
                            paths.add(mediaItem.getPath());
                        // The dialog is dismissed before the cancel flag is checked, which covers
                        // sets small enough never to show it (dialog stays null).
                        activity.getAndroidActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                if (!unnormalFinishThread) {
                                    // The controller is passed as the job with
                                    // action_album_delete, so execute() below receives that
                                    // command for each path.
                                    mMediaOperation = new MediaOperation(activity, R.id.action_album_delete, paths, listener, null, 2131362255, CloudAlbumViewController.this);
                                    mMediaOperation.start();
                                }
                            }
                        });
                    }
                }).start();
            }
        };
        AppHelper.confirmDelete(activity.getAndroidContext(), onClickListener, activity.getResources().getString(2131362260));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The operation's dialog follows the page lifecycle: it is re-shown on resume and hidden
        // on pause.
        if(mMediaOperation!=null){
            mMediaOperation.showDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMediaOperation!=null){
            mMediaOperation.dismissDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending transfers are cancelled before a sync is requested when the page is destroyed.
        UpDownloadManager.cancel(11,true,true);
        GalleryCloudUtils.requestSync(mPageProvider.providerGetActivity().getAndroidContext());
    }

    @Override
    protected Class getStartClass() {
        return CloudPhotoPage.class;
    }

    @Override
    public void setTitleBar() {
        super.setTitleBar();
        if(mPageProvider.providerGetActivity().getTitleBar()!=null) {
            // The custom title view's share and discover elements are hidden; each lookup is
            // null-checked because either may be absent.
            View titleBarView=mPageProvider.providerGetActivity().getTitleBar().setCustomView(2130968651);
            if(titleBarView!=null) {
                View shareAlbumView = titleBarView.findViewById(R.id.share_album);
                View discoverView=titleBarView.findViewById(R.id.discover);
                if(shareAlbumView!=null) {
                    shareAlbumView.setVisibility(View.GONE);
                }
                if(discoverView!=null) {
                    discoverView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int execute(ThreadPool.JobContext jc, int cmd, Path path, Object data, boolean isLast, int index, MediaOperation.TempData tempDataForExecuteLoop) {
        // The return value is always 0. Any command other than album delete throws AssertionError,
        // so only delete() may start operations against this job.
        int result = 0;
        switch (cmd){
            case R.id.action_album_delete:
                DataManager manager = GalleryAppImpl.sGetGalleryContext().getDataManager();
                manager.delete(path, mPageProvider.providerGetActivity().getAndroidActivity());
                break;
            default:
                throw new AssertionError();
        }
        return result;
    }
}
