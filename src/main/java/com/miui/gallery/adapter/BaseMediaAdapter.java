package com.miui.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.adapter.itemmodel.FastScrollerStringCapsuleModel;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleCalculator;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleContentProvider;

import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;

/**
 * The base of the media lists' adapters: one media per position, shown in a grid cell (a
 * MicroThumbGridItem) that doBindViewHolder binds. It holds the rules that the lists share to show a
 * media row: the micro thumbnail's path (the row's own, else the one that its sha1 names in the
 * cloud's micro thumbnail folder), the uri to download it by (only a media row that is synced to the
 * cloud, sync state 0, has one) and the file that a cell shows (the best local file, else the micro
 * thumbnail). Its fast scroller shows the day of the media at the dragged position.
 */
public abstract class BaseMediaAdapter extends BaseGalleryAdapter<Object, BaseViewHolder>
        implements FastScrollerCapsuleCalculator {
    /** The alias_sync_state of a media row that the cloud holds (localFlag 0). */
    private static final int SYNC_STATE_SYNCED = 0;

    /** The first cell that was bound; its size tells the lists how large a cell is. */
    protected MicroThumbGridItem mGridItem;
    private FastScrollerStringCapsuleModel mCapsuleModel;
    /** The grid's columns and the gap between its cells, as the page lays them out. */
    protected int mSpanCount;
    protected int mSpacing;

    public BaseMediaAdapter(Context context) {
        super(context);
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
    }

    public int getSpacing() {
        return mSpacing;
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
    }

    /** The key that the media is checked and picked by (its id). */
    public abstract long getItemKey(int position);

    public abstract String getSha1(int position);

    public abstract String getMimeType(int position);

    public abstract String getOptimalThumbFilePath(int position);

    public abstract long getCreateTime(int position);

    public abstract String getLocation(int position);

    public abstract void doBindViewHolder(BaseViewHolder holder, int position);

    @Override
    public abstract String getMicroThumbFilePath(int position);

    public long getDuration(int position) {
        return 0;
    }

    public boolean isFavorite(int position) {
        return false;
    }

    public boolean isBurst(int position) {
        return false;
    }

    public int getBurstCount(int position) {
        return 0;
    }

    /** Called when the cloud may have started or stopped syncing; the lists that show it re-read it. */
    public void updateGalleryCloudSyncableState() {
    }

    /** The file that the cell shows: the best local file, else the micro thumbnail. */
    public String getBindImagePath(int position) {
        String path = getOptimalThumbFilePath(position);
        return TextUtils.isEmpty(path) ? getMicroThumbFilePath(position) : path;
    }

    /** The clearest file of the item: the original, else the thumbnail, else the micro thumbnail. */
    public String getBestQualityPath(int position) {
        String path = getOriginFilePath(position);
        if (TextUtils.isEmpty(path)) {
            path = getThumbFilePath(position);
        }
        return TextUtils.isEmpty(path) ? getMicroThumbFilePath(position) : path;
    }

    /** The item's width in pixels; 0 when the adapter does not know it. */
    public int getImageWidth(int position) {
        return 0;
    }

    /** The item's height in pixels; 0 when the adapter does not know it. */
    public int getImageHeight(int position) {
        return 0;
    }

    /** The part of the image that the cell shows (a face, a crop); null for the whole image. */
    public RectF getItemDecodeRectF(int position) {
        return null;
    }

    /** The item's special types (burst, portrait ...) as the media row keeps them; null when it has none. */
    public String getSpecialType(int position) {
        return null;
    }

    /** How the cell's image loads: a micro thumbnail, cropped to the cell. */
    public RequestOptions getRequestOptions(int position) {
        return GlideOptions.microThumbOf();
    }

    /** How the preview that shows while the cell's image loads is decoded: from the cache only. */
    public RequestOptions getPreviewRequestOptions(int position) {
        return GlideOptions.microThumbOf().onlyRetrieveFromCache(true);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        doBindViewHolder(holder, position);
    }

    /** The day that the media at the position was taken. */
    @Override
    public FastScrollerCapsuleContentProvider getCapsuleContent(int position) {
        if (mCapsuleModel == null) {
            mCapsuleModel = new FastScrollerStringCapsuleModel();
        }
        if (position >= 0 && position < getItemCount()) {
            mCapsuleModel.setContent(DateUtils.formatDateTime(mContext, getCreateTime(position),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }
        return mCapsuleModel;
    }

    /** The drag's share of the track is the position's share of the list. */
    @Override
    public int getDataPositionByDrag(int startPosition, int rangeSize, float dragDistance, int totalItemCount) {
        if (rangeSize <= 0 || totalItemCount <= 0) {
            return startPosition;
        }
        float fraction = Math.max(0f, Math.min(1f, dragDistance / rangeSize));
        return startPosition + Math.round(fraction * (totalItemCount - 1 - startPosition));
    }

    public static String getMicroPath(Cursor cursor, int microThumbIndex, int sha1Index) {
        String microThumb = microThumbIndex >= 0 ? cursor.getString(microThumbIndex) : null;
        String sha1 = sha1Index >= 0 ? cursor.getString(sha1Index) : null;
        return getMicroPath(microThumb, sha1);
    }

    /** The micro thumbnail's path; without one, the path that the sha1 gives (null without a sha1). */
    public static String getMicroPath(String microThumb, String sha1) {
        if (!TextUtils.isEmpty(microThumb)) {
            return microThumb;
        }
        return StorageUtils.getSafePriorMicroThumbnailPath(sha1);
    }

    /** A cursor without the sync state column gives no download uri. */
    public static Uri getDownloadUri(Cursor cursor, int syncStateIndex, int idIndex) {
        if (syncStateIndex < 0) {
            return null;
        }
        return getDownloadUri(cursor.getInt(syncStateIndex), cursor.getLong(idIndex));
    }

    /** The download uri of a synced media row; null for a row that is only on this device. */
    public static Uri getDownloadUri(int syncState, long id) {
        return syncState == SYNC_STATE_SYNCED ? getDownloadUri(id) : null;
    }

    public static Uri getDownloadUri(long id) {
        return CloudUriAdapter.getDownloadUri(id);
    }
}
