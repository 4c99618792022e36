/*
 * Turns each row of the camera's processing query into a ProcessingMedia with its MediaStore id,
 * file path, blur flag and timestamp, building a new list on every call; the device feature flag
 * beside it is read separately by code that decides what may be done with such media.
 */
package com.miui.gallery.provider.processing;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.photosapi.PhotosOemApi;
import com.miui.gallery.util.LazyValue;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

import miui.util.FeatureParser;

/**
 * Reads the camera's list of media that are still processing; {@link #SUPPORT_PROCESSING_OPERATE}
 * says whether the device lets the gallery delete or share such media before processing ends.
 */
public class ProcessingMediaManager {
    public static final String TAG = "ProcessingMediaManager";

    public static final LazyValue<Context, Boolean> SUPPORT_PROCESSING_OPERATE = new LazyValue<Context, Boolean>() {
        @Override
        public Boolean onInit(Context context) {
            // A device whose feature list lacks this key counts as not supporting it.
            return FeatureParser.getBoolean("support_processing_operate", false);
        }
    };

    /**
     * The camera's processing list; empty when no camera serves it.
     */
    public static List<ProcessingMedia> queryProcessingMedias() {
        List<ProcessingMedia> medias = new ArrayList<>();
        Context context = GalleryApp.sGetAndroidContext();
        Cursor cursor = null;
        try {
            // The projection's order fixes the column indices 0 to 3 read below.
            cursor = context.getContentResolver().query(PhotosOemApi.getQueryProcessingUri(context),
                    new String[]{PhotosOemApi.COLUMN_MEDIA_STORE_ID, PhotosOemApi.COLUMN_MEDIA_URI,
                            PhotosOemApi.COLUMN_IS_BLURRED, PhotosOemApi.COLUMN_TIMESTAMP},
                    null, null, null);
            if (cursor == null) {
                return medias;
            }
            while (cursor.moveToNext()) {
                String uri = cursor.getString(1);
                // Only the path part of the URI is kept; an empty or missing URI gives a null path
                // instead of a parse.
                String path = TextUtils.isEmpty(uri) ? null : Uri.parse(uri).getPath();
                medias.add(new ProcessingMedia(cursor.getLong(0), path, cursor.getInt(2) != 0, cursor.getLong(3)));
            }
        } catch (Exception e) {
            // A failure partway through still returns the rows already added, not an empty list.
            DefaultLogger.w(TAG, "query processing medias failed %s", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return medias;
    }
}
