/*
 * Shows cloud photos and videos and drives their downloads: a thumbnail, the sub-images of a
 * refocus (ubifocus) photo, or the origin file. Each of these is queued on the UpDownloadManager
 * instance for its priority: 10 for thumbnails, 9 for origin images and 8 for other origin media.
 * When the current photo changes, handleOnePhoto asks getDownloadingType what to fetch and passes
 * the answer to download, which records every key in mDownloadItems. Manager callbacks become
 * handler messages, applied by onAddItem, onRemoveItem and doUpdateProgress, which keep the bottom
 * progress panel and the refocus button in step with mDownloadItems. Listeners are added in
 * onCreate and onResume and removed in onDestroy and onPause.
 */
package com.miui.gallery.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.collect.Lists;
import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.PhotoPage;
import com.miui.gallery.data.CloudUbifocusInterface;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.LocalUbifocus;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.UIHelper;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.List;

/**
 * Also listens for shared albums being exited, so the page can close itself when the album it
 * shows goes away.
 */
public class CloudPhotoPage extends PhotoPage implements CloudShareAlbumMediator.OnShareAlbumExitedListener {
    /**
     * Bottom panel, looked up in initDownloadProgressLayout; it stays null until progress is first
     * shown, which is why hideProgressBar and doUpdateProgress check it for null.
     */
    private LinearLayout mProgressLayout;
    /**
     * Button that starts the refocus sub-image download; it is visible only while both the refocus
     * state and the origin state are 1.
     */
    private View mUbiDownload;
    /**
     * Keys of the downloads this page started for the current photo, plus a main priority; a main
     * priority of Integer.MAX_VALUE means nothing is tracked, and most state checks branch on that
     * value.
     */
    private DownloadItems mDownloadItems = new DownloadItems();

    /**
     * Moves manager callbacks onto the looper this handler was created with, so view updates run
     * there; what 0 refreshes progress for the key in obj, while 1 and 2 apply an added or removed
     * RequestCloudItem.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case 0:
                    doUpdateProgress((String)msg.obj);
                    break;
                case 1:
                    onAddItem((RequestCloudItem)msg.obj);
                    break;
                case 2:
                    onRemoveItem((RequestCloudItem)msg.obj);
                    break;
            }
        };
    };

    @Override
    public CloudPhotoPageStrategy getStrategy() {
        // Narrows the inherited strategy; the activity must install a CloudPhotoPageStrategy,
        // otherwise this cast throws ClassCastException.
        return (CloudPhotoPageStrategy) mActivityStateStrategy;
    }

    /**
     * Lifecycle hooks forwarded from this page; onCreate receives the media set only when it is a
     * CloudSingleMediaSet, and null otherwise.
     */
    public interface CloudPhotoPageStrategy extends PhotoPageStrategy {
        public void onCreate(CloudSingleMediaSet mediaSet);
        public void onDestory();
        public void onPause();
        public void onResume();
    }

    /**
     * Fires as more data arrives for a request; only keys tracked in mDownloadItems post a
     * progress refresh, so downloads this page didn't start are ignored. It is registered only
     * between onResume and onPause.
     */
    private DownloadCloudBase.OnMoreDataLoadedListener mOnMoreDataLoadedListener = new DownloadCloudBase.OnMoreDataLoadedListener() {
        @Override
        public void onMoreDataLoaded(RequestCloudItem requestItem) {
            String key = UpDownloadManager.getKey(requestItem);
            if (mDownloadItems.contains(key)) {
                mHandler.sendMessage(Message.obtain(mHandler, 0, key));
            }
        }
    };
    /**
     * Registered on the 10, 8 and 9 managers in onCreate; it only forwards items to the handler,
     * and the tracking check happens later in onAddItem and onRemoveItem.
     */
    private RequestItemExecutor.OnItemChangedListener mOnItemChangedListener = new RequestItemExecutor.OnItemChangedListener() {
        @Override
        public void onAddItem(RequestCloudItem item) {
            mHandler.sendMessage(Message.obtain(mHandler, 1, item));
        }

        @Override
        public void onRemoveItem(RequestCloudItem item) {
            mHandler.sendMessage(Message.obtain(mHandler, 2, item));
        }
    };

    /**
     * Runs on the handler's thread when a manager queues an item; for a tracked key it records the
     * new status, rebuilds the panel title for the current main priority and shows the panel,
     * which also refreshes progress.
     */
    public void onAddItem(RequestCloudItem item) {
        String key = UpDownloadManager.getKey(item);
        if (mDownloadItems.contains(key)) {
            mDownloadItems.onItemAdded(key, item.getStatus());
            initDownloadProgressLayout(mDownloadItems.getMainPriority(), item.getStatus());
            showProgressBar();
        }
    }

