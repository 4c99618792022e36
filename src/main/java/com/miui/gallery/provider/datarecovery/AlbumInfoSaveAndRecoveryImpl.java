/*
 * Snapshots each album's local path, name and attributes into a compressed JSON preference, and
 * later writes the saved name and attributes back onto albums matched by local path. doSave reads
 * the rows through queryAlbumInfos, serializes them with Gson, compresses them through the base
 * class and stores the result. doRecovery reads that preference, decompresses and parses it,
 * updates each album that still exists, then clears the preference. The preference is the only
 * state shared by the two calls, so doSave must run before doRecovery for anything to be restored.
 */
package com.miui.gallery.provider.datarecovery;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.data.DBAlbum;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存并恢复相册的attributes和name
 * */

public class AlbumInfoSaveAndRecoveryImpl extends BaseDataSaveAndRecoveryImpl {
    private static final String TAG = "GlobalSync--AlbumInfoSaveAndRecoveryImpl";

    @Override
    public void doSave() {
        // When there is nothing to save, the preference is not written, so any snapshot stored
        // earlier stays in place.
        List<SavaAlbumInfo> list = queryAlbumInfos();
        if(!BaseMiscUtil.isValid(list)) {
            return;
        }
        String temp = GsonUtils.toJson(list);
        try {
            // If compression throws, the error is only logged and no snapshot is stored.
            String saveString = dataCompress(temp);
            DefaultLogger.d(TAG, "saveString length =" + saveString.length());
            GalleryPreferences.Album.putTempAlbumInfos(saveString);
            DefaultLogger.fd(TAG, "saveAlbumsInfo success");
        } catch (IOException e) {
            DefaultLogger.e(TAG, e);
        }
    }

    @Override
    public void doRecovery() {
        String tempAlbumInfos = GalleryPreferences.Album.getTempAlbumInfos();
        // An empty preference means nothing was saved, or an earlier recovery already finished and
        // cleared it.
        if (StringUtils.isEmpty(tempAlbumInfos)) {
            DefaultLogger.fd(TAG, "tempAlbumInfos is null");
            return;
        }
        DefaultLogger.fd(TAG,"begin AlbumInfo doRecovery.");
        try {
            // A decompression or parse failure jumps to the catch below, which only logs, so the
            // preference is not cleared and a later doRecovery reads it again.
            List<SavaAlbumInfo> albumInfos = GsonUtils.getArray(dataUncompress(tempAlbumInfos),SavaAlbumInfo.class);
            if(!BaseMiscUtil.isValid(albumInfos)) {
                return;
            }
            albumInfos.forEach(albumInfo -> {
                // Entries without a path are skipped, because the update below matches rows by
                // path.
                if (albumInfo == null || StringUtils.isEmpty(albumInfo.getLocalPath())) {
                    return;
                }
                // Only albums whose path still exists in the table are updated; paths with no
                // album are logged and skipped.
                DBAlbum dbAlbum = AlbumDataHelper.getAlbumByLocalPath(GalleryApp.sGetAndroidContext(), albumInfo.getLocalPath());
                if(dbAlbum == null) {
                    DefaultLogger.fd(TAG, "album path is no exit:" + albumInfo.getLocalPath());
                    return;
                }
                DefaultLogger.fd(TAG, "recovery album path = " + dbAlbum.getLocalPath());

                ContentValues update = new ContentValues();
                update.put("attributes", albumInfo.getAttributes());
                update.put("name", albumInfo.getName());
                // The where clause is built by concatenation, so the path is escaped; for example
                // a'b becomes 'a''b'.
                AlbumDataHelper.updateToLocalDBBy(update, "localPath = " + DatabaseUtils.sqlEscapeString(dbAlbum.getLocalPath()));
            });
            // Reached only if every entry was processed without an exception.
            cleanTempSp();
            DefaultLogger.fd(TAG,"recover albumInfos success");
        } catch (Exception e) {
            DefaultLogger.e(TAG, e);
        }
    }

    public void cleanTempSp() {
        GalleryPreferences.Album.putTempAlbumInfos(null);
    }

    /**
     * Columns are read by index: 0 is localPath, 1 is name, and 2 is attributes as a long. Rows
     * with an empty path are dropped, and an empty cursor yields null rather than an empty list.
     */
    public static List<SavaAlbumInfo> queryAlbumInfos() {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryCloudUtils.ALBUM_URI,
                new String[] {"localPath", "name", "attributes"},
                null, null, null, cursor -> {
                    if (cursor == null || cursor.getCount() == 0) {
                        return null;
                    }
                    List<SavaAlbumInfo> result = new ArrayList<>(cursor.getCount());
                    // The count was checked above, so the cursor has a first row, and the do-while
                    // reads it before calling moveToNext.
                    cursor.moveToFirst();
                    do {
                        String mLocalPath = cursor.getString(0);
                        if (!StringUtils.isEmpty(mLocalPath)) {
                            result.add(new SavaAlbumInfo(mLocalPath,cursor.getString(1),cursor.getLong(2)));
                        }
                    } while (cursor.moveToNext());
                    return result;
                });
    }
}
