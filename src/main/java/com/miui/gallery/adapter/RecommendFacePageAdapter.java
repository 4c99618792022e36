/*
 * Binds a cursor of face rows, with columns in PROJECTION order, to checkable grid cells, each
 * showing an image with a face rectangle, and keeps a checked flag per row keyed by the row's
 * first column. doBindView picks an image file through a fallback chain, builds the face rectangle
 * from four columns and restores each cell's checkbox from mItemsSelection. setItemSelection,
 * selectOrUnselectAll and the getChecked methods read and write that same map. Only cells bound
 * after setOnCheckedChangeListener receive the listener.
 */
package com.miui.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.miui.gallery.R;
import com.miui.gallery.ui.RecommendFacePageGridItem;
import com.miui.gallery.util.StorageUtil;
import com.miui.gallery.util.uil.CloudImageLoader;

public class RecommendFacePageAdapter extends BaseMediaAdapter {
    /**
     * The names are read by position, so their order must match the COLUMN_INDEX constants below;
     * inserting or reordering a name shifts every later lookup.
     */
    public static final String[] PROJECTION = new String[] { "_id", "sha1", "microthumbfile",
        "thumbnailFile", "localFile", "faceXScale", "faceYScale", "faceWScale", "faceHScale", "serverId","photo_id" };
    private static final String TAG = "RecommendFacePageAdapter";
    /**
     * Maps a row's column-0 id to its checked flag; an id missing from the map counts as
     * unchecked, and entries set to false stay stored until cleared.
     */
    private LongSparseArray<Boolean> mItemsSelection = new LongSparseArray<Boolean>();
    private static final int COLUMN_INDEX_CLOUD_ID = 0;
    private static final int COLUMN_INDEX_CLOUD_SHA1 = 1;
    private static final int COLUMN_INDEX_MICRO_THUMBNAIL_FILE = 2;
    private static final int COLUMN_INDEX_THUMBNAIL_FILE = 3;
    private static final int COLUMN_INDEX_LOCAL_FILE = 4;
    private static final int COLUMN_INDEX_FACE_X = 5;
    private static final int COLUMN_INDEX_FACE_Y = 6;
    private static final int COLUMN_INDEX_FACE_W = 7;
    private static final int COLUMN_INDEX_FACE_H = 8;
    private static final int COLUMN_INDEX_FACE_SERVER_ID = 9;
    private static final int COLUMN_INDEX_PHOTO_CLOUD_ID = 10;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public RecommendFacePageAdapter(Context context) {
        super(context);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        this.mOnCheckedChangeListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.recommend_face_page_grid_item, viewGroup, false);
    }

    @Override
    protected void initDisplayImageOptions() {
        super.initDisplayImageOptions();
    }

    /**
     * Takes the first non-empty path among the thumbnail, local-file and micro-thumbnail columns;
     * unlike doBindView it has no sha1-derived fallback, so it can return null or an empty string.
     */
    @Override
    public String getLocalPath(int position) {
        Cursor cursor = getCursorByPosition(position);
        String imgPath = cursor.getString(COLUMN_INDEX_THUMBNAIL_FILE);
        if(TextUtils.isEmpty(imgPath)) {
            imgPath = cursor.getString(COLUMN_INDEX_LOCAL_FILE);
        }
        if(TextUtils.isEmpty(imgPath)) {
            imgPath = cursor.getString(COLUMN_INDEX_MICRO_THUMBNAIL_FILE);
        }
        return imgPath;
    }

    @Override
    public long getItemKey(int position) {
        return -1;
    }

    @Override
    public String getMimeType(int position) {
        return null;
    }

    public String getServerId(int position){
        Cursor cursor = getCursorByPosition(position);
        return cursor.getString(COLUMN_INDEX_FACE_SERVER_ID);
    }

    @Override
    public void doBindView(View view, Context context, Cursor cursor) {
        // Stays THUMBNAIL while the thumbnail or local-file column supplies the path and switches
        // to MICRO only once both are empty, so the loader knows which size it is getting.
        CloudImageLoader.ImageType mImageType = CloudImageLoader.ImageType.THUMBNAIL;
        String imageFilePath = cursor.getString(COLUMN_INDEX_THUMBNAIL_FILE);
        if (TextUtils.isEmpty(imageFilePath)) {
            imageFilePath = cursor.getString(COLUMN_INDEX_LOCAL_FILE);
        }
        if (TextUtils.isEmpty(imageFilePath)) {
            mImageType = CloudImageLoader.ImageType.MICRO;
            imageFilePath = cursor.getString(COLUMN_INDEX_MICRO_THUMBNAIL_FILE);
        }
        // As a last resort, the micro-thumbnail path is derived from the row's sha1 through
        // StorageUtil.
        if (TextUtils.isEmpty(imageFilePath)) {
            mImageType = CloudImageLoader.ImageType.MICRO;
            imageFilePath = StorageUtil.getMicroThumbPath(cursor.getString(COLUMN_INDEX_CLOUD_SHA1));
        }
        RecommendFacePageGridItem item = (RecommendFacePageGridItem) view;
        // The rectangle is left=x, top=y, right=x+w, bottom=y+h; for example x=0.2, y=0.1, w=0.3,
        // h=0.4 gives (0.2, 0.1, 0.5, 0.5).
        item.bindImage(imageFilePath,getDownloadUri(cursor.getPosition()), mDefaultDisplayImageOptions,
                new RectF(cursor.getFloat(COLUMN_INDEX_FACE_X), cursor.getFloat(COLUMN_INDEX_FACE_Y),
                        cursor.getFloat(COLUMN_INDEX_FACE_X) + cursor.getFloat(COLUMN_INDEX_FACE_W),
                        cursor.getFloat(COLUMN_INDEX_FACE_Y) + cursor.getFloat(COLUMN_INDEX_FACE_H)
                ), mImageType);
        item.setCheckable(true);
        item.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Column 0 is the selection key, so the checkbox tag and the restored checked state refer
        // to one map entry; a recycled view takes its state from the map, not from the row it
        // showed before.
        long cloudId = cursor.getLong(0);
        item.tagCheckboxPositionId(cloudId);
        item.setChecked(mItemsSelection.get(cloudId, false));
    }

    @Override
    public Uri getDownloadUri(int position) {
        return getDownloadUri(getCursorByPosition(position), COLUMN_INDEX_PHOTO_CLOUD_ID);
    }

    /**
     * Counts only true entries, since setItemSelection(id, false) leaves a false entry stored;
     * {5:true, 9:false, 12:true} gives 2.
     */
    public int getCheckedItemCount() {
        int count = 0;
        for (int i = 0; i < mItemsSelection.size(); i++) {
            long id = mItemsSelection.keyAt(i);
            if (mItemsSelection.get(id)) {
                ++count;
            }
        }
        return count;
    }

    public long[] getCheckedItemIds() {
        // Sized by getCheckedItemCount and filled by the same true-only test, so n ends at the
        // array length; ids come out in the map's ascending key order, e.g. {12:true, 5:true}
        // gives [5, 12].
        long[] checkeditemids = new long[getCheckedItemCount()];
        int n = 0;
        for (int i = 0; i < mItemsSelection.size(); i++) {
            long id = mItemsSelection.keyAt(i);
            if (mItemsSelection.get(id)) {
                checkeditemids[n++] = id;
            }
        }
        return checkeditemids;
    }

    public void setItemSelection(long id, boolean selection) {
        mItemsSelection.put(id, selection);
    }

    public boolean getItemSelection(long id) {
        return mItemsSelection.get(id, false);
    }

    /**
     * Unselecting clears the whole map; selecting marks getItemId of every row in the current
     * cursor true and leaves other stored entries untouched.
     */
    public void selectOrUnselectAll(boolean select) {
        if (!select) {
            mItemsSelection.clear();
        } else {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                long id = getItemId(i);
                mItemsSelection.put(id, true);
            }
        }
    }
}