    public void onRemoveItem(RequestCloudItem item) {
        int status = item.getStatus();
        Log.i("CloudPhotoPage", "remove item, file name: " + item.dbCloud.getFileName() + ", status: " + status);
        String key = UpDownloadManager.getKey(item);
        if (mDownloadItems.contains(key)) {
            // Captured before onItemRemoved so that the statusAll == 1 branch can rebuild the
            // panel for the priority that was running, even if the removal changed the main
            // priority.
            int savedPri = mDownloadItems.getMainPriority();
            // statusAll is the combined status that DownloadItems reports for the tracked items;
            // isDownloadNeeded on it decides whether the toast below appears.
            int statusAll = mDownloadItems.onItemRemoved(key, status);
            // These three statuses are the ones isDownloading rejects, and the menu step below
            // treats 2 as success.
            if (status == -1 || status == 3 || status == 2) {
                // the item is no longer running: refresh the progress, and hide it once all items are done
                doUpdateProgress(key);
                if (mDownloadItems.getMainPriority() == Integer.MAX_VALUE) {
                    hideProgressBar();
                    updateUbiDownloadVisibility();
                    // A combined status of 3 or -1 means something still has to be downloaded, so
                    // the user gets a short toast.
                    if (isDownloadNeeded(statusAll)) {
                        Toast.makeText(getActivity(), 2131362702, Toast.LENGTH_SHORT).show();
                    }
                }
                if (status != 2) {
                    // the download didn't succeed, offer the download menu item again
                    showDownloadItemIfNeccessary();
                }
            }
            // The panel is rebuilt with the saved priority, but the removed item's own status is
            // passed, so the status-1 title appears only if that item also reported 1.
            if (statusAll == 1) {
                initDownloadProgressLayout(savedPri, status);
                showProgressBar();
            }
        }
    }

    /**
     * Registers as a share-album listener and on all three priority managers before looking up the
     * refocus button; onDestroy removes the same four listeners.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        CloudShareAlbumMediator.getInstance().addListener(this);
        addOnItemChangedListener(10);
        addOnItemChangedListener(8);
        addOnItemChangedListener(9);
        getStrategy().onCreate(mMediaSet instanceof CloudSingleMediaSet ? (CloudSingleMediaSet)mMediaSet : null);
        mUbiDownload = findViewInPage(R.id.ubifocus_btn);
        mUbiDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only refocus photos react; an unsynced one gets a toast instead of a type-2
                // download of its sub-images.
                if (mCurrentPhoto instanceof CloudUbifocusInterface) {
                    if (isCurrentPhotoSynced()) {
                        download((CloudMediaItem) mCurrentPhoto, 2);
                    } else {
                        UIHelper.toast(2131362552);
                    }
                }
            }
        });
    }

    private void addOnItemChangedListener(int downloadPri) {
        UpDownloadManager.instance(downloadPri).addOnItemChangedListener(mOnItemChangedListener);
    }

    /**
     * Starts downloads for a newly shown photo: first the part chosen by getDownloadingType, then
     * a separate thumbnail request at priority 10. A null or non-cloud photo only hides the panel.
     */
    private void handleOnePhoto(MediaItem photo) {
        if (photo != null && photo instanceof CloudMediaItem) {
            // reset the tracked downloads before starting new ones
            mDownloadItems.startDownload(Integer.MAX_VALUE);
            // Type 0 makes download queue nothing, but download still refreshes the refocus button
            // and the panel.
            int downloadType = getDownloadingType((CloudMediaItem) photo);
            download((CloudMediaItem) photo, downloadType);
            // start download thumbnail
            DBImage cloud = ((CloudMediaItem) photo).getDBCloud();
            int priThumbnail = 10;
            String keyThumbnail = UpDownloadManager.getKey(cloud, priThumbnail);
            UpDownloadManager downloader = UpDownloadManager.instance(priThumbnail);
            int statusThumbnail = downloader.getStatus(cloud, priThumbnail);
            // A thumbnail that is already queued or loading (status 0 or 1) is only marked as
            // awaited in the photo view; no second request is made for it.
            if (isDownloading(statusThumbnail)) {
                mPhotoView.setWaitingThumbnail(keyThumbnail);
            }
            int type = CloudUtils.getFileTypeByFilePath(photo.getFilePath());
            // request the thumbnail when it isn't loading yet and the network and storage allow it
            if ((type == 2 || type == 0)
                    && !isDownloading(statusThumbnail)
                    && CloudUtils.checkNetState()
                    && CloudUtils.checkCanSaveImageInUI()) {
                mPhotoView.setWaitingThumbnail(keyThumbnail);
                // The thumbnail is tracked for the panel only when download left nothing tracked;
                // otherwise the larger download keeps the panel and the thumbnail loads untracked.
                if (mDownloadItems.getMainPriority() == Integer.MAX_VALUE) {
                    mDownloadItems.startDownload(priThumbnail);
                    mDownloadItems.add(keyThumbnail, cloud, priThumbnail);
                }
                RequestCloudItem item = new RequestCloudItem(priThumbnail, cloud);
                downloader.invoke(item, false);
            }
        } else {
            hideProgressBar();
        }
    }

