/*
 * Shows the media of one album that still have a local original or thumbnail on disk, and lets the
 * user pick items and delete those local files. A CursorLoader queries the album's media. Each
 * result is copied into a MatrixCursor and then filtered on a background task down to rows whose
 * files really exist, and the adapter shows what remains. The multi-select action mode opens on
 * its own; its delete item leads to a confirmation dialog and then a background task that removes
 * the thumbnail and original of each checked id and reports the freed bytes. Ending the action
 * mode through finishActionModeIfNecessary sets RESULT_OK on the activity only if a deletion has
 * completed.
 */
package com.miui.gallery.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.miui.gallery.Config;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.adapter.AlbumDetailSimpleAdapter;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.FormatUtil;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.MediaFileUtils;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.widget.EditableListViewWrapper;

import java.io.File;

public class AlbumDetailClearLocalFileFragment extends BaseMediaFragment {
    public static final String TAG = "AlbumDetailClearLocalFileFragment";
    /**
     * Padded with spaces so it can be appended straight to a column name, giving
     * "alias_create_time DESC " in getOrderBy.
     */
    protected static final String ORDER_DESC = " DESC ";
    protected static final int ALBUM_DETAIL_PHOTOS_LOADER = 1;
    protected EditableListViewWrapper mAlbumDetailGridViewWrapper;
    protected View mEmptyView;
    protected View mDirectionView;
    /**
     * Stays -1 if the launching intent has no "album_id" extra, and getSelectionArgs then binds
     * "-1".
     */
    protected long mAlbumId = -1;
    protected String mAlbumName;
    protected boolean mIsOtherShareAlbum;
    private GridView mAlbumDetailGridView;
    protected LoaderManager.LoaderCallbacks mAlbumDetailLoaderCallback;
    private AlbumDetailSimpleAdapter mAlbumDetailTimelineAdapter;
    private ActionMode mMode;
    /**
     * Set by the deletion callback in doDelete and read only by finishActionModeIfNecessary to
     * decide whether the activity returns RESULT_OK.
     */
    private boolean mHasDeleteSomeOnes;
    /**
     * Keeps the delete item enabled only while at least one item is checked, and treats
     * android.R.id.button1 as a request to leave the screen.
     */
    private EditableListViewWrapper.MultiChoiceModeListener mChoiceModeListener = new EditableListViewWrapper.MultiChoiceModeListener() {
        private MenuItem mDeleteLocalThumbnail;

        public void onAllItemsCheckedStateChanged(ActionMode mode, boolean checked) {
            updateMenuState();
        }

        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            updateMenuState();
        }

