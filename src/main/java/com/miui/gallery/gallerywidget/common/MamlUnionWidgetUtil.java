/*
 * Builds a cropped JPEG of a gallery picture for a union widget on a background thread and hands
 * it back as a read-only file descriptor through a Future. The task looks the picture up in the
 * cloud table. It reuses a cached file when the widget's database record matches the picId and
 * size. Otherwise it crops the picture with a region from AnalyticUtils, writes the file into the
 * external cache folder and records the path, size and times in the union widget database.
 * getFixedCropRectF swaps any out-of-range crop region for the whole image.
 */
package com.miui.gallery.gallerywidget.common;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.assistant.utils.AnalyticUtils;
import com.miui.gallery.gallerywidget.db.UnionWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.UnionWidgetDBManager;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MamlUnionWidgetUtil {

    /**
     * A single thread runs the submitted tasks one at a time in submit order, so two tasks from
     * this class never write the same cache file at once.
     */
    public static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * The Future yields null when no row matches, there is no file, the crop fails or any
     * exception is thrown. Otherwise it yields an open descriptor that the caller must close.
     */
    public static Future<AssetFileDescriptor> getWidgetImageFutureForMaml(final String unionWidgetId, final long picId, final int widgetImageWidthInPx, final int widgetImageHeightInPx) {
        return mExecutor.submit(new Callable<AssetFileDescriptor>() {
            @Override
            public AssetFileDescriptor call() throws Exception {
                Cursor cursor = null;
                OutputStream os = null;

                // The FileOperation is closed by try-with-resources, while cursor and os are
                // closed in finally because they are assigned inside the block.
                try (FileOperation operation = FileOperation.begin("getWidgetImageFutureForMaml")) {
                    // Columns are read back by index 0 to 4 in the order listed. The selection
                    // matches _id to picId and keeps rows whose localFlag is null or outside the
                    // listed set, or is 0 with serverStatus custom or recovery. It also requires
                    // localGroupId other than -1000.
                    cursor = GalleryDBHelper.getInstance(StaticContext.sGetAndroidContext()).getReadableDatabase().query(SupportSQLiteQueryBuilder
                            .builder("cloud")
                            .columns(new String[]{"localFile", "thumbnailFile",
                                    "exifImageWidth", "exifImageLength", "exifOrientation"})
                            .selection(String.format("(%s = %s) AND (%s AND %s)",
                                    "_id", picId,
                                    "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))",
                                    "(localGroupId!=-1000)"), null)
                            .create());

                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        // 检测是否有缓存
                        UnionWidgetDBEntity existMamlWidget = UnionWidgetDBManager.getInstance().queryByUnionWidgetId(unionWidgetId);
                        // A cached file is reused only when it was made for the same picId and
                        // the same widget width and height.
                        if (existMamlWidget != null && existMamlWidget.getPicId() == picId && !StringUtils.isEmpty(existMamlWidget.getWidgetPicCachePath())
                                && existMamlWidget.mWidgetPicWidth == widgetImageWidthInPx && existMamlWidget.mWidgetPicHeight == widgetImageHeightInPx) {
                            // A record that matches but whose file is gone or empty falls through
                            // and the image is rebuilt.
                            File cacheFile = new File(existMamlWidget.getWidgetPicCachePath());
                            if (cacheFile.exists() && cacheFile.length() > 0) {
                                existMamlWidget.setWidgetLastUpdateTime(System.currentTimeMillis());
                                UnionWidgetDBManager.getInstance().update(existMamlWidget);
                                DefaultLogger.d("MamlUnionWidgetUtil", "found cached file[%s] for widgetId[%s]", existMamlWidget.getWidgetPicCachePath(), unionWidgetId);
                                // With UNKNOWN_LENGTH the reader reads the file to its end.
                                return new AssetFileDescriptor(ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                            }
                        }

                        // Prefers localFile (column 0) and falls back to thumbnailFile (column 1)
                        // when it is empty.
                        String filePath = cursor.getString(0);
                        if (StringUtils.isEmpty(filePath)) {
                            filePath = cursor.getString(1);
                        }
                        if (TextUtils.isEmpty(filePath)) {
                            DefaultLogger.w("MamlUnionWidgetUtil", "openMamlWidgetImage error => no localFile or thumbnailFile exist");
                            return null;
                        }

                        // 获取裁切范围
                        int picWidth = cursor.getInt(2);
                        int picHeight = cursor.getInt(3);
                        int picOrientation = cursor.getInt(4);
                        // The region type is picked from the widget's width and height, so the
                        // crop follows the widget's shape.
                        AnalyticUtils.RegionType cropRegionType = AnalyticUtils.RegionType.getBestMatchRegionTypeByWidthHeight(widgetImageWidthInPx, widgetImageHeightInPx);
                        AnalyticUtils.CropRegionInfo cropRegionInfo =
                                AnalyticUtils.getImageCropRegion(picId, picWidth, picHeight, picOrientation, cropRegionType, AnalyticUtils.DataFetcherType.DATA_FETCHER_DB,
                                        false);
                        RectF regionF = getFixedCropRectF(cropRegionInfo);

                        // 获取裁切图片
                        DefaultLogger.d("MamlUnionWidgetUtil", "start get crop bitmap");
                        long getBitmapStartTime = System.currentTimeMillis();
                        // Passes twice the larger widget side to the crop decoder, for example 800
                        // for a 400 by 200 px widget.
                        Bitmap cropBitmap = GalleryWidgetUtils
                                .getCropBitmapFitOrientation(filePath, regionF, Math.max(widgetImageWidthInPx, widgetImageHeightInPx) * 2);
                        DefaultLogger.d("MamlUnionWidgetUtil", "get crop bitmap finish, cost %s ms", System.currentTimeMillis() - getBitmapStartTime);
                        if (cropBitmap == null || cropBitmap.getWidth() < 0 || cropBitmap.getHeight() < 0) {
                            DefaultLogger.e("MamlUnionWidgetUtil", "get crop bitmap fail => invalidate bitmap for %s", filePath);
                            return null;
                        }

                        // 存储到缓存中
                        String cacheFeldPath = getMamlPicCacheFolderPath();
                        // The folder must exist before the file can be created; if that fails, the
                        // task returns null.
                        if (!operation.ensureDirAction(cacheFeldPath, false).run()) {
                            DefaultLogger.e("MamlUnionWidgetUtil", "openMamlWidgetImage error => ensure cache folder[%s] fail", cacheFeldPath);
                            return null;
                        }

                        // Each union widget id has one cache file, so a new picture or size for
                        // the same widget replaces the old one.
                        String cacheFilePath = cacheFeldPath + File.separator + unionWidgetId;

                        // Deletes any old file first so that no stale bytes stay under this path.
                        operation.deleteAction(cacheFilePath).run();
                        os = operation.createAction(cacheFilePath).getOutputStream();
                        if (os == null) {
                            DefaultLogger.e("MamlUnionWidgetUtil", "openMamlWidgetImage error => get outputStream fail for %s", cacheFilePath);
                            return null;
                        }
                        // Quality 80 JPEG. The flush pushes every byte to the file before it is
                        // reopened for reading below, because os is only closed in finally.
                        cropBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                        os.flush();


                        // 保存到数据库
                        if (existMamlWidget != null) {
                            existMamlWidget.setPicId(picId);
                            existMamlWidget.setWidgetPicCachePath(cacheFilePath);
                            existMamlWidget.setWidgetPicWidth(widgetImageWidthInPx);
                            existMamlWidget.setWidgetPicHeight(widgetImageHeightInPx);
                            existMamlWidget.setWidgetLastUpdateTime(System.currentTimeMillis());
                            UnionWidgetDBManager.getInstance().update(existMamlWidget);
                        } else {
                            UnionWidgetDBEntity entity = new UnionWidgetDBEntity.Builder().setUnionWidgetId(unionWidgetId)
                                    .setPicId(picId)
                                    .setWidgetPicCachePath(cacheFilePath)
                                    .setWidgetPicWidth(widgetImageWidthInPx)
                                    .setWidgetPicHeight(widgetImageHeightInPx)
                                    .setWidgetAddTime(System.currentTimeMillis())
                                    .setWidgetLastUpdateTime(System.currentTimeMillis()).build();
                            UnionWidgetDBManager.getInstance().add(entity);
                        }

                        return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(cacheFilePath), ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor
                                .UNKNOWN_LENGTH);
                    } else {
                        DefaultLogger.w("MamlUnionWidgetUtil", "openMamlWidgetImage error => no validate db record found in cloud for %s", unionWidgetId);
                        return null;
                    }

                } catch (Exception e) {
                    // Any exception is logged and turned into a null result, so the Future does
                    // not fail with it.
                    DefaultLogger.e("MamlUnionWidgetUtil", "openMamlWidgetImage error => ", e);
                    return null;
                } finally {
                    BaseMiscUtil.closeSilently(cursor);
                    BaseMiscUtil.closeSilently(os);
                }
            }
        });
    }

    /**
     * The cache lives in the app's external cache directory, under mamlPicCache.
     */
    public static String getMamlPicCacheFolderPath() {
        return StaticContext.sGetAndroidContext().getExternalCacheDir() + File.separator + "mamlPicCache";
    }

    /**
     * Crop corners are fractions of the image in 0 to 1. If any corner falls outside that range,
     * for example a left-top X of -0.1, the whole image (0,0,1,1) is used instead.
     */
    public static RectF getFixedCropRectF(AnalyticUtils.CropRegionInfo cropRegionInfo) {
        // 裁剪范围越界时，把裁剪范围设置为全图
        if (cropRegionInfo.mCropLeftTopX < 0 || cropRegionInfo.mCropLeftTopY < 0 || cropRegionInfo.mCropLeftTopX > 1 || cropRegionInfo.mCropLeftTopY > 1 ||
                cropRegionInfo.mCropRightBottomX < 0 || cropRegionInfo.mCropRightBottomY < 0 || cropRegionInfo.mCropRightBottomX > 1 || cropRegionInfo.mCropRightBottomY > 1) {
            return new RectF(0, 0, 1, 1);
        }
        return new RectF(cropRegionInfo.mCropLeftTopX, cropRegionInfo.mCropLeftTopY, cropRegionInfo.mCropRightBottomX, cropRegionInfo.mCropRightBottomY);
    }
}