    /**
     * Picks what download should fetch from the state helpers, each of which returns 0 hidden, 1
     * offerable or 2 loading. A loading origin wins with 3. Otherwise the refocus state is read
     * only when the origin is offerable, and if it is loading the result stays 2. Failing that,
     * the thumbnail state is read only when both are offerable, giving 1 if it is loading and 0
     * otherwise. Example: origin 1, refocus 1, thumbnail 2 gives 1; origin 0 gives 0. Each
     * non-zero answer is the part that is already loading, so download re-queues it and tracks it.
     */
    private int getDownloadingType(CloudMediaItem photo) {
        // 0: none; 1: thumbnail; 2: ubiThumbnail; 3: origin
        int result = 2;
        int stateUbiThumbnail = 0;
        int stateThumbnail = 0;
        int stateOrigin = getOriginDownloadState(photo);
        if (stateOrigin == 2) {
            result = 3;
        } else {
            if (stateOrigin == 1) {
                stateUbiThumbnail = getUbiThumbnailDownloadState(photo);
            }
            if (stateUbiThumbnail != 2) {
                if (stateOrigin == 1 && stateUbiThumbnail == 1) {
                    stateThumbnail = getThumbnailDownloadState(photo);
                }
                result = stateThumbnail == 2 ? 1 : 0;
            }
        }
        return result;
    }

    /**
     * Collects the DBImages for the chosen type and gives them one main priority: 10 for types 1
     * and 2, 9 for origin images and 8 for other origin media. Any other type leaves the priority
     * at Integer.MAX_VALUE and dispatches nothing. Every collected image, finished or not, is
     * added to mDownloadItems so that progress counts it.
     */
    private void download(CloudMediaItem photo, int downloadType) {
        // 将小图、对焦图、原始图的下载合成一个统一的方法来处理，区别是下载的优先级和单多张
        List<DBImage> dbImages = Lists.newArrayList();
        DBImage mainDbImage = photo.getDBCloud();
        int mainPriority = Integer.MAX_VALUE;
        boolean stopDownload = false;
        switch (downloadType) {
            case 1:// 小图
                dbImages.add(mainDbImage);
                mainPriority = 10;
                break;
            case 2:// 对焦图
                // This cast needs a refocus photo. The click handler checks for one, and
                // getDownloadingType returns 2 only when the refocus state, which requires
                // CloudUbifocusInterface, reports loading.
                dbImages.addAll(((CloudUbifocusInterface) photo).getSubUbiImages());
                mainPriority = 10;
                break;
            case 3:// 原始图: 先下载地图文件
                if (photo instanceof CloudUbifocusInterface) {
                    dbImages.addAll(((CloudUbifocusInterface) photo).getSubUbiImages());
                } else {
                    dbImages.add(mainDbImage);
                }
                if (photo.isImage()) {
                    mainPriority = 9;
                } else {
                    mainPriority = 8;
                }
                break;
        }
        if (mainPriority == Integer.MAX_VALUE) {
            stopDownload = true;
        }
        if (!stopDownload) {
            dbImages = reorderMapFile(dbImages, downloadType);
            mDownloadItems.startDownload(mainPriority);
            UpDownloadManager mainDownloader = UpDownloadManager.instance(mainPriority);
            // Only the first dispatched request of an origin download passes true to dispatch; the
            // flag is cleared after that first dispatch.
            boolean interruptExecution = (downloadType == 3) ? true : false;
            boolean needDownload = false;
            for (DBImage dbImage : dbImages) {
                UpDownloadManager downloader = mainDownloader;
                int priority = mainPriority;
                // For thumbnail and refocus downloads the map file goes to the priority-9 manager
                // instead of the main one; reorderMapFile has already moved it to the end.
                if (downloadType != 3 && LocalUbifocus.isMapFile(dbImage.getFileName())) {
                    priority = 9;
                    downloader = UpDownloadManager.instance(priority);
                }
                // Status stays -1 for type 1, so a plain thumbnail is always dispatched here and
                // never counted as finished.
                int status = -1;
                if (downloadType == 2) {
                    status = downloader.getThumbnailStatusAll(dbImage, priority);
                } else if (downloadType == 3) {
                    status = downloader.getOriginStatusAll(dbImage, priority);
                }
                if (status != 2) {
                    needDownload = true;
                    UpDownloadManager.dispatch(new RequestCloudItem(priority, dbImage), interruptExecution);
                    interruptExecution = false;
                    // 队列中已有将要优先下载的任务，移到队列的最前面
                    downloader.moveToHeadInSamePriority(dbImage, priority);
                }
                // The last argument flags images whose status is already 2, so they are tracked
                // without being dispatched.
                mDownloadItems.add(UpDownloadManager.getKey(dbImage, priority), dbImage, priority, status == 2);
            }
            if (!needDownload) {
                // 不需要下载的时候要把状态置成结束
                mDownloadItems.startDownload(Integer.MAX_VALUE);
            }
        }

        // Runs even when nothing was dispatched, so the refocus button and the panel always match
        // the tracked state afterwards.
        updateUbiDownloadVisibility(photo);
        if (mDownloadItems.getMainPriority() == Integer.MAX_VALUE) {
            hideProgressBar();
        } else {
            // Status 0 selects the normal title for this priority rather than the status-1 title.
            initDownloadProgressLayout(mDownloadItems.getMainPriority(), 0);
            showProgressBar();
        }
    }

