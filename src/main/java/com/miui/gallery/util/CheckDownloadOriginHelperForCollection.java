/*
 * Finds which of a set of media rows still need their files fetched and drives that download with
 * user prompts. start() runs CheckOriginTask on the thread pool. The task queries the rows and
 * keeps those whose local path fails the FileOperation check. onPostExecute passes them to
 * doDownloadOrigin, which first asks for consent on a metered network. startDownloadOrigin then
 * shows a DownloadFragment and offers a retry dialog for failed items. A run reports to the
 * listener with onStartDownload and then ends in onComplete or onCanceled.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.miui.gallery.R;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.ui.DownloadFragment;
import com.miui.gallery.ui.NetworkConsider;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

public class CheckDownloadOriginHelperForCollection {

    /**
     * Used for the network prompt and the retry dialog strings; start() passes the same context to
     * the task.
     */
    private final Context mContext;
    private final FragmentManager mFragmentManger;
    /**
     * Ids of the media to check. They are joined into the SQL IN clause and scanned for
     * other-share ids.
     */
    private final long[] mMediaIds;

    /**
     * Read and null-checked each time a callback fires, so it may be set any time before then, or
     * never.
     */
    private CheckDownloadOriginListener mListener;

    /**
     * onStartDownload fires only when at least one item needs fetching; a run with nothing to
     * fetch goes straight to onComplete.
     */
    public interface CheckDownloadOriginListener {
        void onStartDownload();

        void onComplete();

        void onCanceled();
    }

    public CheckDownloadOriginHelperForCollection(Context context, FragmentManager manager, long[] mediaIds) {
        mContext = context;
        mFragmentManger = manager;
        mMediaIds = mediaIds;
    }

    /**
     * Returns at once; the outcome arrives later through the listener, after the background query
     * finishes.
     */
    public void start() {
        DefaultLogger.d("CheckDownloadOriginHelperForCollection", "doCheckOrigin");
        new CheckOriginTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(CheckDownloadOriginListener listener) {
        mListener = listener;
    }

    /**
     * On a metered network the first call stops and asks NetworkConsider. If the user allows, it
     * calls itself again with allowMobileNet true, which skips the check; otherwise the run ends
     * with onCanceled. On an unmetered network the check never applies.
     */
    private void doDownloadOrigin(final List<CheckDownloadOriginHelperForCollection.MediaItem> items, boolean allowMobileNet) {
        DefaultLogger.d("CheckDownloadOriginHelperForCollection", "doDownloadOrigin %s", items == null ? 0 : items.size());
        if(BaseNetworkUtils.isActiveNetworkMetered() && !allowMobileNet) {
            NetworkConsider.consider(mContext, false, (allow, condition) -> {
                if(allow) {
                    doDownloadOrigin(items, true);
                } else if(mListener != null) {
                    mListener.onCanceled();
                }
            });
        } else if(items != null) {
            ArrayList<BulkDownloadHelper.BulkDownloadItem> downloadItems = new ArrayList<>();
            for (CheckDownloadOriginHelperForCollection.MediaItem item : items) {
                // Videos are requested as ORIGIN_FORCE and other items as THUMBNAIL. Each is keyed
                // by the cloud download URI of its row id and carries its recorded size.
                downloadItems.add(new BulkDownloadHelper.BulkDownloadItem(CloudUriAdapter.getDownloadUri(item.mId), item.mIsVideo ? DownloadType.ORIGIN_FORCE : DownloadType.THUMBNAIL, item.mSize));
            }
            startDownloadOrigin(downloadItems);
        }
    }

    /**
     * Also the retry entry point: a failed batch comes back here with only its failed items. A run
     * keeps looping through the retry dialog until every item succeeds or the user presses cancel.
     */
    private void startDownloadOrigin(final ArrayList<BulkDownloadHelper.BulkDownloadItem> items) {
        DefaultLogger.d("CheckDownloadOriginHelperForCollection", "startDownloadOrigin %s", items == null ? 0 : items.size());
        DownloadFragment.OnDownloadListener listener = new DownloadFragment.OnDownloadListener() {
            @Override
            public void onDownloadComplete(final List<BulkDownloadHelper.BulkDownloadItem> successItems, final List<BulkDownloadHelper.BulkDownloadItem> failedItems) {
                DefaultLogger.d("CheckDownloadOriginHelperForCollection", "onDownloadComplete fails: %s", failedItems == null ? 0 : failedItems.size());
                if(failedItems != null && !failedItems.isEmpty()) {
                    // The failed items are copied into a new list, so the retry does not depend on
                    // the list the fragment handed over.
                    final ArrayList<BulkDownloadHelper.BulkDownloadItem> copyItems = new ArrayList<>(failedItems);
                    DialogUtil.showInfoDialog(mContext, false, mContext.getString(R.string.download_retry_message)
                            , mContext.getString(R.string.download_retry_title), R.string.download_retry_text, R.string.cancel
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownloadOrigin(copyItems);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mListener != null) {
                                mListener.onCanceled();
                            }
                        }
                    });
                } else if(mListener != null){
                    mListener.onComplete();
                }
            }

            @Override
            public void onCanceled() {
                DefaultLogger.d("CheckDownloadOriginHelperForCollection", "download canceled");
                if(mListener != null) {
                    mListener.onCanceled();
                }
            }
        };

        // Any DownloadFragment already under this tag is removed with commitNow before the new one
        // is shown. The removal completes synchronously, so the tag maps to a single download
        // fragment.
        DownloadFragment fragment = (DownloadFragment) mFragmentManger.findFragmentByTag("DownloadFragment");
        if(fragment != null) {
            mFragmentManger.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }

        fragment = DownloadFragment.newInstance(items);
        fragment.setOnDownloadListener(listener);
        fragment.showAllowingStateLoss(mFragmentManger, "DownloadFragment");
    }

    private static class MediaItem {
        long mId;
        long mSize;
        long mServerTag;
        String mServerId;
        String mServerStatus;
        String mPath;
        String mThumbnailPath;
        boolean mIsVideo;
    }

    /**
     * Runs the query and the file checks off the main thread, and reports back on the main thread
     * in onPostExecute.
     */
    private class CheckOriginTask extends AsyncTask<Void, Void, List<CheckDownloadOriginHelperForCollection.MediaItem>> {
        /**
         * Column order matters: handle reads the cursor by index 0 to 7 in exactly this order.
         * Adding or moving a column means updating those indices.
         */
        private final String[] PROJECTION = new String[] {
                "_id", "size", "localFile",
                "serverTag", "serverId", "serverStatus",
                "thumbnailFile", "mimeType"
        };
        private Context mContext;
        public CheckOriginTask(Context context) {
            mContext = context;
        }

        @Override
        protected List<CheckDownloadOriginHelperForCollection.MediaItem> doInBackground(Void... voids) {
            List<CheckDownloadOriginHelperForCollection.MediaItem> downloadImages = null;
            List<CheckDownloadOriginHelperForCollection.MediaItem> items = queryMediaItemByIds();
            // A null or empty query result ends the task early with null, which onPostExecute
            // treats as nothing to download.
            if(!BaseMiscUtil.isValid(items)) {
                return null;
            }
            // One FileOperation serves the whole loop and is closed by try-with-resources after
            // it.
            try(FileOperation operation = FileOperation.begin("CheckDownloadOriginHelperForCollection", "CheckOriginTask")) {
                for(CheckDownloadOriginHelperForCollection.MediaItem item : items) {
                    // Videos are checked only by their main path. Images fall back to the
                    // thumbnail path when the main path is empty, so an image whose thumbnail path
                    // passes the check is skipped.
                    String path = item.mIsVideo ? item.mPath : StringUtils.isEmpty(item.mPath) ? item.mThumbnailPath : item.mPath;
                    // Items whose path passes the check are skipped and the rest are collected.
                    // The list stays null when none remain.
                    if(operation.checkAction(path).run()) {
                        continue;
                    }
                    if(downloadImages == null) {
                        downloadImages = new ArrayList<>();
                    }
                    downloadImages.add(item);
                }
            }
            return downloadImages;
        }

        @Override
        protected void onPostExecute(List<CheckDownloadOriginHelperForCollection.MediaItem> result) {
            if(BaseMiscUtil.isValid(result)) {
                if (mListener != null) {
                    mListener.onStartDownload();
                }
                doDownloadOrigin(result, false);
            } else {
                DefaultLogger.d("CheckDownloadOriginHelperForCollection", "no item to download");
                if(mListener != null) {
                    mListener.onComplete();
                }
            }
        }

        /**
         * Builds the IN clause from the raw ids: ids {5, 9} give "_id IN (5,9) AND localFlag=0",
         * so only rows with localFlag 0 come back. If ShareMediaManager reports any id as an
         * other-share media id, the query uses URI_ALL instead of the plain media URI.
         */
        private List<CheckDownloadOriginHelperForCollection.MediaItem> queryMediaItemByIds() {
            String params = TextUtils.join(",", MiscUtil.arrayToList(mMediaIds));
            String selection = "_id IN (" + params + ") AND localFlag=0";
            boolean hasOtherShared = false;
            for(long id : mMediaIds) {
                if(ShareMediaManager.isOtherShareMediaId(id)) {
                    hasOtherShared = true;
                    break;
                }
            }
            Uri uri = hasOtherShared ? GalleryContract.Media.URI_ALL : GalleryContract.Media.URI;
            return SafeDBUtil.safeQuery(mContext, uri, PROJECTION, selection, null, null, new SafeDBUtil.QueryHandler<List<CheckDownloadOriginHelperForCollection.MediaItem>>() {
                @Override
                public List<CheckDownloadOriginHelperForCollection.MediaItem> handle(Cursor cursor) {
                    List<CheckDownloadOriginHelperForCollection.MediaItem> result = null;
                    // Returns null rather than an empty list when the cursor has no rows.
                    if(cursor != null && cursor.moveToFirst()) {
                        do{
                            if(result == null) {
                                result = new ArrayList<>();
                            }
                            CheckDownloadOriginHelperForCollection.MediaItem item = new CheckDownloadOriginHelperForCollection.MediaItem();
                            item.mId = cursor.getLong(0);
                            item.mSize = cursor.getLong(1);
                            item.mPath = cursor.getString(2);
                            item.mServerTag = cursor.getLong(3);
                            item.mServerId = cursor.getString(4);
                            item.mServerStatus = cursor.getString(5);
                            item.mThumbnailPath = cursor.getString(6);
                            // The video flag comes from the mimeType column. It later decides both
                            // the path rule and the download type.
                            item.mIsVideo = BaseFileMimeUtil.isVideoFromMimeType(cursor.getString(7));
                            result.add(item);
                        } while(cursor.moveToNext());
                    }
                    return result;
                }
            });
        }

    }
}
