/*
 * Produces segmentation data for a picture file, meaning a mask image, a subject rect and a
 * contour, and reuses cached records where it can. getImageSegmentData first checks the format and
 * that the file exists. It then looks up a record by path, then by SHA-1, and runs segmentation on
 * a background thread, waiting with a timeout, only when neither lookup gives a usable entry. The
 * engine is chosen once, at construction, between the Taiyi engine and the default engine, and
 * doImageSegmentFromFd and release both follow that choice. Results are written as a WEBP mask in
 * the widget cache dir and stored through WidgetSegmentDBManager, for this path and for any record
 * sharing its SHA-1.
 */
package com.miui.gallery.gallerywidget.segment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentHelper;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BitmapUtils;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.aicr.vision.imagesegment.SegmentResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class WidgetSegmentHelper {
    /**
     * Lazily created singleton; volatile plus the second null check inside the class lock keep
     * getInstance from building two helpers when threads race.
     */
    private static volatile WidgetSegmentHelper S_INSTANCE = null;
    private static final String TAG = "WidgetSegmentHelper";
    /**
     * A single worker thread runs segmentation tasks one after another; because both public entry
     * points are synchronized, only one caller at a time waits on a task.
     */
    private final ExecutorService mWidgetSegmentExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set only in the constructor and never changed afterwards, so doImageSegmentFromFd and
     * release always work against the same engine.
     */
    private boolean mIsSupportTaiYI = false;

    public static WidgetSegmentHelper getInstance() {
        if (S_INSTANCE == null) {
            synchronized (WidgetSegmentHelper.class) {
                if (S_INSTANCE == null) {
                    S_INSTANCE = new WidgetSegmentHelper();
                }
            }
        }
        return S_INSTANCE;
    }

    /**
     * Building the helper also builds the Taiyi engine singleton, because the support check needs
     * it, even when the default engine ends up in use.
     */
    private WidgetSegmentHelper() {
        if (WidgetSegmentTaiyiEngine.getInstance().isSupport()) {
            mIsSupportTaiYI = true;
            DefaultLogger.d(TAG, "ImageSegmentEngine mIsSupportTaiYI true");
        } else {
            DefaultLogger.d(TAG, "ImageSegmentEngine mIsSupportTaiYI false");
        }
    }

    /**
     * Same as the two-argument form with no given SHA-1, so the hash is computed from the file
     * when a lookup or save needs it.
     */
    public synchronized WidgetSegmentData getImageSegmentData(String picFilePath) {
        return getImageSegmentData(picFilePath, null);
    }

    /**
     * 对图片进行AI分割操作并获取对应的分割数据
     * 分割操作仅在同时满足以下3个条件下才执行：
     * 1、picFilePath所对应的源文件存在
     * 2、picFilePath所对应的源文件不含有可用的缓存分割数据。
     * 3、picFilePath所对应的源文件的Sha1值在Gallery中不存在有可用的缓存分割数据。
     * 否则会直接返回已经存在的分割数据。
     *
     * @param picFilePath  传入的图片文件路径。
     *
     * @param specifySha1  指定本地待处理图片文件的sha1值。
     *
     * @return 返回 WidgetSegmentData 对应于 picFilePath 的分割数据信息实体类型。不会返回null。
     */
    public synchronized WidgetSegmentData getImageSegmentData(String picFilePath, String specifySha1) {
        DefaultLogger.i(TAG, "getImageSegmentData for picPath %s, specifySha1: %s", picFilePath, specifySha1);
        // Carries the result codes of the early checks.
        WidgetSegmentData result = new WidgetSegmentData();
        WidgetSegmentEntity sameSha1SegmentEntityCache = null;
        boolean shouldLaunchSegmentService = false;

        // Stays null when a record is found by path; it is filled in later only if segmentation
        // has to run.
        String fileSha1Value = null;

        // 1、无论是来自于Widget相关的调用还是来自于Gallery App的其他地方的调用都需要先判断传入的picFilePath文件是否满足分割要求。
        // 如果满足分割要求则执行下一步，如果不满足则直接返回特定的错误码[106]
        if (!ImageSegmentHelper.isSupportImageFormat(Uri.parse(picFilePath))) {
            DefaultLogger.w(TAG, "getImageSegmentData fail => image file format not support");
            result.setResultCode(106);
            return result;
        }
        // 2、需要保证传入的picFilePath文件确实是存在的，否则不进行后续的分割操作同时会返回特定的错误码[102]
        File assertFile = new File(picFilePath);
        // An empty file is handled the same as a missing one.
        if (!assertFile.exists() || assertFile.length() == 0) {
            result.setResultCode(102);
            DefaultLogger.d(TAG, "getImageSegmentData return empty result cause origin file not exist");
            return result;
        }

        // 3、先尝试从缓存DB中获取图片对应的分割结果数据，如果获取到即直接返回
        WidgetSegmentEntity segmentEntity = WidgetSegmentDBManager.getInstance().queryByPicFilePath(picFilePath);
        if (segmentEntity == null) {
            // 4、从DB中无法根据picFilePath获取到与之对应的分割实体信息，尝试从DB中同步通过Sha1获取与之对应的缓存数据
            fileSha1Value = TextUtils.isEmpty(specifySha1) ? FileUtils.getSha1(picFilePath) : specifySha1;
            sameSha1SegmentEntityCache = WidgetSegmentDBManager.getInstance().queryByPicFileSha1(fileSha1Value);
            if (sameSha1SegmentEntityCache != null) {
                // 5、如果获取到与picFilePath对应的用于分割数据的源文件的和具有相同sh1值所对应的缓存分割数据
                // 首先需要验证缓存图片文件的有效性，如果有效则直接以此sha1数据作为最终的分割缓存
                if (StringUtils.isEmpty(sameSha1SegmentEntityCache.getSegmentFilePath()) ||
                        ensureSegmentCacheFile(sameSha1SegmentEntityCache.getSegmentFilePath())) {
                    // Copies the same-SHA-1 record's mask path, rect and contour into a new row
                    // for this path, so the next call finds it by path directly.
                    WidgetSegmentEntity widgetSegmentEntity = new WidgetSegmentEntity.Builder()
                            .setSourceFilePath(picFilePath)
                            .setSourceFileSha1(fileSha1Value)
                            .setSegmentFilePath(sameSha1SegmentEntityCache.getSegmentFilePath())
                            .setSegmentRectArray(sameSha1SegmentEntityCache.getSegmentRectArray())
                            .setSegmentContourArray(sameSha1SegmentEntityCache.getSegmentSubjectContourArray())
                            .build();
                    WidgetSegmentDBManager.getInstance().add(widgetSegmentEntity);
                    DefaultLogger.i(TAG, "getImageSegmentData return empty result from same sha1 cache");
                    return WidgetSegmentData.fromDBEntity(widgetSegmentEntity);
                } else {
                    // 5、缓存图片文件已经不存在，继续执行接入AI服务进行分割
                    shouldLaunchSegmentService = true;
                    DefaultLogger.d(TAG, "mark shouldLaunchSegmentService cause same sha1 cache file lost");
                }
            } else {
                shouldLaunchSegmentService = true;
                DefaultLogger.d(TAG, "mark shouldLaunchSegmentService cause no db cache for filePath and sha1");
            }
        } else {
            //尝试获取到与picFilePath对应的缓存数据，保证缓存图片文件确实存在，
            //不存在则认为缓存失效需要重新执行分割服务来生成新的缓存，否则直接返回
            if (StringUtils.isEmpty(segmentEntity.getSegmentFilePath()) ||
                    ensureSegmentCacheFile(segmentEntity.getSegmentFilePath())) {
                return WidgetSegmentData.fromDBEntity(segmentEntity);
            } else {
                DefaultLogger.d(TAG, "mark shouldLaunchSegmentService cause db cache file lost");
                shouldLaunchSegmentService = true;
            }
        }

        if (shouldLaunchSegmentService) {
            //7、接入AI分割服务
            final File picFile = assertFile;

            // The file is opened read-only on the worker thread and closed in finally whether
            // segmentation succeeds or throws. A missing file makes the task return null, which
            // leads to code 110 below.
            Future<SegmentResult> taskFuture = mWidgetSegmentExecutor.submit(() -> {
                ParcelFileDescriptor fd = null;
                try {
                    fd = ParcelFileDescriptor.open(picFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    return doImageSegmentFromFd(fd);
                } catch (FileNotFoundException e) {
                    DefaultLogger.e(TAG, "doImageSegmentFromFd fail => ", e);
                } finally {
                    BaseMiscUtil.closeSilently(fd);
                }
                return null;
            });

            // 检查待分割图片是否满足特定的分辨率设置
            WidgetSegmentData serviceSegmentData = new WidgetSegmentData();
            // When checkSegmentImageMaxPx returns true for the decoded size, the image is rejected
            // with code 103.
            if (ImageSegmentUtils.checkSegmentImageMaxPx(BitmapUtils.getBitmapSize(picFilePath))) {
                serviceSegmentData.setResultCode(103);
                DefaultLogger.e(TAG, "getImageSegmentData fail, img size not support");
                return serviceSegmentData;
            }
            try {
                // This waits at most 6000 ms. On timeout the catch below cancels the task and
                // returns serviceSegmentData with result code 110.
                SegmentResult segmentResult = taskFuture.get(6000L, TimeUnit.MILLISECONDS);
                if (segmentResult == null) {
                    DefaultLogger.e(TAG, "getSegmentFutureResult return null, service connect error");
                    serviceSegmentData.setResultCode(110);
                    return serviceSegmentData;
                }
                // Hashes only when neither lookup computed the value, which is the case when the
                // record was found by path.
                String fileSha1Tmp = fileSha1Value;
                if (StringUtils.isEmpty(fileSha1Tmp)) {
                    fileSha1Tmp = TextUtils.isEmpty(specifySha1) ? FileUtils.getSha1(picFilePath) : specifySha1;
                }

                WidgetSegmentEntity.Builder segmentEntityBuilder = new WidgetSegmentEntity.Builder();
                // Only the first bitmap, rect and contour are used. The bitmap is saved only when
                // it is non-null with positive width, and a failed save leaves the segment path
                // null.
                if (BaseMiscUtil.isValid(segmentResult.getBitmaps())) {
                    final Bitmap segmentResultBitmap = segmentResult.getBitmaps().get(0);
                    if (segmentResultBitmap != null && segmentResultBitmap.getWidth() > 0) {
                        // 分割成功，保存分割获取到的bitmap对象数据为文件
                        String segmentFilePath = saveSegmentBitmap(segmentResultBitmap, fileSha1Tmp,
                                GalleryWidgetUtils.getPicOrientation(picFilePath));
                        segmentEntityBuilder.setSegmentFilePath(segmentFilePath);
                    }

                    if (BaseMiscUtil.isValid(segmentResult.getRects())) {
                        float[] segmentRectData = segmentResult.getRects().get(0);
                        segmentEntityBuilder.setSegmentRectArray(segmentRectData);
                    }

                    if (BaseMiscUtil.isValid(segmentResult.getContours())) {
                        float[] segmentContoursData = segmentResult.getContours().get(0);
                        segmentEntityBuilder.setSegmentContourArray(segmentContoursData);
                    }
                } else {
                    DefaultLogger.w(TAG, "getWidgetSegment for picPath[%s] fail, segmentResult invalidate", picFilePath);
                }

                // Runs even when the result held no bitmaps, so a row without a mask path is still
                // stored.
                segmentEntityBuilder.setSourceFilePath(picFilePath)
                        .setSourceFileSha1(fileSha1Tmp);
                // segmentEntity is non-null only when a path record existed but its mask file was
                // lost; that row keeps its row id.
                if (segmentEntity == null) {
                    segmentEntity = segmentEntityBuilder.build();
                    WidgetSegmentDBManager.getInstance().add(segmentEntity);
                    DefaultLogger.i(TAG, "add widgetSegmentEntityByPath id[%s] for picPath", segmentEntity.getRowId(), picFilePath);
                } else {
                    // 此路径已有缓存记录，但其分割图片文件已丢失，需要更新数据
                    segmentEntity = segmentEntityBuilder.setSegmentEntityRowId(segmentEntity.getRowId()).build();
                    WidgetSegmentDBManager.getInstance().update(segmentEntity);
                    DefaultLogger.i(TAG, "update widgetSegmentEntityByPath id[%s] for picPath", segmentEntity.getRowId(), picFilePath);
                }

                // The builder is reused, so the same-SHA-1 row gets the fresh mask path, rect and
                // contour but keeps its own row id and source path. This happens only when that
                // row's mask file was missing.
                if (sameSha1SegmentEntityCache != null) {
                    // 同步更新具有相同sha1值的缓存记录
                    WidgetSegmentEntity sameSha1SegmentEntity = segmentEntityBuilder.setSegmentEntityRowId(sameSha1SegmentEntityCache.getRowId())
                            .setSourceFilePath(sameSha1SegmentEntityCache.getSourceFilePath())
                            .build();
                    WidgetSegmentDBManager.getInstance().update(sameSha1SegmentEntity);
                    DefaultLogger.fi(TAG, "update widgetSegmentEntityBySameSha1 id[%s] for picPath", sameSha1SegmentEntity.getRowId(), sameSha1SegmentEntity.getSourceFilePath());
                }

                // Read back from the stored entity and marked as not coming from cache.
                serviceSegmentData = WidgetSegmentData.fromDBEntity(segmentEntity);
                serviceSegmentData.setIsFromCache(false);
                DefaultLogger.d(TAG, "getImageSegmentData from service for picPath[%s]", picFilePath);
            } catch (Exception e) {
                // This also catches the timeout, interruption and failures thrown inside the task;
                // the task is cancelled and the data is returned with result code 110.
                DefaultLogger.e(TAG, "doImageSegmentFutureTask fail => ", e);
                taskFuture.cancel(true);
                serviceSegmentData = new WidgetSegmentData();
                serviceSegmentData.setResultCode(110);
            }
            return serviceSegmentData;
        }
        return result;
    }

    /**
     * True only for a non-empty path whose file the FileOperation check reports present;
     * try-with-resources closes the operation.
     */
    private boolean ensureSegmentCacheFile(String segmentFilePath) {
        if (StringUtils.isEmpty(segmentFilePath)) {
            return false;
        }
        try (final FileOperation operation = FileOperation.begin(TAG)) {
            if (operation.checkAction(segmentFilePath).run()) {
                return true;
            }
            DefaultLogger.d(TAG, "ensureSegmentCacheFile => invalidate segmentFileCache");
            return false;
        }
    }

    /**
     * Writes the mask into the widget segment cache dir under a name derived from dirName, which
     * callers pass as the SHA-1, replacing any existing file. The mask is saved as lossy WEBP at
     * quality 60, and the source orientation is then stored in its EXIF. Returns the absolute
     * path, or null if the dir, stream or an IO step fails.
     */
    private String saveSegmentBitmap(Bitmap segmentBitmap, String dirName, int orientation) {
        try (final FileOperation operation = FileOperation.begin(TAG)) {
            File segmentCacheDirForWidget = WidgetSegmentDataHelper.getWidgetSegmentCacheDirFile();
            if (!operation.ensureDirAction(segmentCacheDirForWidget.getAbsolutePath(), false).run()) {
                DefaultLogger.e(TAG, "saveSegmentBitmap => ensureCacheFolder %s fail", segmentCacheDirForWidget.getAbsolutePath());
                return null;
            }

            String segmentCacheFileName = WidgetSegmentDataHelper.getSegmentCacheFileName(dirName);
            File segmentBitmapDstFile = new File(segmentCacheDirForWidget, segmentCacheFileName);
            String segmentBitmapFilePath = segmentBitmapDstFile.getAbsolutePath();
            if (operation.checkAction(segmentBitmapFilePath).run()) {
                operation.deleteAction(segmentBitmapFilePath).run();
            }
            OutputStream segmentMaskOutputStream = operation.createAction(segmentBitmapFilePath).getOutputStream();
            if (segmentMaskOutputStream == null) {
                DefaultLogger.e(TAG, "saveSegmentBitmap => getOutputStream for %s fail", segmentBitmapFilePath);
                return null;
            }
            try {
                segmentBitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 60, segmentMaskOutputStream);
                // Flushed before ExifInterface reopens the file by path, so it reads the whole
                // written image.
                segmentMaskOutputStream.flush();

                // 保存之后修改segment bitmap的Orientation，方便后续直接使用
                ExifInterface exifInterface = new ExifInterface(segmentBitmapFilePath);
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exifInterface.saveAttributes();

                return segmentBitmapFilePath;
            } catch (IOException e) {
                DefaultLogger.e(TAG, "saveSegmentBitmap fail => ", e);
            } finally {
                BaseMiscUtil.closeSilently(segmentMaskOutputStream);
            }
        }
        return null;
    }

    /**
     * Runs on the executor thread. Taiyi results are copied field by field into the aicr
     * SegmentResult type, so the caller handles only one type, and a null from either engine
     * passes through as null.
     */
    SegmentResult doImageSegmentFromFd(ParcelFileDescriptor fd) {
        SegmentResult tmpSegmentResult = null;
        if (mIsSupportTaiYI) {
            com.xiaomi.taiyi.segment.data.SegmentResult taiyiResult = WidgetSegmentTaiyiEngine.getInstance().doImageSegmentFromFd(fd);
            if (taiyiResult != null) {
                tmpSegmentResult = new SegmentResult();
                tmpSegmentResult.setBitmaps(taiyiResult.getBitmaps());
                tmpSegmentResult.setRects(taiyiResult.getRects());
                tmpSegmentResult.setContours(taiyiResult.getContours());
            }
        } else {
            tmpSegmentResult = WidgetSegmentEngine.getInstance().doImageSegmentFromFd(fd);
        }

        // When the first rect fails isValidSegmentRect, the engine output is dropped and an empty
        // result is returned in place of null. The caller then does not report code 110; it stores
        // a record carrying none of the engine's data.
        if (tmpSegmentResult != null && BaseMiscUtil.isValid(tmpSegmentResult.getRects())) {
            // 验证segment窗口大小，避免窗口过小的图片影响带来的异常问题
            final float[] segmentRectArray = tmpSegmentResult.getRects().get(0);
            if (!WidgetSegmentDataHelper.isValidSegmentRect(segmentRectArray)) {
                DefaultLogger.w(TAG, "doImageSegmentFromFd => segmentResult invalidate");
                tmpSegmentResult = new SegmentResult();
            }
        }
        return tmpSegmentResult;
    }

    /**
     * Delegates to the engine picked in the constructor.
     */
    public void release() {
        if (mIsSupportTaiYI) {
            WidgetSegmentTaiyiEngine.getInstance().release();
        }else {
            WidgetSegmentEngine.getInstance().release();
        }
    }
}