    // the map file goes first for origin downloads and last otherwise
    private List<DBImage> reorderMapFile(List<DBImage> dbImages, int downloadType) {
        // Only the first map file found is moved. The passed list is changed by remove, and a new
        // list is returned only when a map file was found. Example: [a, map, b] becomes [map, a,
        // b] for type 3 and [a, b, map] for any other type.
        DBImage mapDbImage = null;
        for (DBImage dbImage : dbImages) {
            if (LocalUbifocus.isMapFile(dbImage.getFileName())) {
                mapDbImage = dbImage;
                break;
            }
        }
        if (mapDbImage != null) {
            dbImages.remove(mapDbImage);
            List<DBImage> reorderedDbImages = Lists.newArrayList();
            if (downloadType == 3) {
                reorderedDbImages.add(mapDbImage);
            }
            reorderedDbImages.addAll(dbImages);
            if (downloadType != 3) {
                reorderedDbImages.add(mapDbImage);
            }
            dbImages = reorderedDbImages;
        }
        return dbImages;
    }

    /**
     * Statuses 0 and 1 count as queued or running.
     */
    static boolean isDownloading(int status) {
        return status == 0 || 1 == status;
    }

    /**
     * Statuses 3 and -1 mean the file still has to be fetched; every check in this class treats 2
     * as finished.
     */
    static boolean isDownloadNeeded(int status) {
        return 3 == status || -1 == status;
    }

    @Override
    protected void updateCurrentPhoto(MediaItem photo) {
        // Downloads restart only when the photo actually changes, while the refocus button is
        // refreshed on every call.
        if (mCurrentPhoto != photo) {
            handleOnePhoto(photo);
        }
        super.updateCurrentPhoto(photo);
        updateUbiDownloadVisibility(photo);
    }

    @Override
    public void onPause() {
        // Stops progress callbacks and hides the panel and the refocus button; mDownloadItems is
        // kept so that onResume can tell whether tracking was active.
        super.onPause();
        DownloadOwnerCloud.removeOnMoreDataLoadedListener(mOnMoreDataLoadedListener);
        hideProgressBar();
        if (mUbiDownload != null && mUbiDownload.getVisibility() == View.VISIBLE) {
            mUbiDownload.setVisibility(View.GONE);
        }
        getStrategy().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadOwnerCloud.addOnMoreDataLoadedListener(mOnMoreDataLoadedListener);
        // A main priority other than Integer.MAX_VALUE means downloads were tracked when the page
        // paused; handleOnePhoto resets the tracking and starts them again for the current photo.
        if (mDownloadItems.getMainPriority() != Integer.MAX_VALUE) {
            handleOnePhoto(mCurrentPhoto);
        }
        getStrategy().onResume();
        updateUbiDownloadVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpDownloadManager.cancel(10, true, true);
        CloudShareAlbumMediator.getInstance().removeListener(this);
        removeOnItemChangedListener(10);
        removeOnItemChangedListener(8);
        removeOnItemChangedListener(9);
        getStrategy().onDestory();
    }

