package com.miui.gallery.bus.persist.observer.util;

import android.database.Cursor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.bus.persist.observer.CloudEventDbData;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the cloud rows that persist events name, for the event bus's observers. Written from its
 * callers (the media, album, story, journey, people and "more" observers).
 */
public class CloudDbDataUtil {
    /** Ids per query, below SQLite's limit of bound arguments. */
    private static final int CHUNK_SIZE = 500;

    /**
     * The cloud rows with the given ids (deleted and trashed rows too), in the table's order. A
     * row's file path is its original file, else its thumbnail, else its micro thumbnail.
     *
     * @return the rows found; empty for null or no ids
     */
    public static List<CloudEventDbData> queryFromCloud(List<Long> ids) {
        if (!BaseMiscUtil.isValid(ids)) {
            return Collections.emptyList();
        }
        List<CloudEventDbData> result = new ArrayList<>();
        for (int start = 0; start < ids.size(); start += CHUNK_SIZE) {
            List<Long> chunk = ids.subList(start, Math.min(ids.size(), start + CHUNK_SIZE));
            String[] args = new String[chunk.size()];
            StringBuilder selection = new StringBuilder("_id IN (");
            for (int i = 0; i < args.length; i++) {
                args[i] = String.valueOf(chunk.get(i));
                selection.append(i == 0 ? "?" : ",?");
            }
            selection.append(')');
            List<CloudEventDbData> rows = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI, CloudEventDbData.Contract.PROJECTION, selection.toString(), args,
                    null, CloudDbDataUtil::readRows);
            if (rows != null) {
                result.addAll(rows);
            }
        }
        return result;
    }

    private static List<CloudEventDbData> readRows(Cursor cursor) {
        List<CloudEventDbData> rows = new ArrayList<>();
        if (cursor == null) {
            return rows;
        }
        while (cursor.moveToNext()) {
            CloudEventDbData data = new CloudEventDbData();
            data.setCloudId(cursor.getLong(0));
            data.setCloudServerId(cursor.getString(1));
            data.setLocalFlag(cursor.getInt(2));
            data.setServerStatus(cursor.getString(3));
            data.setLocalGroupId(cursor.getLong(4));
            data.setLocalImageId(cursor.getLong(5));
            String path = cursor.getString(6);
            if (path == null || path.isEmpty()) {
                path = cursor.getString(7);
            }
            if (path == null || path.isEmpty()) {
                path = cursor.getString(8);
            }
            data.setFilePath(path);
            data.setSha1(cursor.getString(9));
            rows.add(data);
        }
        return rows;
    }
}
