package com.miui.gallery.assistant.process;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.pendingtask.base.PendingTask;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.SafeDBUtil;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * A pending task that analyses the gallery's images: its data is a JSON object, and it reads the
 * media to analyse from the cloud table.
 */
public abstract class BaseImageTask extends PendingTask<JSONObject> {
    public static final String[] PROJECTION = {"_id", "sha1", "localFile", "thumbnailFile",
            "microthumbfile", "mimeType", "exifOrientation", "exifImageWidth", "exifImageLength"};

    public BaseImageTask(int type) {
        super(type);
    }

    /**
     * Which file of an item the task analyses.
     */
    public abstract DownloadType onGetImageDownloadType();

    @Override
    public JSONObject parseData(byte[] data) throws Exception {
        return data == null ? null : new JSONObject(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public byte[] wrapData(JSONObject data) throws Exception {
        return data == null ? null : data.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The media of the cloud table that the selection picks, by id.
     */
    public static List<MediaFeatureItem> queryMediaItem(String selection) {
        return query(selection, null, "_id ASC");
    }

    /**
     * A page of the media that the selection (with the values of its parameters) picks, by id.
     */
    public static List<MediaFeatureItem> queryMediaItemWithLimit(String selection, int limit, int offset,
            String... selectionArgs) {
        return query(selection, selectionArgs, String.format(Locale.US, "_id ASC LIMIT %d OFFSET %d", limit, offset));
    }

    private static List<MediaFeatureItem> query(String selection, String[] selectionArgs, String order) {
        List<MediaFeatureItem> items = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI, PROJECTION, selection, selectionArgs, order,
                (Cursor cursor) -> {
                    List<MediaFeatureItem> list = new ArrayList<>();
                    while (cursor != null && cursor.moveToNext()) {
                        MediaFeatureItem item = new MediaFeatureItem(cursor.getLong(0), cursor.getString(1),
                                cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getInt(6));
                        item.setSize(cursor.getInt(7), cursor.getInt(8));
                        list.add(item);
                    }
                    return list;
                });
        return items != null ? items : new ArrayList<>();
    }

    /**
     * The item's local file of the type (the original, the thumbnail or the micro thumbnail),
     * falling back to a larger one it has; null when none is on the device. This build has no
     * cloud download here, so an item without a local file is skipped by its analysis.
     *
     * @param download whether the caller would have the file downloaded
     */
    public static Supplier<String> getFilePath(MediaFeatureItem item, DownloadType type, boolean download) {
        return () -> {
            List<String> candidates = new ArrayList<>(3);
            if (type == DownloadType.MICRO || type == DownloadType.MICRO_BATCH) {
                candidates.add(item.getMicroThumbnailPath());
            }
            if (type != DownloadType.ORIGIN && type != DownloadType.ORIGIN_FORCE) {
                candidates.add(item.getThumbnailPath());
            }
            candidates.add(item.getOriginPath());
            for (String path : candidates) {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return path;
                }
            }
            return null;
        };
    }
}