    private void updateUbiDownloadVisibility() {
        updateUbiDownloadVisibility(mCurrentPhoto);
    }

    /**
     * Shows the button only when both the refocus state and the origin state are 1, so neither
     * part is loading and both can be offered.
     */
    private void updateUbiDownloadVisibility(MediaItem photo) {
        if (mUbiDownload != null) {
            int visibility = getUbiThumbnailDownloadState(photo) == 1 && getOriginDownloadState(photo) == 1 ? View.VISIBLE : View.GONE;
            mUbiDownload.setVisibility(visibility);
        }
    }

    /**
     * Decides whether the refocus download can be offered. While this page tracks priority 10,
     * more than one item means the sub-images are loading (2), and a single item, the plain
     * thumbnail, gives 1. With nothing tracked, the managers are asked about each sub-image: the
     * map file by origin status, the others by thumbnail status. Any loading one returns 2 at
     * once; otherwise the result is 1 if any one needs downloading. Any other tracked priority
     * gives 0, as does a photo without refocus allowed and ubifocus state 1.
     */
    private int getUbiThumbnailDownloadState(MediaItem photo) {
        // 0: invisible; 1: visible; 2: loading
        int result = 0;// 默认隐藏
        if (photo != null && photo instanceof CloudUbifocusInterface) {
            CloudUbifocusInterface cloudUbiPhoto = (CloudUbifocusInterface) photo;
            if (cloudUbiPhoto.isRefocusAllowed() && cloudUbiPhoto.getUbifocusState() == 1) {
                int priThumbnail = 10;
                if (mDownloadItems.getMainPriority() == priThumbnail) {
                    result = mDownloadItems.getSize() > 1 ? 2 : 1;
                } else if (mDownloadItems.getMainPriority() == Integer.MAX_VALUE) {
                    // An incomplete record skips the status scan and offers the download directly.
                    if (!cloudUbiPhoto.recordNotCompleted()) {
                        List<DBImage> subUbiImages = cloudUbiPhoto.getSubUbiImages();
                        // the map file is fetched as an origin image, the others as thumbnails
                        int priImage = 9;
                        UpDownloadManager thumbnailDownloader = UpDownloadManager.instance(priThumbnail);
                        UpDownloadManager imageDownloader = UpDownloadManager.instance(priImage);
                        boolean hasDownloadNeededItem = false;
                        for (DBImage dbImage : subUbiImages) {
                            int status;
                            if (LocalUbifocus.isMapFile(dbImage.getFileName())) {
                                status = imageDownloader.getOriginStatusAll(dbImage, priImage);
                            } else {
                                status = thumbnailDownloader.getThumbnailStatusAll(dbImage, priThumbnail);
                            }
                            Log.i("CloudPhotoPage", "name: " + dbImage.getFileName() + ", status: " + status);
                            if (isDownloading(status)) {
                                return 2;
                            } else if (!hasDownloadNeededItem) {
                                hasDownloadNeededItem = isDownloadNeeded(status);
                            }
                        }
                        result = hasDownloadNeededItem ? 1 : 0;
                    } else {
                        result = 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same scheme for the plain thumbnail. When priority 10 is tracked, exactly one item means the
     * thumbnail itself is loading (2), while several mean sub-images and give 0. With nothing
     * tracked, the priority-10 manager's status decides between 2, 1 and 0.
     */
    private int getThumbnailDownloadState(MediaItem photo) {
        // 0: invisible; 1: visible; 2: loading
        int result = 0;// 默认隐藏
        if (photo != null && photo instanceof CloudMediaItem) {
            int priThumbnail = 10;
            if (mDownloadItems.getMainPriority() == priThumbnail) {
                result = mDownloadItems.getSize() == 1 ? 2 : 0;
            } else if (mDownloadItems.getMainPriority() == Integer.MAX_VALUE) {
                int status = UpDownloadManager.instance(priThumbnail).getThumbnailStatusAll(((CloudMediaItem) photo).getDBCloud(), priThumbnail);
                if (isDownloading(status)) {
                    result = 2;
                } else {
                    result = isDownloadNeeded(status) ? 1 : 0;
                }
            }
        }
        return result;
    }

    /**
     * The priority, 8 for video and 9 otherwise, selects the manager and is compared with the
     * tracked priority; if it is tracked, the origin counts as loading. With nothing tracked, each
     * image (the sub-images for refocus photos) is checked: a non-map image that is loading
     * returns 2, and one needing download makes the result 1. Example: map at status 1 and another
     * image at status 3 gives 1. An incomplete refocus record gives 1 without any check.
     */
    private int getOriginDownloadState(MediaItem photo) {
        // 0: invisible; 1: visible; 2: loading
        int result = 0;// 默认隐藏
        if (photo != null && photo instanceof CloudMediaItem) {
            int priority = photo.isVideo() ? 8 : 9;
            if (mDownloadItems.getMainPriority() == priority) {
                result = 2;
            } else if (mDownloadItems.getMainPriority() == Integer.MAX_VALUE) {
                if (!(photo instanceof CloudUbifocusInterface)
                        || !((CloudUbifocusInterface) photo).recordNotCompleted()) {
                    DBImage mainDbImage = ((CloudMediaItem) photo).getDBCloud();
                    List<DBImage> dbImages;
                    if (photo instanceof CloudUbifocusInterface) {
                        dbImages = ((CloudUbifocusInterface) photo).getSubUbiImages();
                    } else {
                        dbImages = Lists.newArrayList(mainDbImage);
                    }
                    UpDownloadManager downloaderDownloadManager = UpDownloadManager.instance(priority);
                    boolean hasDownloadNeededItem = false;
                    for (DBImage dbImage : dbImages) {
                        int status = downloaderDownloadManager.getOriginStatusAll(dbImage, priority);
                        // a map file that is still downloading doesn't count as loading
                        if (!hasDownloadNeededItem && isDownloadNeeded(status)) {
                            hasDownloadNeededItem = true;
                        } else if (isDownloading(status) && !LocalUbifocus.isMapFile(dbImage.getFileName())) {
                            return 2;
                        }
                    }
                    result = hasDownloadNeededItem ? 1 : 0;
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }

    private void removeOnItemChangedListener(int downloadPri) {
        UpDownloadManager.instance(downloadPri).removeOnItemChangedListener(mOnItemChangedListener);
    }

    @Override
    public void onSwapStarted() {
        // Drops the main priority so the state helpers fall back to asking the managers, then
        // hides the panel.
        mDownloadItems.startDownload(Integer.MAX_VALUE);
        hideProgressBar();
    }

    /**
     * Chooses the panel title by priority. For 10, a single item (the plain thumbnail) hides the
     * percentage text and uses one title, while several items use another; 8 and every other
     * priority each have their own title. Status 1 overrides all of these. The cancel handler is
     * bound again on each call.
     */
    private void initDownloadProgressLayout(int downloadPri, int status) {
        int cancelButtonVisibility = View.VISIBLE;
        int progressInTextVisibility = View.VISIBLE;
        int titleId;
        if (10 == downloadPri) {
            if (mDownloadItems.getSize() == 1) {
                progressInTextVisibility = View.GONE;
                titleId = 2131362542;
            } else {
                titleId = 2131362722;
            }
        } else if (8 == downloadPri) {
            titleId = 2131362544;
        } else {
            titleId = 2131362545;
        }
        if (status == 1) {
            titleId = 2131362546;
        }
        mProgressLayout = (LinearLayout) findViewInPage(R.id.bottom_panel);
        View cancelButton = mProgressLayout.findViewById(R.id.cancel_btn);
        View progressInText = mProgressLayout.findViewById(R.id.progress_in_text);
        TextView title = (TextView) mProgressLayout.findViewById(R.id.message);
        cancelButton.setVisibility(cancelButtonVisibility);
        progressInText.setVisibility(progressInTextVisibility);
        title.setText(titleId);
        // Cancels each tracked item on the manager for its own priority, then recomputes the
        // refocus button.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgressBar();
                for (int i = 0; i < mDownloadItems.getSize(); i++) {
                    DownloadItems.DownloadItem item = mDownloadItems.getDownloadItem(i);
                    UpDownloadManager downloader = UpDownloadManager.instance(item.mPriority);
                    downloader.cancel(item.mDbImage, item.mPriority, true, true);
                }
                updateUbiDownloadVisibility();
            }
        });
    }

    private void hideProgressBar() {
        if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mProgressLayout set by initDownloadProgressLayout first, and each caller calls that
     * just before. The first tracked key is enough here because doUpdateProgress sums over all
     * items.
     */
    private void showProgressBar() {
        mProgressLayout.setVisibility(View.VISIBLE);
        if (mDownloadItems.getMainPriority() != Integer.MAX_VALUE) {
            doUpdateProgress(mDownloadItems.getDownloadItem(0).mKey);
        }
    }

    /**
     * Recomputes the combined progress of all tracked items whenever any tracked key changes.
     * Finished items count at their real size; the others use the manager's request sizes, falling
     * back to the stored size for priority 9 and 8 items that have no total yet. Items with no
     * request count as 0 bytes downloaded.
     */
    private void doUpdateProgress(String downloadingKey) {
        if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
            if (mDownloadItems.contains(downloadingKey)) {
                ProgressBar progressBar = (ProgressBar) findViewInPage(R.id.progress);
                long totalSizeAll = 0, downloadedSizeAll = 0;
                int progress = 0;
                for (int i = 0; i < mDownloadItems.getSize(); i++) {
                    DownloadItems.DownloadItem downloadItem = mDownloadItems.getDownloadItem(i);
                    Log.i("CloudPhotoPage", "doUpdateProgress: status: " + downloadItem.mStatus);
                    long totalSize = 0, downloadedSize = 0;
                    long realSize = getImageRealSize(downloadItem.mDbImage);
                    if (downloadItem.mStatus == 2) {
                        totalSize = downloadedSize = realSize;
                    } else {
                        RequestCloudItem requestItem = UpDownloadManager.find(downloadItem.mPriority, downloadItem.mKey);
                        if (requestItem != null) {
                            totalSize = requestItem.mTotalSize;
                        }
                        if (totalSize <= 0 && (downloadItem.mPriority == 9 || downloadItem.mPriority == 8)) {
                            // 没有 totalSize 的原始图和视频，使用数据库DBImage中的size。
                            totalSize = realSize;
                        }
                        if (requestItem == null) {
                            downloadedSize = 0;
                        } else {
                            downloadedSize = requestItem.mDownloadedSize;
                        }
                    }
                    totalSizeAll += totalSize;
                    downloadedSizeAll += downloadedSize;
                    if (!showProgressBySize()) {
                        // Each item's share is divided by the item count before summing, with
                        // integer truncation: with max 100 and three items at 50%, each adds 50 /
                        // 3 = 16, giving 48.
                        progress += ((totalSize <= 0) ? 0 : (int) ((downloadedSize + 0.0) / totalSize * progressBar.getMax())) / mDownloadItems.getSize();
                    }
                    Log.i("CloudPhotoPage", "doUpdateProgress: totalSize: " + totalSize + ", downloadedSize: " + downloadedSize);
                }
                if (showProgressBySize()) {
                    // Multiplying by the max before dividing keeps long precision: 3 MB of 12 MB
                    // with max 100 gives 100 * 3 / 12 = 25. A zero total gives 0 instead of
                    // dividing by zero.
                    progress = (int) ((totalSizeAll > 0) ? (progressBar.getMax() * downloadedSizeAll / totalSizeAll) : 0L);
                }
                Log.i("CloudPhotoPage", "doUpdateProgress: totalSizeAll: " + totalSizeAll + ", downloadedSizeAll: " + downloadedSizeAll);
                Context context = GalleryAppImpl.sGetAndroidContext();
                String progressInText;
                if (showProgressBySize()) {
                    progressInText = String.format("%s / %s", ApplicationHelper.getUtilsProvider().formatFileSize(context, downloadedSizeAll),
                            ApplicationHelper.getUtilsProvider().formatFileSize(context, totalSizeAll));
                } else {
                    progressInText = String.format("%d%%", progress);
                }
                progressBar.setProgress(progress);
                ((TextView) mProgressLayout.findViewById(R.id.progress_in_text)).setText(progressInText);
            }
        }
    }

    /**
     * Byte counts are shown for a single item or for an origin image download (priority 9);
     * multi-item thumbnail and video downloads show a percentage.
     */
    private boolean showProgressBySize() {
        return (mDownloadItems.getSize() == 1 || mDownloadItems.getMainPriority() == 9);
    }

    @Override
    public void onExit(String albumId) {
        // Closes this page when the exited shared album is the one it shows; the finish is posted
        // to the handler so that it runs on the handler's thread rather than inside the mediator's
        // callback.
        if (!TextUtils.isEmpty(albumId) && mMediaSet instanceof CloudSharerMediaSet) {
            CloudSharerMediaSet sharerMediaSet = (CloudSharerMediaSet) mMediaSet;
            if (sharerMediaSet.getAlbumId().equals(albumId)) {
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        mActivity.getStateManager().finishState(CloudPhotoPage.this);
                    }});
            }
        }
    }

    @Override
    protected void handleFileNotExists(MediaItem currentItem) {
        // For cloud videos while video sync is on: unsynced ones get a toast, and synced ones
        // whose origin state is 1 get a confirm dialog that starts the origin download (type 3).
        // Other items use the base handling.
        if (currentItem instanceof CloudVideoBase && CloudUtils.SUPPORT_VIDEO_SYNC) {
            if (!isCurrentPhotoSynced()) {
                UIHelper.toast(2131362550);
            } else {
                int stateOrigin = getOriginDownloadState(mCurrentPhoto);
                if (stateOrigin == 1) {
                    Context context = (Context) mActivity;
                    String title = context.getText(2131362547).toString();
                    String message = context.getString(2131362548, ApplicationHelper.getUtilsProvider().formatFileSize(context, currentItem.getSize()));
                    String positiveButtonText = context.getText(2131362700).toString();
                    AppHelper.showConfirmAlert(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download((CloudMediaItem) mCurrentPhoto, 3);
                        }
                    }, title, message, positiveButtonText);
                }
            }
        } else {
            super.handleFileNotExists(currentItem);
        }
    }

