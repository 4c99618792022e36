/*
 * Handles gallery menu actions that add, move or delete media for cloud albums, working through a
 * callback that supplies the selection and the host activity and carries out the batch add.
 * startAddOrMoveToCloud opens the folder chooser, and the chosen folder reaches the add-to-cloud
 * listener. That listener screens each selected path and passes the accepted ones to the callback
 * along with a progress watcher. The static doMoveToCloud and doAddToCloud each handle one item:
 * they expand merged items into every underlying path, handle cloud copies before local files, and
 * upload each local file through doAddToCloudFromLocal. Delete requests also expand merged items,
 * after startDelete shows a confirmation.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.cloud.AddToCloudProgressListener;
import com.miui.gallery.cloud.CloudMediaItem;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.cloud.CopyImageToOwnerAlbum;
import com.miui.gallery.cloud.CreateGroupItem;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.cloud.MoveItemBase;
import com.miui.gallery.cloud.SpaceFullHandler;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.ConfirmDeleteMessage;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.LocalMediaItem;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.MergeItemLoader;
import com.miui.gallery.data.MergeMediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.data.StorageMediaItem;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import miui.os.ExtraFileUtils;

import org.json.JSONException;

public class SpecialMenuAction {
    public interface SpecialMenuActionCallbackInterface {
        public ArrayList<Path> getSelectedPathList();

        public Activity getActivity();

        public void doAddToCloud(CloudFolderHandler.CloudFolderItem ownerAlbum,
                ArrayList<Path> pathList, MediaOperation.ProgressListener progressListener, boolean isMove);
    }

    /**
     * Supplies the selected paths and the host activity, and performs the batch add for the
     * listener below.
     */
    final SpecialMenuActionCallbackInterface mCallback;

    public SpecialMenuAction(SpecialMenuActionCallbackInterface callback) {
        mCallback = callback;
    }

    /**
     * Screens each selected path before the add. A missing object gives code 6, a media set gives
     * code 5, and a full owner space gives code 2; otherwise CloudUtils.canUpload decides. Only
     * code 0 is accepted; each failure is counted, and its code is gathered in a set so duplicates
     * collapse.
     */
    private CloudFolderHandler.CloudFolderListener mAddToCloudListener = new CloudFolderHandler.CloudFolderListener() {
        @Override
        public void onGetFolderItem(CloudFolderHandler.CloudFolderItem ownerAlbum, boolean isMove) {
            
            final ArrayList<Path> selectedPathList = mCallback.getSelectedPathList();

            DataManager dataManager = ((GalleryActivity) mCallback.getActivity()).getDataManager();
            ArrayList<Path> preparePathList = new ArrayList<Path>();
            int prepareFailCount = 0;
            HashSet<Integer> prepareFailResults = new HashSet<Integer>();
            for (Path path : selectedPathList) {
                final MediaObject mediaObject = dataManager.getMediaObject(path);
                int oneItemResult;
                if (mediaObject == null) {
                    oneItemResult = 6;
                } else if (mediaObject instanceof MediaSet) {
                    Log.e("SpecialMenuAction", "media set is not supported to add to cloud");
                    oneItemResult = 5;
                } else {
                    if (SpaceFullHandler.isOwnerSpaceFull()) {
                        oneItemResult = 2;
                    } else {
                        oneItemResult = CloudUtils.canUpload(((MediaItem) mediaObject).getFilePath());
                    }
                }
                if (oneItemResult == 0) {
                    preparePathList.add(path);
                } else {
                    prepareFailResults.add(oneItemResult);
                    prepareFailCount++;
                }
            }

            // Only one failure code is passed on: the first one the HashSet yields, whose
            // iteration order is unspecified. For example, three paths where two fail with code 2
            // and one passes give a fail count of 2, one distinct code, and a prepareResult of 2.
            Iterator<Integer> prepareResultIterator = prepareFailResults.iterator();
            int prepareResult = 0;
            if (prepareResultIterator.hasNext()) {
                prepareResult = prepareResultIterator.next();
            }
            AddToCloudProgressListener watcher = new AddToCloudProgressListener(prepareFailCount,
                    prepareFailResults.size(),
                    prepareResult,
                    (GalleryActivity) mCallback.getActivity(), ownerAlbum, "v5_execute_添加到_成功");

            // With nothing accepted, the watcher is completed at once with zero counts instead of
            // starting an add.
            if (preparePathList.size() <= 0) {
                if (watcher != null) {
                    watcher.onProgressComplete(0, 0, 0);
                }
            } else {
                
                // For a non-share album, a local group is created from the album name and its id
                // is stored on ownerAlbum. The add and doAddToCloudFromLocal then look up and save
                // into that group.
                if (!ownerAlbum.isShareAlbum) {
                    ownerAlbum.localGroupId = CreateGroupItem.localCreateGroup(
                            mCallback.getActivity(),
                            ownerAlbum.name);
                }

                mCallback.doAddToCloud(ownerAlbum, preparePathList, watcher, isMove);
            }
        }
    };

    public CloudFolderHandler.CloudFolderListener getAddToCloudListener() {
        return mAddToCloudListener;
    }

    /**
     * Returns every path behind one item. For a MergeMediaSet parent it asks MergeItemLoader for
     * all merged items and returns null if that gives null; otherwise it returns a one-element
     * list holding the item's own path. Callers turn a null list into result code 6.
     */
    private static ArrayList<Path> getAllPathList(MediaSet parentSet, MediaItem mediaItem) {
        ArrayList<Path> result = Lists.newArrayList();
        if (parentSet != null && parentSet instanceof MergeMediaSet) {
            ArrayList<MediaItem> allMediaItems = MergeItemLoader.getInstance().getAllMediaItems(
                    mediaItem);
            if (allMediaItems == null) {
                result = null;
            } else {
                for (MediaItem item : allMediaItems) {
                    result.add(item.getPath());
                }
            }
        } else {
            result.add(mediaItem.getPath());
        }
        return result;
    }

    /**
     * Moves one item, and every item merged with it, into ownerAlbum. Cloud items are moved first
     * with MoveItemBase.localMoveImage, and local items are uploaded through doAddToCloudFromLocal
     * only while shouldConinue accepts the result. The originals are deleted only when the final
     * result is 0. The result starts at 7, so a list with neither cloud nor local items returns 7.
     */
    public static int doMoveToCloud(MediaSet parentSet, MediaItem mediaItem,
            CloudFolderHandler.CloudFolderItem ownerAlbum) {
        int result = 7;

        ArrayList<Path> allPathList = getAllPathList(parentSet, mediaItem);
        if (mediaItem == null || allPathList == null) {
            return 6;
        }

        DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();

        MediaItem keepedItem = null;
        MediaItem item = null;
        for (Path path : allPathList) {
            item = (MediaItem) dataManager.getMediaObject(path);
            if (item == null) {
                continue;
            }

            if (item instanceof CloudMediaItem) {
                // A JSONException is only printed, which leaves result at its previous value.
                try {
                    result = MoveItemBase.localMoveImage((CloudMediaItem) item, ownerAlbum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The cloud item whose move stopped the loop is kept in keepedItem and excluded
                // from the delete step.
                if (!MediaOperation.ExecuteResult.shouldConinue(result)) {
                    keepedItem = item;
                    break;
                }

            }
        }

        if (MediaOperation.ExecuteResult.shouldConinue(result)) {
            for (Path path : allPathList) {
                
                item = (MediaItem) dataManager.getMediaObject(path);
                if (item instanceof LocalMediaItem) {
                    String filePath = item.getFilePathForUploadToCloud();
                    result = doAddToCloudFromLocal(ownerAlbum, filePath, item.isImage(), null);
                    if (!MediaOperation.ExecuteResult.shouldConinue(result)) {
                        break;
                    }
                }
            }
        }

        // Every path is fetched again and deleted, except keepedItem.
        if (result == 0) {
            for (Path path : allPathList) {
                item = (MediaItem) dataManager.getMediaObject(path);
                if (item != keepedItem) {
                    item.delete();
                }
            }
        }

        return result;
    }

    /**
     * Copies one item, and every item merged with it, into ownerAlbum without deleting anything.
     * Cloud items go through CopyImageToOwnerAlbum.localCopyImage, then local and storage items
     * through doAddToCloudFromLocal. It returns the first result that shouldConinue rejects,
     * otherwise the last result, or 7 when no item was handled.
     */
    public static int doAddToCloud(MediaSet parentSet, MediaItem mediaItem,
            CloudFolderHandler.CloudFolderItem ownerAlbum) {
        int result = 7;

        ArrayList<Path> allPathList = getAllPathList(parentSet, mediaItem);
        if (mediaItem == null || allPathList == null) {
            return 6;
        }
        Context androidContext = GalleryAppImpl.sGetAndroidContext();
        DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();

        MediaItem item = null;
        for (Path path : allPathList) {
            item = (MediaItem) dataManager.getMediaObject(path);
            if (item == null) {
                continue;
            }
            if (item instanceof CloudMediaItem) {
                try {
                    CloudMediaItem cloudMediaItem = (CloudMediaItem) item;
                    result = CopyImageToOwnerAlbum.localCopyImage(androidContext, cloudMediaItem,
                            ownerAlbum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!MediaOperation.ExecuteResult.shouldConinue(result)) {
                    return result;
                }
            }
        }

        for (Path path : allPathList) {
            item = (MediaItem) dataManager.getMediaObject(path);

            if ((item instanceof LocalMediaItem) || (item instanceof StorageMediaItem)) {
                String filePath = item.getFilePathForUploadToCloud();
                result = doAddToCloudFromLocal(ownerAlbum, filePath, item.isImage(), null);
                if (!MediaOperation.ExecuteResult.shouldConinue(result)) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Uploads one local file into ownerAlbum's local group, so localGroupId must already be set. A
     * record with the same file name in that group makes it return 1, unless the record carries
     * local flag 7. The file is copied to the wait-upload folder first, and an empty copy path
     * returns 3. A new entry is saved with type 1 for images and 2 otherwise; sha1 is used only
     * for the flag-7 conversion.
     */
    public static int doAddToCloudFromLocal(final CloudFolderHandler.CloudFolderItem ownerAlbum, String filePath,
            boolean isImage, String sha1) {
        boolean autoCreate = false;
        Context androidContext = GalleryAppImpl.sGetAndroidContext();
        DBImage dbcloud = CloudUtils.getItemByFileNameInAGroup(androidContext,
                ExtraFileUtils.getFileName(filePath), ownerAlbum.localGroupId, ownerAlbum.isShareAlbum);
        if( dbcloud != null ) {
            // local flag 7 marks an automatically created item
            autoCreate = dbcloud.getLocalFlag() == 7;
            if( ! autoCreate ) {
                return 1;
            }
        }
        String waitUploadFile = CloudUtils.copyImageToWaitUploadFolder(androidContext, filePath);
        if (TextUtils.isEmpty(waitUploadFile)) {
            return 3;
        }

        int result = 0;
        // For a flag-7 entry, the result is 0 when conversion succeeds; on failure the copied
        // file is deleted and the result is 7.
        if( autoCreate ) {
            boolean changeSucc = CloudUtils.changeAutoCreateToManual(filePath, 
                waitUploadFile, ownerAlbum.localGroupId, sha1);
            if( ! changeSucc ) {
                new File(waitUploadFile).delete();
                result = 7;
            }
        } else {
            result = CloudUtils.saveToCloudUniquelyWithoutCheckDump(androidContext,
                    waitUploadFile, 0L, isImage ? 1 : 2, ownerAlbum.localGroupId,
                    8, null,
                    ownerAlbum.isShareAlbum, true);
        }

        return result;
    }

    /**
     * Deletes the object at path. For a MediaItem with a parentSet, every path from getAllPathList
     * is deleted, and a null list deletes nothing. Any other object, or a null parentSet, deletes
     * just path.
     */
    public void doDelete(MediaSet parentSet, Path path) {
        DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();
        MediaObject mediaObject = dataManager.getMediaObject(path);
        if (mediaObject instanceof MediaItem && parentSet != null) {
            MediaItem mediaItem = (MediaItem)mediaObject;
            ArrayList<Path> allPathList = getAllPathList(parentSet, mediaItem);
            if (allPathList != null ) {
                for (int i = 0; i < allPathList.size(); i++) {
                    dataManager.delete(allPathList.get(i), mCallback.getActivity());
                }
            }
        } else {
            dataManager.delete(path, mCallback.getActivity());
        }

    }

    /**
     * Same expansion as the other doDelete, passing jc through to each DataManager.delete call.
     */
    public void doDelete(ThreadPool.JobContext jc, MediaSet parentSet, Path path) {
        DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();
        MediaObject mediaObject = dataManager.getMediaObject(path);
        if (mediaObject instanceof MediaItem && parentSet != null) {
            MediaItem mediaItem = (MediaItem) mediaObject;
            ArrayList<Path> allPathList = getAllPathList(parentSet, mediaItem);
            if (allPathList != null) {
                for (int i = 0; i < allPathList.size(); i++) {
                    dataManager.delete(jc, allPathList.get(i), mCallback.getActivity());
                }
            }
        } else {
            dataManager.delete(jc, path, mCallback.getActivity());
        }
    }

    /**
     * Returns false and asks the user to turn on gallery sync when the cloud is not syncable.
     * Otherwise it shows the folder chooser, which reports the choice to addOrMoveListener, and
     * returns true. The activity must be a GalleryActivity for the cast.
     */
    public static boolean startAddOrMoveToCloud(Activity activity,
            CloudFolderHandler.CloudFolderListener addOrMoveListener,
            ArrayList<String> selectedCloudFolderNames, String title, boolean canMove) {

        
        if (!GalleryCloudUtils.isGalleryCloudSyncable(activity)) {
            
            final Activity act = activity;
            AppHelper.confirmOpenSync(act);
            return false;
        }

        CloudFolderHandler handler = new CloudFolderHandler((GalleryActivity) activity,
                addOrMoveListener);
        handler.showChooserDialog(selectedCloudFolderNames, title, canMove);
        return true;
    }

    /**
     * Single-item form, which passes a count of 1.
     */
    public void startDelete(final MediaSet parentSet, Activity activity, 
                                        boolean onlySelectOnePicture, DialogInterface.OnClickListener deleteListener) {
        startDelete(parentSet, activity, 1, onlySelectOnePicture, deleteListener);
    }

    /**
     * Shows the delete confirmation, with its text built by ConfirmDeleteMessage from count and
     * parentSet, then tries the one-time notice below.
     */
    public void startDelete(final MediaSet parentSet, Activity activity, int count, 
                                        boolean onlySelectOnePicture, DialogInterface.OnClickListener deleteListener) {
        ConfirmDeleteMessage msg = new ConfirmDeleteMessage(mCallback);
        CharSequence message = msg.getMessage(parentSet, activity, count, onlySelectOnePicture);
        AppHelper.confirmDelete(activity, deleteListener, message);
        new ShowAlertFirstDelete(activity, parentSet).run();
    }
    
    /**
     * One-time notice shown when deleting from a MergeMediaSet while cloud sync is available.
     * runOnce returns true only when it showed the dialog, and getPrefKey supplies the preference
     * key for the base class.
     */
    class ShowAlertFirstDelete extends GalleryUtils.RunOnceWithPreference { 
        Activity mActivity;
        MediaSet mMediaSet;
        
        ShowAlertFirstDelete(Activity activity, MediaSet mediaSet) {
            mActivity = activity;
            mMediaSet = mediaSet;
        }

        @Override
        protected boolean runOnce() {
            if (GalleryCloudUtils.isGalleryCloudSyncable(mActivity) && mMediaSet instanceof MergeMediaSet) {
                new AlertDialog.Builder(mActivity)
                        .setCancelable(true)
                        .setTitle(R.string.delete_cloud_album)
                        .setMessage(R.string.delelte_cloud_album_message)
                        .setPositiveButton(R.string.ok,
                        null)
                        .create().show();
                 return true;
            }
            return false;
        }

		@Override
		protected String getPrefKey() {
			return "shown_alert_first_delete"; 
		}
    }
}
