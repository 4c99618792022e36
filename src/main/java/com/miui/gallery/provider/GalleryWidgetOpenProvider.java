/*
 * Serves read-only widget data through one content authority, routing each URI through sUriMatcher
 * to a helper. query answers with MatrixCursors: a JSON list of suggested card images, a "1"/"0"
 * flag combining CTA consent with storage access, or the next image for a stored widget.
 * openAssetFile first checks the caller's signature, then returns image descriptors: a decoded
 * MAML widget image, a bundled loading placeholder, a cached preview file, or a per-widget image.
 * The suggestion JSON embeds maml/openImage URIs built by getImageOpenUriByCloudId, so a caller
 * can open each listed image afterwards. Heavy lookup and decoding are delegated to
 * MamlUnionWidgetUtil, MamlWidgetUtil and RecommendCardFinder.
 */
package com.miui.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;
import com.miui.gallery.gallerywidget.common.MamlUnionWidgetUtil;
import com.miui.gallery.gallerywidget.common.MamlWidgetUtil;
import com.miui.gallery.gallerywidget.common.WidgetType;
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBEntity;
import com.miui.gallery.gallerywidget.recommend.util.RecommendCardFinder;
import com.miui.gallery.glide.mmkv.MMKVWrapper;
import com.miui.gallery.permission.core.PermissionUtils;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SignatureUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryWidgetOpenProvider extends ContentProvider {
    /**
     * The authority here must equal the one registered in sUriMatcher, because
     * getImageOpenUriByCloudId builds on BASE_URI and the result has to match code 2 when it comes
     * back to openAssetFile.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.miui.gallery.widget");
    /**
     * Codes 1, 5 and 6 are handled only by query and codes 2, 3, 4 and 7 only by openAssetFile. A
     * code sent to the other entry point falls into its default branch and yields null. Codes do
     * not follow path order: preEdit/preview is 4 and maml/cta is 5.
     */
    public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI("com.miui.gallery.widget", "maml/suggests", 1);
        sUriMatcher.addURI("com.miui.gallery.widget", "maml/openImage", 2);
        sUriMatcher.addURI("com.miui.gallery.widget", "maml/openLoadingHolderImage", 3);
        sUriMatcher.addURI("com.miui.gallery.widget", "maml/cta", 5);
        sUriMatcher.addURI("com.miui.gallery.widget", "preEdit/preview", 4);
        sUriMatcher.addURI("com.miui.gallery.widget", "maml/queryImage", 6);
        sUriMatcher.addURI("com.miui.gallery.widget", "maml/showImage", 7);
    }

    @Override
    public boolean onCreate() {
        // No setup happens here; every handler fetches its Context and singletons at call time.
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every write operation and getType throw, so the provider can only be read through query
        // and openAssetFile.
        throw new UnsupportedOperationException("unSupported delete operation");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("unSupported getType operation");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("unSupported insert operation");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("unSupported update operation");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DefaultLogger.d("GalleryWidgetOpenProvider", "query for uri %s, path is %s", uri, uri.getEncodedPath());
        // Unknown paths match NO_MATCH and reach the default branch.
        int uriType = sUriMatcher.match(uri);
        switch (uriType) {
            case 1: // get SuggestsInfo
                return queryCardImageInfo(uri);
            case 5: // get CTA accept status
                return queryGalleryCTAConfirmed();
            case 6:
                return queryWidgetImageInfo(uri);
            default:
                DefaultLogger.e("GalleryWidgetOpenProvider", "unsupported query uri[%s]", uri);
                // Callers get a null cursor, not an exception, for any unsupported URI, including
                // the file codes 2, 3, 4 and 7.
                return null;
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        int uriType = sUriMatcher.match(uri);
        DefaultLogger.d("GalleryWidgetOpenProvider", "openAssetFile for uri %s mode %s, uriType = %s", uri, mode, uriType);
        final String callingPkg = getCallingPackage();
        // This check runs before the switch, so every file code needs a matching signature, even
        // the static loading placeholder. A rejected or unknown caller (null package) gets null
        // rather than an exception.
        if (!SignatureUtils.isCallerSignatureMatchGallery(callingPkg)) {
            DefaultLogger.w("GalleryWidgetOpenProvider", "openAssetFile from invalidate caller[%s]", StringUtils.isEmpty(callingPkg) ? "null" : callingPkg);
            return null;
        }
        switch (uriType) {
            case 2:
                return openMamlWidgetImage(uri);
            case 3:
                return openMamlLoadingHolderImage();
            case 4: // open preEdit photo
                // A missing tag arrives as null and is rejected inside openWidgetPreviewImage.
                String widgetTag = uri.getQueryParameter("tag");
                return openWidgetPreviewImage(widgetTag);
            case 7:
                return showMamlWidgetImage(uri);
            default:
                return null;
        }
    }

    /**
     * Returns one row in column "gallery_cta_allowed". It holds "1" only when consent is found in
     * either store and storage access is also granted; otherwise it holds "0".
     */
    public final Cursor queryGalleryCTAConfirmed() {
        boolean isCTAConfirmed = BaseGalleryPreferences.CTA.isSystemCTAPermissionAllowed();
        if (!isCTAConfirmed) {
            // The multi-process store is consulted only when the preference says no. A missing
            // entry decodes to null, and Boolean.TRUE.equals turns that into false.
            Boolean mmkvAllowed = MMKVWrapper.decodeForMultiProcess("system_cta_permission_allowed", Boolean.class);
            isCTAConfirmed = Boolean.TRUE.equals(mmkvAllowed);
            DefaultLogger.d("GalleryWidgetOpenProvider", "queryGalleryCTAConfirmed sp false but mmkv %b", isCTAConfirmed);
        }
        // Starts true so the storage check can be skipped when consent is absent, since the row is
        // "0" in that case anyway. Example: consent true and storage false gives "1"? no: true &
        // false, so the row holds "0".
        boolean canAccessStorage = true;
        if (isCTAConfirmed) {
            canAccessStorage = PermissionUtils.canAccessStorage(getContext(), true);
            DefaultLogger.d("GalleryWidgetOpenProvider", "canAccessStorage: %b", canAccessStorage);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"gallery_cta_allowed"});
        cursor.addRow(new String[]{(isCTAConfirmed & canAccessStorage) ? "1" : "0" });
        // Logs only the consent flag, so this line may show true while the row holds "0" because
        // storage access failed.
        DefaultLogger.d("GalleryWidgetOpenProvider", "queryGalleryCTAConfirmed => %s", isCTAConfirmed);
        return cursor;
    }

    /**
     * Returns a one-column "suggestsInfo" cursor. Invalid parameters or parse errors give zero
     * rows. When no card exists there is one row of {"images":[]}. Otherwise there is one row of
     * JSON with cardId and the image list.
     */
    public final Cursor queryCardImageInfo(Uri uri) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"suggestsInfo"});
        try {
            String widgetId = uri.getQueryParameter("widgetId");
            // Parsed before widgetId is checked. A missing or non-numeric imageCount therefore
            // throws NumberFormatException into the catch below and returns the empty cursor, even
            // when widgetId is valid.
            int imageCount = Integer.parseInt(uri.getQueryParameter("imageCount"));
            if (TextUtils.isEmpty(widgetId)) {
                DefaultLogger.e("GalleryWidgetOpenProvider", "widgetId for maml must validate => %s", widgetId);
                return cursor;
            } else if (imageCount < 1) {
                DefaultLogger.w("GalleryWidgetOpenProvider", "imageCount < 1, return null");
                return cursor;
            } else if (imageCount > 50) {
                DefaultLogger.w("GalleryWidgetOpenProvider", "image count most is 50!!");
                imageCount = 50;
            }
            Pair<Long, List<Long>> cardAndImageIds = RecommendCardFinder.INSTANCE.findLastCardImageInfo(imageCount);
            // A null pair, a card id of 0, or a null or empty id list all count as "no card". They
            // produce an empty images array rather than an empty cursor.
            if (cardAndImageIds == null || cardAndImageIds.getFirst() == 0 || cardAndImageIds.getSecond() == null || cardAndImageIds.getSecond().isEmpty()) {
                DefaultLogger.w("GalleryWidgetOpenProvider", "queryCardImageInfo => no validate card exist");
                // Double-brace initialization makes an anonymous JSONObject subclass. Its put may
                // throw JSONException, which the catch below handles.
                String suggestsInfo = new JSONObject() {{
                    put("images", new JSONArray());
                }}.toString();
                cursor.addRow(new Object[]{suggestsInfo});
                return cursor;
            }
            long cardId = cardAndImageIds.getFirst();
            List<Long> imageIds = cardAndImageIds.getSecond();
            JSONObject suggestItemObj = new JSONObject();
            // Both the card id and the image ids are written as JSON strings, not numbers.
            suggestItemObj.put("cardId", String.valueOf(cardId));
            JSONArray imageInfosArray = new JSONArray();
            for (long id : imageIds) {
                JSONObject imageInfoJson = new JSONObject();
                imageInfoJson.put("id", String.valueOf(id));
                Uri uriForItem = getImageOpenUriByCloudId(id);
                // The Uri object is serialized through its toString as a JSON string. Example
                // entry for cloud id 34: {"id":"34","uri":".../maml/openImage?id=34"}.
                imageInfoJson.put("uri", uriForItem);
                imageInfosArray.put(imageInfoJson);
            }
            suggestItemObj.put("images", imageInfosArray);
            String finalStr = suggestItemObj.toString();
            cursor.addRow(new Object[]{finalStr});
            DefaultLogger.d("GalleryWidgetOpenProvider", "queryCardImageInfo finish => %s", finalStr);
            return cursor;
        } catch (NumberFormatException e) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "widgetId and imageCount must be number for uri[%s]", uri);
        } catch (JSONException e) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "queryCardImageInfo error -> %s", e);
        }
        return cursor;
    }

    /**
     * Builds maml/openImage?id=<cloudId> on BASE_URI, so it matches code 2. openMamlWidgetImage
     * also requires widgetId, w and h, so whoever opens this URI must append them.
     */
    public final Uri getImageOpenUriByCloudId(long cloudId) {
        return BASE_URI.buildUpon()
                .appendPath("maml")
                .appendPath("openImage")
                .appendQueryParameter("id", String.valueOf(cloudId))
                .build();
    }

    /**
     * Parses and checks the id, widgetId and target size, then waits up to 10 seconds for
     * MamlUnionWidgetUtil to produce the descriptor. Every failure path logs and returns null
     * instead of throwing.
     */
    public final AssetFileDescriptor openMamlWidgetImage(Uri uri) throws FileNotFoundException {
        try {
            // 读取并校验 id
            String idStr = uri.getQueryParameter("id");
            // A missing id makes parseLong(null) throw NumberFormatException, which the catch
            // below turns into null. Ids below 1, such as 0 or -5, are rejected next.
            long picId = Long.parseLong(idStr);
            if (picId < 1L) {
                DefaultLogger.e("GalleryWidgetOpenProvider", "openMamlWidgetImage error => invalidate picId for uri %s", uri);
                return null;
            }
            // 检验 widgetId
            String widgetId = uri.getQueryParameter("widgetId");
            if (StringUtils.isEmpty(widgetId)) {
                DefaultLogger.e("GalleryWidgetOpenProvider", "openMamlWidgetImage error => invalidate widgetId for uri %s", uri);
                return null;
            }
            // 读取图片缩放尺寸
            int targetWidth = Integer.parseInt(uri.getQueryParameter("w"));
            int targetHeight = Integer.parseInt(uri.getQueryParameter("h"));
            Future<AssetFileDescriptor> futureObj = MamlUnionWidgetUtil.getWidgetImageFutureForMaml(widgetId, picId, targetWidth, targetHeight);
            try {
                // This blocks the binder thread for at most 10000 ms. ExecutionException and
                // InterruptedException from get fall through to the generic catch.
                return futureObj.get(10000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // The decoding goes on; on the same single thread, its descriptor is closed once it is made.
                MamlUnionWidgetUtil.mExecutor.execute(() -> {
                    try {
                        BaseMiscUtil.closeSilently(futureObj.get());
                    } catch (Exception ignored) {
                    }
                });
                // The rethrown TimeoutException is caught by the outer catch (Exception) and
                // logged, so the caller of openAssetFile simply receives null.
                throw e;
            }
        } catch (NumberFormatException e) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "openMamlWidgetImage error => invalidate uri %s", uri);
        } catch (Exception e) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "openMamlWidgetImage error => %s", e);
        }
        return null;
    }

    /**
     * Returns a descriptor into the app's raw resource pic_maml_loading. It needs no Uri
     * parameters, and only the Context must be present.
     */
    public final AssetFileDescriptor openMamlLoadingHolderImage() {
        Context context = getContext();
        if (context == null) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "openMamlLoadingHolderImage error => null context");
            return null;
        }
        return context.getResources().openRawResourceFd(R.raw.pic_maml_loading);
    }

    /**
     * Resolves <external cache dir>/widgetPreviewCache/<tag>.jpg, so tag "abc" maps to
     * widgetPreviewCache/abc.jpg. The method returns null for a missing Context, an empty tag or a
     * missing file.
     */
    public final AssetFileDescriptor openWidgetPreviewImage(String widgetTag) throws FileNotFoundException {
        Context context = getContext();
        if (context == null) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "openWidgetPreviewImage error => null context");
            return null;
        }
        if (StringUtils.isEmpty(widgetTag)) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "openWidgetPreviewImage error => invalidate widgetTag");
            return null;
        }
        File cacheDir = new File(context.getExternalCacheDir(), "widgetPreviewCache");
        File targetImg = new File(cacheDir, widgetTag + ".jpg");
        if (!targetImg.exists()) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "openWidgetPreviewImage error => %s not exist", targetImg.getAbsolutePath());
            return null;
        }
        // Opened read-only. A declared length of -1 (unknown length) with offset 0 exposes the
        // whole file.
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(targetImg, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(fd, 0, -1L);
    }

    /**
     * 为Widget查询下一张照片信息时，校验参数并分发给 {@link MamlWidgetUtil} 进行处理
     */
    public final Cursor queryWidgetImageInfo(Uri uri) {
        try {
            DefaultLogger.w("GalleryWidgetOpenProvider", "queryWidgetImageInfo[start] -- uri = %s", uri);
            long startTime = System.currentTimeMillis();
            String mamlIds = uri.getQueryParameter("widgetId");
            String mamlSize = uri.getQueryParameter("widgetSize");
            String mamlType = uri.getQueryParameter("widgetType");
            String queryId = uri.getQueryParameter("queryId");
            // Both flags are true only for the exact value "1"; a missing parameter or any other
            // value means false.
            boolean isInPicker = "1".equals(uri.getQueryParameter("inPicker"));
            boolean forceRefreshNotified = "1".equals(uri.getQueryParameter("forceRefreshNotified"));
            // 校验必备的 url 参数
            if (TextUtils.isEmpty(mamlIds) || TextUtils.isEmpty(mamlType) || TextUtils.isEmpty(mamlSize)) {
                DefaultLogger.e("GalleryWidgetOpenProvider", "query required params invalid, mamlWidgetIds = %s, mamlWidgetType = %s, mamlWidgetType = %s",
                        mamlIds, mamlType, mamlSize);
                return null;
            }
            WidgetType widgetType;
            // Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown
            // size name. That happens before the type check and lands in the outer catch, which
            // returns null.
            IWidgetProviderConfig.WidgetSize widgetSize = IWidgetProviderConfig.WidgetSize.valueOf(mamlSize);
            // Type lookup ignores case, and an unrecognized name gives null, unlike the size
            // lookup above.
            if ((widgetType = WidgetType.valueOfIgnoreCase(mamlType)) == null) {
                DefaultLogger.e("GalleryWidgetOpenProvider", "queryWidgetImageInfo -- widget type mismatch, input type is %s", mamlType);
                return null;
            }

            // 按照 WidgetType 进行分发处理
            DefaultLogger.d("GalleryWidgetOpenProvider", "queryWidgetImageInfo -- start query, mamlIds = %s, mamlType = %s, mamlSize = %s",
                    mamlIds, mamlType, mamlSize);
            MatrixCursor resultCursor = null;
            // Each branch loads the stored widget entity by id and returns null if none is found.
            // The find calls receive the negation of isInPicker, so they get true outside the
            // picker and false inside it. The switch has no default, so any other WidgetType value
            // leaves resultCursor null, which is logged and returned.
            switch (widgetType) {
                case CUSTOM:
                    CustomWidgetDBEntity customWidgetDBEntity = MamlWidgetUtil.INSTANCE.findCustomWidgetEntity(mamlIds, !isInPicker);
                    if (customWidgetDBEntity == null) {
                        DefaultLogger.e("GalleryWidgetOpenProvider", "queryWidgetImageInfo -- has no db data for mamlId %s, skip query", mamlIds);
                        return null;
                    }
                    // queryId is only passed through to MamlWidgetUtil here; in this method it
                    // appears otherwise only in the log.
                    resultCursor = MamlWidgetUtil.INSTANCE.getNextCustomImage(customWidgetDBEntity, isInPicker, forceRefreshNotified, queryId);
                    break;
                case RECOMMEND:
                    RecommendWidgetDBEntity recommendWidgetDBEntity = MamlWidgetUtil.INSTANCE.findRecommendWidgetEntity(mamlIds, !isInPicker, !isInPicker);
                    if (recommendWidgetDBEntity == null) {
                        DefaultLogger.e("GalleryWidgetOpenProvider", "queryWidgetImageInfo -- has no db data for mamlId %s, skip query", mamlIds);
                        return null;
                    }
                    // Only the recommend path receives widgetSize when choosing the next image.
                    resultCursor = MamlWidgetUtil.INSTANCE.getNextRecommendImage(recommendWidgetDBEntity, isInPicker, forceRefreshNotified, widgetSize, queryId);
                    break;
                case COLLECTION:
                    CustomAlbumWidgetDBEntity collectionWidgetDBEntity = MamlWidgetUtil.INSTANCE.findCollectionWidgetEntity(mamlIds, !isInPicker);
                    if (collectionWidgetDBEntity == null) {
                        DefaultLogger.e("GalleryWidgetOpenProvider", "queryWidgetImageInfo -- has no db data for mamlId %s, skip query", mamlIds);
                        return null;
                    }
                    resultCursor = MamlWidgetUtil.INSTANCE.getNextCollectionImage(collectionWidgetDBEntity, isInPicker, forceRefreshNotified, queryId);
                    break;
            }
            // 耗时打点
            long costTime = System.currentTimeMillis() - startTime;
            DefaultLogger.w("GalleryWidgetOpenProvider", "queryWidgetImageInfo[end] -- query %s image data cost %sms, mamlId=%s, queryId=%s",
                    widgetType, costTime, mamlIds, queryId == null ? "null" : queryId);
            return resultCursor;
        } catch (Exception e) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "queryCardImageInfo exception: %s", e);
            return null;
        }
    }

    /**
     * 为Widget显示照片时，校验参数并分发给 {@link MamlWidgetUtil} 进行处理
     */
    public final AssetFileDescriptor showMamlWidgetImage(Uri uri) throws FileNotFoundException {
        // Mirrors queryWidgetImageInfo, but it returns a file descriptor instead of a cursor and
        // reads neither queryId nor forceRefreshNotified.
        try {
            DefaultLogger.w("GalleryWidgetOpenProvider", "showMamlWidgetImage[start] -- uri = %s", uri);
            long startTime = System.currentTimeMillis();
            String mamlIds = uri.getQueryParameter("widgetId");
            String mamlSize = uri.getQueryParameter("widgetSize");
            String mamlType = uri.getQueryParameter("widgetType");
            // Only the exact value "1" marks the request as coming from the picker.
            boolean isInPicker = "1".equals(uri.getQueryParameter("inPicker"));
            // 校验必备的 url 参数
            if (TextUtils.isEmpty(mamlIds) || TextUtils.isEmpty(mamlType) || TextUtils.isEmpty(mamlSize)) {
                DefaultLogger.e("GalleryWidgetOpenProvider", "show required params invalid, mamlIds = %s, mamlWidgetType = %s, mamlWidgetType = %s",
                        mamlIds, mamlType, mamlSize);
                return null;
            }
            WidgetType widgetType;
            // An unknown or differently cased size name throws here. The outer catch returns null.
            IWidgetProviderConfig.WidgetSize widgetSize = IWidgetProviderConfig.WidgetSize.valueOf(mamlSize);
            if ((widgetType = WidgetType.valueOfIgnoreCase(mamlType)) == null) {
                DefaultLogger.e("GalleryWidgetOpenProvider", "showMamlWidgetImage -- widget type mismatch, input type is %s", mamlType);
                return null;
            }

            // 按照 WidgetType 进行分发处理
            DefaultLogger.d("GalleryWidgetOpenProvider", "showMamlWidgetImage -- start query, mamlIds = %s, mamlType = %s, mamlSize = %s",
                    mamlIds, mamlType, mamlSize);
            AssetFileDescriptor targetFileDescriptor = null;
            switch (widgetType) {
                case CUSTOM:
                    // Entity lookups here always pass false, whatever isInPicker is, unlike the
                    // query path, which passes its negation.
                    CustomWidgetDBEntity customWidgetDBEntity = MamlWidgetUtil.INSTANCE.findCustomWidgetEntity(mamlIds, false);
                    if (customWidgetDBEntity == null) {
                        DefaultLogger.e("GalleryWidgetOpenProvider", "showMamlWidgetImage -- has no %s db data for mamlId %s, skip query", widgetType, mamlIds);
                        return null;
                    }
                    // The full uri is handed over, so MamlWidgetUtil can read any further query
                    // parameters it needs beyond those checked here.
                    targetFileDescriptor = MamlWidgetUtil.INSTANCE.getCustomImageFileDescriptor(customWidgetDBEntity, isInPicker, widgetSize, uri);
                    break;
                case RECOMMEND:
                    RecommendWidgetDBEntity recommendWidgetDBEntity = MamlWidgetUtil.INSTANCE.findRecommendWidgetEntity(mamlIds, false, false);
                    if (recommendWidgetDBEntity == null) {
                        DefaultLogger.e("GalleryWidgetOpenProvider", "showMamlWidgetImage -- has no %s db data for mamlId %s, skip query", widgetType, mamlIds);
                        return null;
                    }
                    // The recommend branch follows the same pattern, receiving widgetSize and the
                    // raw uri along with the picker flag.
                    targetFileDescriptor = MamlWidgetUtil.INSTANCE.getRecommendImageFileDescriptor(recommendWidgetDBEntity, isInPicker, widgetSize, uri);
                    break;
                case COLLECTION:
                    CustomAlbumWidgetDBEntity collectionWidgetDBEntity = MamlWidgetUtil.INSTANCE.findCollectionWidgetEntity(mamlIds, false);
                    if (collectionWidgetDBEntity == null) {
                        DefaultLogger.e("GalleryWidgetOpenProvider", "showMamlWidgetImage -- has no %s db data for mamlId %s, skip query", widgetType, mamlIds);
                        return null;
                    }
                    targetFileDescriptor = MamlWidgetUtil.INSTANCE.getCollectionImageFileDescriptor(collectionWidgetDBEntity, isInPicker, widgetSize, uri);
                    break;
            }
            // 异常打点
            if (targetFileDescriptor == null) {
                // A null descriptor from any branch, including a WidgetType without a case, is
                // logged and returned as null.
                DefaultLogger.e("GalleryWidgetOpenProvider", "showMamlWidgetImage -- show %s image error for mamlId %s", widgetType, mamlIds);
                return null;
            }
            // 耗时打点
            long costTime = System.currentTimeMillis() - startTime;
            DefaultLogger.w("GalleryWidgetOpenProvider", "showMamlWidgetImage[end] -- process %s image cost %sms, mamlId %s", widgetType, costTime, mamlIds);
            return targetFileDescriptor;
        } catch (Exception e) {
            DefaultLogger.e("GalleryWidgetOpenProvider", "showMamlWidgetImage exception: %s", e);
            return null;
        }
    }

}