    @Override
    protected void configActions() {
        super.configActions();
        if (CloudUtils.SUPPORT_VIDEO_SYNC) {
            showDownloadItemIfNeccessary();
        }
    }

    private void showDownloadItemIfNeccessary() {
        // Shows the download menu item, titled with the file size, only while the origin state is
        // 1; the CloudMediaItem cast is reached only then, because that state requires a
        // CloudMediaItem.
        MenuItem item = mActivity.getMenuBar().findItem(R.id.action_download);
        if (null != item) {
            boolean supportDownloadOrigin = false;
            int stateOrigin = getOriginDownloadState(mCurrentPhoto);
            if (stateOrigin == 1) {
                String itemTitle = getActivity().getString(2131362549,
                        ApplicationHelper.getUtilsProvider().formatFileSize(getActivity(), ((CloudMediaItem)mCurrentPhoto).getDBCloud().getSize()));
                item.setTitle(itemTitle);
                supportDownloadOrigin = true;
            }
            item.setVisible(supportDownloadOrigin);
        }
    }

    /**
     * For a refocus image, subtracts from its stored size the sizes of the photo's other
     * sub-images whose local flag is 0, clamping a negative result to 0. Example: a 10 MB target
     * with siblings of 3 MB (flag 0) and 2 MB (another flag) gives 7 MB.
     */
    private long getImageRealSize(DBImage targetImage) {
        long realSize;
        if (targetImage.isUbiFocus() && mCurrentPhoto instanceof CloudUbifocusInterface) {
            List<DBImage> dbImages = ((CloudUbifocusInterface) mCurrentPhoto).getSubUbiImages();
            realSize = targetImage.getSize();
            for (DBImage dbImage : dbImages) {
                if (dbImage != targetImage && dbImage.getLocalFlag() == 0) {
                    realSize -= dbImage.getSize();
                }
            }
            if (realSize < 0 ) {
                Log.e("CloudPhotoPage", "realSize shouldnot be minus!! realSize: " + realSize);
                realSize = 0;
            }
        } else {
            realSize = targetImage.getSize();
        }
        return realSize;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        // Starts the origin download and hides the menu item; the event is passed to the base
        // class either way.
        if (item.getItemId() == R.id.action_download) {
            if (mCurrentPhoto != null) {
                if (isCurrentPhotoSynced()) {
                    download((CloudMediaItem) mCurrentPhoto, 3);
                    mActivity.getMenuBar().findItem(R.id.action_download).setVisible(false);
                } else {
                    UIHelper.toast(2131362551);
                }
            }
        }
        return super.onItemSelected(item);
    }

    /**
     * Refocus photos need all of their sub-images synced, and other cloud items need local flag 0;
     * non-cloud items count as synced.
     */
    private boolean isCurrentPhotoSynced() {
        if (mCurrentPhoto instanceof CloudMediaItem) {
            return mCurrentPhoto instanceof CloudUbifocusInterface ?
                    ((CloudUbifocusInterface) mCurrentPhoto).isAllSynced() :
                    ((CloudMediaItem) mCurrentPhoto).getLocalFlag() == 0;
        } else {
            return true;
        }
    }
}