        // The mode is stored so finishActionModeIfNecessary can end it later, and the delete item
        // is cached so updateMenuState can toggle it without searching the menu again.
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mMode = mode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.album_detail_delete_local_thumbnai_menu, menu);
            mDeleteLocalThumbnail = menu.findItem(R.id.delete_local_thumbnail);
            updateMenuState();
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete_local_thumbnail: {
                    doDelete(mode);
                    return true;
                }
                // The mode is finished before the activity so that RESULT_OK, if earned, is set
                // before finish() is called.
                case android.R.id.button1: {
                    finishActionModeIfNecessary();
                    mActivity.finish();
                    return true;
                }
                default: {
                    break;
                }
            }
            return false;
        }

        // For example, unchecking the last item gives a count of 0 and disables delete, while
        // checking three items enables it. The item is touched only when it has been found and is
        // visible.
        private void updateMenuState() {
            if (mAlbumDetailGridViewWrapper.getCheckedItemCount() < 1) {
                if (isMenuItemVisible(mDeleteLocalThumbnail)) {
                    mDeleteLocalThumbnail.setEnabled(false);
                }
            } else {
                if (isMenuItemVisible(mDeleteLocalThumbnail)) {
                    mDeleteLocalThumbnail.setEnabled(true);
                }
            }
        }

        private boolean isMenuItemVisible(MenuItem item) {
            return item != null && item.isVisible();
        }
    };

    /**
     * Builds the grid inside an EditableListViewWrapper in modal multiple-choice mode, then reads
     * the album name, id and share flag from the activity intent. Data arrives later through the
     * loader started in onActivityCreated.
     */
    public View onInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.album_detail_clear_local, container, false);
        mAlbumDetailGridView = (GridView) result.findViewById(R.id.grid);
        mEmptyView = result.findViewById(android.R.id.empty);
        mDirectionView = result.findViewById(R.id.direction);
        mAlbumDetailGridViewWrapper = new EditableListViewWrapper(mAlbumDetailGridView);
        mAlbumDetailGridViewWrapper.setAdapter(getAdapter());
        // Hidden until the first filtered load decides between the empty view and the direction
        // hint.
        mEmptyView.setVisibility(View.GONE);
        mAlbumDetailGridViewWrapper.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mAlbumDetailGridViewWrapper.setMultiChoiceModeListener(mChoiceModeListener);

        Intent intent = mActivity.getIntent();
        mAlbumName = intent.getStringExtra("album_name");
        mAlbumId = intent.getLongExtra("album_id", -1);
        mIsOtherShareAlbum = intent.getBooleanExtra("other_share_album", false);

        // Posting defers startActionMode until the grid's message queue runs, after this method
        // has returned the inflated view.
        mAlbumDetailGridView.post(new Runnable() {
            @Override
            public void run() {
                mAlbumDetailGridViewWrapper.startActionMode();
            }
        });

        ActionBar actionBar = mActivity.getActionBar();
        actionBar.setTitle(mAlbumName);

        return result;
    }

    /**
     * Created lazily so the grid wrapper and onLoadFinish share one adapter.
     */
    protected AlbumDetailSimpleAdapter getAdapter() {
        if (mAlbumDetailTimelineAdapter == null) {
            mAlbumDetailTimelineAdapter = new AlbumDetailSimpleAdapter(mActivity);
        }
        return mAlbumDetailTimelineAdapter;
    }

    protected String getPageName() {
        return "album_detail_clear_local";
    }

    /**
     * Receives the filtered cursor on the main thread. The filter task passes null when no row has
     * a file on disk; when nothing is left to show, the empty view replaces the direction hint.
     */
    private void onLoadFinish(Cursor data) {
        getAdapter().changeCursor(data);
        if (getAdapter().getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mDirectionView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mDirectionView.setVisibility(View.VISIBLE);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onInflateView has read mAlbumId from the intent, so getSelectionArgs
        // binds the real album id.
        getLoaderManager().initLoader(ALBUM_DETAIL_PHOTOS_LOADER, null, getLoaderCallback());
    }

    private String getOrderBy() {
        return "alias_create_time" + ORDER_DESC;
    }

    protected Loader getLoader() {
        return getLoaderManager().getLoader(ALBUM_DETAIL_PHOTOS_LOADER);
    }

    protected LoaderManager.LoaderCallbacks getLoaderCallback() {
        if (mAlbumDetailLoaderCallback == null) {
            mAlbumDetailLoaderCallback = new AlbumDetailTimelineLoaderCallback();
        }
        return mAlbumDetailLoaderCallback;
    }

    /**
     * Keeps rows of this album whose thumbnailFile or localFile column is set (serverType 1), or
     * whose localFile column is set (serverType 2), all with localFlag 0. Only the column values
     * are checked here; whether the files exist is checked later by FilterNonLocalFileCursorTask.
     */
    protected String getSelection() {
        return "localGroupId = ?  AND ((serverType = 1 AND (thumbnailFile NOT NULL OR localFile NOT NULL ))    OR ( serverType = 2 AND localFile NOT NULL )) AND localFlag = 0";
    }

    protected Uri getUri() {
        return GalleryContract.Media.URI_OWNER_ALBUM_MEDIA;
    }

    protected String[] getSelectionArgs() {
        // A single argument binds the one placeholder in getSelection.
        return new String[]{String.valueOf(mAlbumId)};
    }

    /**
     * Setting mMode to null makes later calls do nothing, so RESULT_OK is set at most once per
     * action mode.
     */
    public void finishActionModeIfNecessary() {
        if (mMode != null) {
            mMode.finish();
            mMode = null;
            if (mHasDeleteSomeOnes) {
                mActivity.setResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Switches the column count to match the new orientation, then re-selects the first visible
     * position so the list keeps its place after the change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAlbumDetailGridView.setNumColumns(Config.ThumbConfig.get().sMicroThumbColumnsLand);
        } else {
            mAlbumDetailGridView.setNumColumns(Config.ThumbConfig.get().sMicroThumbColumnsPortrait);
        }
        int firstVisibleItem = mAlbumDetailGridView.getFirstVisiblePosition();
        mAlbumDetailGridView.setSelection(firstVisibleItem);
    }

    /**
     * Does nothing when no ids are checked. Otherwise it shows a confirmation dialog whose
     * listener marks that a deletion happened, tells the wrapper its data is invalid and shows a
     * toast with the freed size formatted for display.
     */
    private void doDelete(ActionMode mode) {
        long[] ids = mAlbumDetailGridViewWrapper.getCheckedItemIds();
        if (ids != null && ids.length > 0) {
            DeleteMediaDialogFragment dialog = DeleteMediaDialogFragment.newInstance(new DeletionTask.Param(ids, mAlbumId, mAlbumName, 0, 1));
            dialog.setOnDeletionCompleteListener(new DeletionLocalFileTask.OnDeletionLocalFileCompleteListener() {
                @Override
                public void onDeleted(long sizeDeleted) {
                    mHasDeleteSomeOnes = true;
                    mAlbumDetailGridViewWrapper.handleDataInvalid();
                    String deleteSizeStr = FormatUtil.formatFileSize(mActivity, sizeDeleted);
                    ToastUtils.makeText(getActivity(), getString(R.string.release_space_finish_format, deleteSizeStr));
                }
            });
            // The tag is prefixed with this fragment's name so it cannot clash with another
            // DeleteMediaDialogFragment tag.
            dialog.show(getFragmentManager(), "AlbumDetailClearLocalFileFragment" + DeleteMediaDialogFragment.TAG);
        }
    }

    /**
     * Confirmation dialog that holds the deletion parameters in its arguments bundle and, when the
     * user confirms, starts DeletionLocalFileTask with the listener it was given.
     */
    public static class DeleteMediaDialogFragment extends DialogFragment {
        public static final String TAG = "DeleteMediaDialogFragment";
        private static final String DELETE_PARAMS = "delete_params";
        private DeletionLocalFileTask.OnDeletionLocalFileCompleteListener mDeletionFinishListener;
        private DeletionTask.Param mParam;

        /**
         * The parameters go into the arguments as a Serializable so onCreateDialog can read them
         * back.
         */
        private static DeleteMediaDialogFragment newInstance(DeletionTask.Param params) {
            DeleteMediaDialogFragment frg = new DeleteMediaDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable(DELETE_PARAMS, params);
            frg.setArguments(args);
            return frg;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // mParam has to be read before genMessage runs, because the message is built from its
            // item count.
            mParam = (DeletionTask.Param) args.getSerializable(DELETE_PARAMS);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            return builder.setPositiveButton(R.string.delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDelete();
                        }
                    }).setNegativeButton(android.R.string.cancel, null)
                    .setTitle(getString(R.string.delete))
                    .setMessage(genMessage()).create();
        }

        private void doDelete() {
            DeletionLocalFileTask task = new DeletionLocalFileTask(getActivity());
            task.setCompleteListener(mDeletionFinishListener);
            // THREAD_POOL_EXECUTOR lets the deletion run alongside tasks started with plain
            // execute(), which share AsyncTask's serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParam);
        }

        public void setOnDeletionCompleteListener(DeletionLocalFileTask.OnDeletionLocalFileCompleteListener listener) {
            mDeletionFinishListener = listener;
        }

        /**
         * The item count both chooses the plural form and fills the format; the trailing empty
         * string fills a second format argument.
         */
        private String genMessage() {
            String msg = getActivity().getResources().getQuantityString(
                    R.plurals.delete_media_msg_format, mParam.getItemsCount(),
                    mParam.getItemsCount(), "");
            return msg;
        }
    }

    /**
     * Shows a non-cancelable progress dialog, deletes local files for each id off the main thread,
     * and then reports the total freed bytes through the listener.
     */
    public static class DeletionLocalFileTask extends AsyncTask<DeletionTask.Param, Void, Integer> {

        private static final String TAG = "DeletionTask";
        /**
         * The three COLUMN_INDEX constants below are positions in this array.
         */
        private static final String[] PROJECTION = new String[]{
                "thumbnailFile",
                "localFile",
                "size"
        };
        private static final int COLUMN_INDEX_THUMBNAIL_FILE = 0;
        private static final int COLUMN_INDEX_ORIGIN_FILE = 1;
        private static final int COLUMN_INDEX_ORIGIN_FILE_SIZE = 2;
        private ProgressDialogFragment mProgressDialog;
        private Activity mActivity;
        private OnDeletionLocalFileCompleteListener mCompleteListener;
        private long mTotalSizeDeleted;

        public DeletionLocalFileTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(mActivity.getString(R.string.delete_in_process));
            mProgressDialog.setCancelable(false);
            // The cast requires the host activity to be a FragmentActivity.
            mProgressDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), TAG);
        }

        @Override
        protected Integer doInBackground(DeletionTask.Param... params) {
            long[] ids = params[0].mIds;
            long totalSize = 0;
            for (long id : ids) {
                Cursor data = null;
                try {
                    data = mActivity.getContentResolver()
                            .query(GalleryContract.Cloud.CLOUD_URI, PROJECTION,
                                    "_id = ?", new String[]{String.valueOf(id)}, null);
                    if (data != null && data.moveToNext()) {
                        String thumbnail = data.getString(COLUMN_INDEX_THUMBNAIL_FILE);
                        long deletedSize = notifyMediaProviderAndDelete(mActivity, thumbnail, true, data.getInt(COLUMN_INDEX_ORIGIN_FILE_SIZE));
                        totalSize += deletedSize;
                        String originFile = data.getString(COLUMN_INDEX_ORIGIN_FILE);
                        deletedSize = notifyMediaProviderAndDelete(mActivity, originFile, false, data.getLong(COLUMN_INDEX_ORIGIN_FILE_SIZE));
                        totalSize += deletedSize;

                    }
                } finally {
                    MiscUtil.closeSilently(data);
                }
            }

            mTotalSizeDeleted = totalSize;
            return 1;
        }

        /**
         * Returns 0 for an empty path or a failed deletion. A thumbnail's size is measured from
         * disk before it is deleted, because it can no longer be measured afterwards, so
         * defaultSize only matters for originals, which report the size stored in the database.
         */
        private static long notifyMediaProviderAndDelete(Context context, String filepath, boolean isThumbnail, long defaultSize) {
            long deletedSize = 0;
            if (!TextUtils.isEmpty(filepath)) {
                File file = new File(filepath);
                long thumbnailSize = 0;
                if (isThumbnail && file.exists()) {
                    thumbnailSize = file.length();
                }
                boolean isSuccess = MediaFileUtils.deleteFileType(isThumbnail ? MediaFileUtils.FileType.THUMBNAIL : MediaFileUtils.FileType.ORIGINAL, file);
                if (isSuccess) {
                    deletedSize = isThumbnail ? thumbnailSize : defaultSize;
                    // Logged at error level even though this records a successful deletion.
                    Log.e(TAG, "file %s, deleted size %s", filepath, deletedSize);
                }
            }
            return deletedSize;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mCompleteListener != null) {
                mCompleteListener.onDeleted(mTotalSizeDeleted);
            }
            mProgressDialog.dismissAllowingStateLoss();
            GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(GalleryContract.Media.URI_OWNER_ALBUM_MEDIA, null, false);
        }

        public void setCompleteListener(OnDeletionLocalFileCompleteListener listener) {
            mCompleteListener = listener;
        }

        public interface OnDeletionLocalFileCompleteListener {
            void onDeleted(long sizeDeleted);
        }
    }


    /**
     * Runs on AsyncTask's default serial executor. It owns the copied cursor it receives and
     * closes it once the filtered cursor has been built.
     */
    private class FilterNonLocalFileCursorTask extends AsyncTask<Cursor, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Cursor... params) {
            Cursor src = params[0];
            if (src == null) {
                return null;
            }
            try {
                return filterNonLocalFileExistCursor(src);
            } finally {
                src.close();
            }
        }

        @Override
        protected void onPostExecute(Cursor filtedData) {
            super.onPostExecute(filtedData);
            onLoadFinish(filtedData);
        }

        /**
         * Creates the result lazily, so it returns null both for an empty input and when no row
         * passes. Columns are read by position, which works because the loader's projection is
         * AlbumDetailSimpleAdapter.PROJECTION.
         */
        private MatrixCursor filterNonLocalFileExistCursor(Cursor data) {
            MatrixCursor tmp = null;
            if (data != null && data.getCount() > 0) {
                Object[] columns = new Object[AlbumDetailSimpleAdapter.PROJECTION.length];
                int columnCount = AlbumDetailSimpleAdapter.PROJECTION.length;
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    if (isLocalFileOrThumbnailExist(data)) {
                        for (int index = 0; index < columnCount; index++) {
                            columns[index] = readColumn(data, index);
                        }

                        if (tmp == null) {
                            tmp = new MatrixCursor(AlbumDetailSimpleAdapter.PROJECTION);
                        }
                        tmp.addRow(columns);
                    }
                    data.moveToNext();
                }
            }
            return tmp;
        }

        /**
         * The localFile path is checked first; the thumbnail is used as a fallback only when
         * server type is 1. For example, a type-1 row whose local file is gone but whose thumbnail
         * exists passes, while a type-2 row without a local file fails even if it has a thumbnail.
         */
        private boolean isLocalFileOrThumbnailExist(Cursor data) {
            // Column indexes refer to AlbumDetailSimpleAdapter.PROJECTION: 15 local file, 8 server type, 14 thumbnail
            String localPath = data.getString(15);
            boolean isExists = false;
            if (!TextUtils.isEmpty(localPath)) {
                isExists = new File(localPath).exists();
            }
            if (data.getInt(8) == 1) {
                localPath = data.getString(14);
                if (!isExists && !TextUtils.isEmpty(localPath)) {
                    isExists = new File(localPath).exists();
                }
            }
            return isExists;
        }
    }

    /**
     * Builds the query from getUri, getSelection, getSelectionArgs and getOrderBy, so a subclass
     * can change what is loaded by overriding those.
     */
    private class AlbumDetailTimelineLoaderCallback implements LoaderManager.LoaderCallbacks {
        public Loader onCreateLoader(int id, Bundle bundle) {
            CursorLoader cl = new CursorLoader(mActivity);
            cl.setUri(getUri());
            cl.setProjection(AlbumDetailSimpleAdapter.PROJECTION);
            cl.setSelection(getSelection());
            cl.setSelectionArgs(getSelectionArgs());
            cl.setSortOrder(getOrderBy());
            return cl;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            FilterNonLocalFileCursorTask task = new FilterNonLocalFileCursorTask();
            task.execute(copyCursor((Cursor) data));
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Rewinding to -1 copies every row, wherever the source cursor was positioned, and the row
     * count is passed to MatrixCursor as its starting capacity.
     */
    private static Cursor copyCursor(Cursor src) {
        if (src == null) {
            return null;
        }
        MatrixCursor copy = new MatrixCursor(src.getColumnNames(), src.getCount());
        Object[] row = new Object[src.getColumnCount()];
        src.moveToPosition(-1);
        while (src.moveToNext()) {
            for (int i = 0; i < row.length; i++) {
                row[i] = readColumn(src, i);
            }
            copy.addRow(row);
        }
        return copy;
    }

    /**
     * Turns a cell into a Java object based on its reported type: null, Double, Long or byte[].
     * Any other type is read as a String.
     */
    private static Object readColumn(Cursor src, int i) {
        switch (src.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_FLOAT:
                return src.getDouble(i);
            case Cursor.FIELD_TYPE_INTEGER:
                return src.getLong(i);
            case Cursor.FIELD_TYPE_BLOB:
                return src.getBlob(i);
            default:
                return src.getString(i);
        }
    }
}
