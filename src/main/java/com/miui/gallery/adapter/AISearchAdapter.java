/*
 * Shows a grid of media thumbnails for a comma-separated list of media ids, with each cell sized
 * as a square so a fixed number fit on one line. A position maps straight into that list.
 * getItemId parses the id at that position, and getItem queries the media table for that one row
 * with PROJECTION_INTERNAL. Each getter then reads a column by its index in that projection.
 * Binding looks up a file path in the cloud table, loads it into the cell and records the bound id
 * in mHomeMediaIds, which getMediaId joins back into a list. The item count is capped by a
 * configured show count.
 */
package com.miui.gallery.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.PackageUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.Scheme;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AISearchAdapter extends BaseMediaAdapter {
    /**
     * The getters read by index, so the order matters: 5 is create time, 6 location, 9 duration,
     * 10 mimeType, 11 size, 22 and 23 exif width and length, 29 sourcePackage. localFile appears
     * twice, at indexes 2 and 15.
     */
    public static final String[] PROJECTION_INTERNAL = {"_id", "alias_micro_thumbnail", "localFile", "title", "alias_create_date", "alias_create_time", "location", "sha1", "serverType", "duration", "mimeType", "size", "alias_sync_state", "secretKey", "thumbnailFile", "localFile", "creatorId", "alias_sort_time", "alias_clear_thumbnail", "alias_is_favorite", "specialTypeFlags", "burst_group_id", "exifImageWidth", "exifImageLength", "dateModified", "is_time_burst", "burst_index", "alias_modify_date", "alias_sort_date", "sourcePackage", "specialTypeFlagsNew"};
    public Context mContext;
    public LayoutInflater mInflater;
    /**
     * Comma-separated ids. Every lookup by position splits this string again.
     */
    public String mMediaIds;
    public RequestOptions mDefaultRequestOptions;
    /**
     * Keyed by the id string, as it appears in mMediaIds.
     */
    public HashMap<String, Long> mFrameMap;
    /**
     * Filled in bind order. Binding the same position again adds a duplicate.
     */
    public List<String> mHomeMediaIds = new ArrayList();

    public void doBindViewHolder(BaseViewHolder baseViewHolder, int i) {
    }

    public String getMicroThumbFilePath(int i) {
        return null;
    }

    public String getOptimalThumbFilePath(int i) {
        return null;
    }

    public String getSha1(int i) {
        return null;
    }

    public void updateGalleryCloudSyncableState() {
    }

    public AISearchAdapter(String mediaIds, Context context, RequestOptions requestOptions, HashMap<String, Long> frameMap) {
        super(context);
        new HashMap();
        this.mContext = context;
        this.mMediaIds = mediaIds;
        this.mDefaultRequestOptions = requestOptions;
        this.mFrameMap = frameMap;
    }

    /**
     * If no context was given, the parent's context is used. The inflater is created once and
     * reused for every cell.
     */
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (this.mContext == null) {
            this.mContext = viewGroup.getContext();
        }
        if (this.mInflater == null) {
            this.mInflater = LayoutInflater.from(this.mContext);
        }
        return new BodyHolder(this.mInflater.inflate(R.layout.mic_ai_search_item, viewGroup, false));
    }

    public void onBindViewHolder(BaseViewHolder viewHolder, int i) {
        if (viewHolder instanceof BodyHolder) {
            // The position indexes the split ids and also drives the cursor lookups. getItemCount
            // keeps it within the split length.
            String[] ids = this.mMediaIds.split(",");
            BodyHolder bodyHolder = (BodyHolder) viewHolder;
            // The tag holds the _id from the media row, or -1 when no row matches.
            bodyHolder.mView.setTag(R.id.tag_item_unique_id, Long.valueOf(getItemKey(i)));
            boolean isVideoFromMimeType = BaseFileMimeUtil.isVideoFromMimeType(getMimeType(i));
            // Each bind gets its own copy of the default request options.
            bindIcon(bodyHolder.mView, getPathById(ids[i]), this.mDefaultRequestOptions.clone(), isVideoFromMimeType, i);
            this.mHomeMediaIds.add(ids[i]);
        }
    }

    public int getItemCount() {
        // For example, a show count of 6 with ids "3,8,12" gives 3, and with ten ids gives 6.
        return Math.min(this.mContext.getResources().getInteger(R.integer.search_realtime_show_count), this.mMediaIds.split(",").length);
    }

    /**
     * Like the other column getters, this returns -1, or null for strings, when no media row
     * matches the id at this position.
     */
    public long getFileLength(int i) {
        Cursor item = getItem(i);
        if (item == null) {
            return -1;
        }
        return item.getLong(11);
    }

    public long getItemKey(int i) {
        Cursor item = getItem(i);
        if (item == null) {
            return -1;
        }
        return item.getLong(0);
    }

    public String getMimeType(int i) {
        Cursor item = getItem(i);
        if (item == null) {
            return null;
        }
        return item.getString(10);
    }

    public long getDuration(int i) {
        Cursor item = getItem(i);
        if (item == null) {
            return -1;
        }
        // The duration is read as an int and widened to long.
        return item.getInt(9);
    }

    public int getImageWidth(int i) {
        Cursor item = getItem(i);
        if (item == null) {
            return -1;
        }
        return item.getInt(22);
    }

    public int getImageHeight(int i) {
        Cursor item = getItem(i);
        if (item == null) {
            return -1;
        }
        return item.getInt(23);
    }

    public long getCreateTime(int i) {
        Cursor item = getItem(i);
        if (item == null) {
            return -1;
        }
        return item.getLong(5);
    }

    public String getLocation(int i) {
        Cursor item = getItem(i);
        if (item == null) {
            return null;
        }
        // When sourcePackage is set, the name of that app is shown in place of the stored
        // location.
        String string = item.getString(29);
        if (!TextUtils.isEmpty(string)) {
            return PackageUtils.getAppNameByPackage(string);
        }
        return item.getString(6);
    }

    public Cursor getItem(int i) {
        // Each call runs a fresh query for a single _id. The cursor comes back already on its
        // first row, or null when the query finds nothing.
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Media.URI, PROJECTION_INTERNAL, "_id = " + getItemId(i), null, null, AISearchAdapter::firstRowOrNull);
    }

    private static Cursor firstRowOrNull(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        return cursor;
    }

    public long getItemId(int i) {
        // A non-numeric entry throws NumberFormatException, and a position past the last id throws
        // an index exception.
        return Long.parseLong(this.mMediaIds.split(",")[i]);
    }

    public int[] getPreloadSize(Object item, int adapterPosition, int itemPosition) {
        // An empty array, so no preload sizes are given.
        return new int[0];
    }

    public final String getPathById(String id) {
        // Rows are ordered newest first by dateModified, so firstAvailablePath checks the most
        // recently modified match first.
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, new String[]{"localFile", "thumbnailFile", "microthumbfile"}, "_id = " + id, null, "dateModified DESC", AISearchAdapter::firstAvailablePath);
    }

    // Returns the first non-empty of local file, thumbnail file or micro thumbnail file.
    private static String firstAvailablePath(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            // Within a row, the local file comes before the thumbnail, and the thumbnail before
            // the micro thumbnail. A row with all three empty moves the scan on to the next row.
            do {
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    return cursor.getString(1);
                }
                if (!TextUtils.isEmpty(cursor.getString(2))) {
                    return cursor.getString(2);
                }
            } while (cursor.moveToNext());
        }
        return null;
    }

    public void bindIcon(MicroThumbGridItem microThumbGridItem, String path, RequestOptions requestOptions, boolean isVideo, int i) {
        microThumbGridItem.bindImage(path, Uri.parse(Scheme.FILE.wrap(path)), requestOptions);
        if (isVideo) {
            // Video cells get an indicator with the duration from the media row, or -1 if that row
            // is missing.
            microThumbGridItem.bindIndicator("video", getDuration(i), new HashSet());
        }
    }

    public String getMediaId() {
        // Before any bind this returns the original id string. After that it returns only the ids
        // that were bound, in bind order.
        if (this.mHomeMediaIds == null || this.mHomeMediaIds.size() <= 0) {
            return this.mMediaIds;
        }
        return TextUtils.join(",", this.mHomeMediaIds);
    }

    public long getFrameTime(int i) {
        // The stored frame value is multiplied by 1000, so 3 becomes 3000. An id missing from the
        // map throws when its value is unboxed.
        return this.mFrameMap.get(this.mMediaIds.split(",")[i]).longValue() * 1000;
    }

    public class BodyHolder extends BaseViewHolder {
        public MicroThumbGridItem mView;

        public BodyHolder(View view) {
            super(view);
            this.mView = (MicroThumbGridItem) view;
            initImageViewLen();
        }

        /**
         * Worked example: a screen size of 1080, a start margin of 40, an item space of 10 and 3
         * items per line give 1080 - 80 - 20 = 980, and 980 / 3 rounds to 327 for both width and
         * height.
         */
        public final void initImageViewLen() {
            ViewGroup.LayoutParams layoutParams = this.mView.getLayoutParams();
            // In landscape the screen height is used;
            // otherwise the width is used.
            int screenSize = GalleryApp.sGetAndroidContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtils.getScreenHeight() : ScreenUtils.getScreenWidth();
            // Orientation comes from the application context, but the count and dimensions come
            // from the adapter's context.
            int itemsPerLine = AISearchAdapter.this.mContext.getResources().getInteger(R.integer.search_realtime_show_count_of_line);
            int itemSpace = AISearchAdapter.this.mContext.getResources().getDimensionPixelSize(R.dimen.ai_suggestion_item_space);
            double availableWidth = (double) (screenSize - (AISearchAdapter.this.mContext.getResources().getDimensionPixelSize(R.dimen.ai_suggestion_start_margin) * 2) - (itemSpace * (itemsPerLine - 1)));
            double d = (double) itemsPerLine;
            layoutParams.width = (int) Math.round(availableWidth / d);
            layoutParams.height = (int) Math.round(availableWidth / d);
            this.mView.setLayoutParams(layoutParams);
        }
    }
}
