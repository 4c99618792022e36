package com.miui.gallery.gallerywidget.common;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBManager;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Widget helpers (smallest version: the members that the cloud manager calls; the widget part owns the rest).
 */
public class GalleryWidgetUtils {

    /** Files changed (moved to the trash, deleted, hidden): the custom and collection widgets showing them refresh. */
    public static void checkRefreshCustomWidgetOnPicPathChanged(List<String> paths) {
        MamlWidgetUpdater.refreshCustomAndCollectionWidgetByPath(paths, "pic_path_changed");
    }

    /** MediaStore files changed (trashed by another app): the widgets showing their media rows refresh. */
    public static void checkRefreshCustomWidgetByMediaIdList(List<Long> mediaStoreIds) {
        MamlWidgetUpdater.refreshCustomAndCollectionWidgetById(CloudUtils.queryCloudIdsByMediaStoreIds(mediaStoreIds),
                "media_id_changed");
    }

    /** The values of a list that the widget stores keep as JSON array text; empty for no or unreadable text. */
    public static List<String> getDataList(String data) {
        List<String> list = new ArrayList<>();
        JSONArray array = parse(data);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** The ids of a stored JSON array text, in its order (a changeable list); empty for no or unreadable text. */
    public static List<Long> getDataLongList(String data) {
        List<Long> list = new ArrayList<>();
        JSONArray array = parse(data);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optLong(i));
            }
        }
        return list;
    }

    /** The ids of a stored JSON array text; null for no or unreadable text. */
    public static Long[] convertStringToLongArray(String data) {
        JSONArray array = parse(data);
        if (array == null) {
            return null;
        }
        Long[] values = new Long[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optLong(i);
        }
        return values;
    }

    /** The strings of a stored JSON array text; empty for no or unreadable text. */
    public static String[] convertStringToStringArray(String data) {
        return getDataList(data).toArray(new String[0]);
    }

    /** How often in a row each widget (by id and kind) was updated to the same picture: key -> {picture, count}. */
    private static final java.util.Map<String, String[]> sPictureUpdates = new java.util.HashMap<>();
    /** A widget updated to the same picture this many times in a row updates too often to that picture. */
    private static final int FREQUENT_UPDATE_COUNT = 3;

    /**
     * Counts an update of a widget to a picture and tells whether the widget has now been updated to that same
     * picture {@link #FREQUENT_UPDATE_COUNT} times in a row (another picture starts the count anew).
     */
    public static synchronized boolean isPictureUpdateFrequent(int widgetId, int widgetKind, String picture) {
        String key = widgetId + "/" + widgetKind;
        String[] last = sPictureUpdates.get(key);
        int count = last != null && TextUtils.equals(last[0], picture) ? Integer.parseInt(last[1]) + 1 : 1;
        sPictureUpdates.put(key, new String[]{picture, String.valueOf(count)});
        return count >= FREQUENT_UPDATE_COUNT;
    }

    private static JSONArray parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A custom widget's row was saved by its editor: the provider that holds the home-screen widget
     * {@code appWidgetId} gets an update for it and redraws it from the row.
     */
    public static void updateCustomWidgetStatus(int appWidgetId, IWidgetProviderConfig.WidgetSize widgetSize) {
        Context context = StaticContext.sGetAndroidContext();
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (info == null || info.provider == null) {
            DefaultLogger.w("GalleryWidgetUtils", "updateCustomWidgetStatus: no widget %d (%s)", appWidgetId, widgetSize);
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(intent);
    }

    /**
     * The recommend widgets that have shown this card (every recent one when cardId is 0 or below) forget what
     * they showed, so that their next update picks anew.
     */
    public static void updateRecommendWidgetStatus(String type, long cardId) {
        RecommendWidgetDBManager manager = RecommendWidgetDBManager.getInstance();
        String mamlIds = cardId > 0 ? manager.shouldUpdateMamlIdsByCard(type, cardId) : manager.shouldUpdateAllMamlIds();
        if (TextUtils.isEmpty(mamlIds)) {
            return;
        }
        long now = System.currentTimeMillis();
        for (String mamlId : mamlIds.split(";")) {
            manager.reset(mamlId, now);
        }
    }

    /** The cloud data was reset: every album widget refreshes. */
    public static void refreshCustomWidgetOnGlobalCloudReset() {
        MamlWidgetUpdater.refreshAllCollectionWidget("global_cloud_reset");
    }

    /** Files of another app's shared or own cloud media changed (tipped off): the custom widgets showing them refresh. */
    public static void checkRefreshCustomWidgetByServerIdList(List<String> serverIds, boolean isShare) {
        MamlWidgetUpdater.refreshCustomWidgetByServerId(serverIds, isShare, "server_id_changed");
    }

    /** The JSON array text that the widget stores keep for a list of ids (read back by convertStringToLongArray). */
    public static String convertArrayToString(Collection<?> values) {
        return getDataListString(values);
    }

    /** The JSON array text that the widget stores keep for a list of values (read back by getDataList). */
    public static String getDataListString(Collection<?> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (Object value : values) {
                array.put(value == null ? JSONObject.NULL : value);
            }
        }
        return array.toString();
    }

    /** A crop region {left, top, right, bottom} (fractions of the picture) as text; null for none. */
    public static String getCropInfoString(float[] cropInfo) {
        if (cropInfo == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (float value : cropInfo) {
            try {
                array.put((double) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return array.toString();
    }

    /** The crop region that getCropInfoString wrote; null for no or unreadable text. */
    public static float[] getCropInfo(String cropInfo) {
        JSONArray array = parse(cropInfo);
        if (array == null) {
            return null;
        }
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.optDouble(i);
        }
        return values;
    }

    /** The picture's orientation tag (an ExifInterface.ORIENTATION_ value); ORIENTATION_UNDEFINED when unreadable. */
    public static int getPicOrientation(String path) {
        if (TextUtils.isEmpty(path)) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            DefaultLogger.w(TAG, "getPicOrientation fail for %s", path);
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /** The longest side that a widget of this size decodes its pictures to: twice its longer side. */
    public static int getGlideOverrideSize(IWidgetProviderConfig.WidgetSize widgetSize) {
        return Math.max(widgetSize.getWidth(), widgetSize.getHeight()) * 2;
    }

    /** As getGlideOverrideSize(WidgetSize), for an output of this size in px. */
    public static int getGlideOverrideSize(Size size) {
        return Math.max(size.getWidth(), size.getHeight()) * 2;
    }

    /**
     * The picker for the editor's photos: the gallery's own picker, images only, up to twelve
     * (the strip's limit), handing back their ids ("pick_sha1") and uris ("pick-result-data").
     */
    public static Intent getPickGalleryIntent(Context context) {
        Intent intent = new Intent(context, com.miui.gallery.picker.PickGalleryActivity.class);
        intent.setType("image/*");
        intent.putExtra("picker_media_type", com.miui.gallery.picker.helper.Picker.MediaType.IMAGE.ordinal());
        intent.putExtra("pick-upper-bound", 12);
        intent.putExtra("pick-lower-bound", 1);
        return intent;
    }

    /**
     * The picture at path decoded to fit within width x height (sampled by powers of two), turned
     * upright by its orientation tag when fitOrientation; null when it can't be decoded.
     */
    public static Bitmap getBitmap(String path, int width, int height, boolean fitOrientation) {
        if (fitOrientation) {
            return getCropBitmapFitOrientation(path, null, Math.max(width, height));
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getCropBitmapFitOrientation(String path, RectF cropRegion, int overrideSize) {
        return getCropBitmapFitOrientation(path, cropRegion, overrideSize, false);
    }

    /**
     * The part cropRegion (fractions 0..1 of the upright picture; null for all of it) of the picture at path,
     * decoded to at most about overrideSize px on its longer side and turned upright by its orientation tag.
     * fitOrientation: the picture is a derived file (a segment) that carries the orientation of its source in its
     * tag, which is applied the same way. Null when the file can't be decoded.
     */
    public static Bitmap getCropBitmapFitOrientation(String path, RectF cropRegion, int overrideSize, boolean fitOrientation) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            DefaultLogger.w(TAG, "getCropBitmapFitOrientation can't decode %s", path);
            return null;
        }
        int sampleSize = 1;
        int longer = Math.max(options.outWidth, options.outHeight);
        while (overrideSize > 0 && longer / (sampleSize * 2) >= overrideSize) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        switch (getPicOrientation(path)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                break;
        }
        if (!matrix.isIdentity()) {
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (upright != bitmap) {
                bitmap.recycle();
            }
            bitmap = upright;
        }
        if (cropRegion == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect crop = new Rect(Math.round(cropRegion.left * width), Math.round(cropRegion.top * height),
                Math.round(cropRegion.right * width), Math.round(cropRegion.bottom * height));
        if (!crop.intersect(0, 0, width, height) || crop.isEmpty()) {
            return bitmap;
        }
        if (crop.width() == width && crop.height() == height) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    /**
     * How many bytes of bitmaps a widget may hand to the home screen: one and a half screens of ARGB pixels, the
     * framework's limit for a widget's bitmaps.
     */
    public static int getTotalBitmapSizeLimit(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels * (long) metrics.heightPixels * 4 * 1.5f);
    }

    /** The bitmap, scaled down when it holds more bytes than getTotalBitmapSizeLimit. */
    public static Bitmap checkBitmapIsLarge(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        long limit = getTotalBitmapSizeLimit(context);
        long bytes = bitmap.getByteCount();
        if (limit <= 0 || bytes <= limit) {
            return bitmap;
        }
        double scale = Math.sqrt((double) limit / bytes);
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The widget's layers (origin, text, segment; the last two may be null), all scaled down by one factor
     * when together they hold more bytes than limit.
     */
    public static kotlin.Triple<Bitmap, Bitmap, Bitmap> ensureBitmapTotalSize(Context context, Bitmap originBitmap,
            Bitmap textBitmap, Bitmap segmentBitmap, int limit) {
        long bytes = 0;
        for (Bitmap bitmap : new Bitmap[]{originBitmap, textBitmap, segmentBitmap}) {
            bytes += bitmap == null ? 0 : bitmap.getByteCount();
        }
        if (limit <= 0 || bytes <= limit) {
            return new kotlin.Triple<>(originBitmap, textBitmap, segmentBitmap);
        }
        double scale = Math.sqrt((double) limit / bytes);
        return new kotlin.Triple<>(scaled(originBitmap, scale), scaled(textBitmap, scale), scaled(segmentBitmap, scale));
    }

    private static Bitmap scaled(Bitmap bitmap, double scale) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    private static final String TAG = "GalleryWidgetUtils";
}
