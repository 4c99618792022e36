/*
 * Links the segment cache rows to the cache files and to the images that widgets currently use.
 * optimizeWidgetSegmentCache runs three steps in order: it drops duplicate rows, deletes rows
 * whose source SHA-1 is outside the set from collectActiveSha1Set, then deletes cache files whose
 * names are outside that same set. getImageSegmentDataFromCache looks up one path and falls back
 * to a row with the same SHA-1, saving a copy of it under the new path. getSegmentListFromDB
 * handles a batch of paths and keeps only results whose bitmap file exists.
 */
package com.miui.gallery.gallerywidget.segment;

import android.net.Uri;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager;
import com.miui.gallery.gallerywidget.recommend.util.RecommendCardFinder;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentHelper;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class WidgetSegmentDataHelper {
    private static final String TAG = "WidgetSegmentDataHelper";

    /**
     * The active set is computed once and used by both the row delete and the file sweep, so rows
     * and files are judged against the same SHA-1 list.
     */
    public static void optimizeWidgetSegmentCache() {

        // 01. 先清掉所有数据库缓存的重复项entity
        WidgetSegmentDBManager.getInstance().removeDuplicates();

        // 02. 找到还存在的widget中，还有多少原图被使用
        // 02-01. 找到所有"任意卡片里的关联图片sha1"或"推荐卡片待推荐的图片sha1"
        Set<String> activeSha1Set = collectActiveSha1Set();

        // 02-02. 清除所有数据库里没有的sha1的所有entity文件
        boolean isSuccess = WidgetSegmentDBManager.getInstance().deleteAllExcludeBySourceFileSha1Set(activeSha1Set);
        // When the active set is empty, the row delete removes nothing and reports true, while the
        // file sweep below removes every file in the folder.
        DefaultLogger.i(TAG, "optimizeWidgetSegmentCache -> delete inActive widgetSegmentEntity %b", isSuccess);

        // 03. 索引widget抠图目录下的文件，将没在上述sha1对应列表里的文件都清掉
        cleanInactiveCacheFiles(activeSha1Set);
    }

    public static Set<String> collectActiveSha1Set() {
        Set<String> pathList = new HashSet<>();
        // 01. 找到所有"任意卡片里的关联图片sha1"
        List<CustomWidgetDBEntity> allWidgets = CustomWidgetDBManager.getInstance().findAllCustomWidgets();
        if (BaseMiscUtil.isValid(allWidgets)) {
            // 02. 汇总卡片关联的图片路径
            for (CustomWidgetDBEntity entity: allWidgets) {
                if (!StringUtils.isEmpty(entity.getPicPathList())) {
                    pathList.addAll(GalleryWidgetUtils.getDataList(entity.getPicPathList()));
                }
            }
        }

        // (若集成推荐卡片)需要查找推荐卡片的图片路径列表，与上面内容进行合并，来判断活跃的sha1列表
        RecommendCardFinder recommendCardFinder = RecommendCardFinder.INSTANCE;
        List<String> cardImagePathList = recommendCardFinder.queryCurrentCardImagePaths();
        if (BaseMiscUtil.isValid(cardImagePathList)) {
            pathList.addAll(cardImagePathList);
        }

        // 03. 根据汇总的路径列表，去数据库查询对应的抠图缓存Entity列表
        List<WidgetSegmentEntity> segmentEntityList = WidgetSegmentDBManager.getInstance().queryByPicFilePathList(new ArrayList<>(pathList));

        // 04. 获取存在的抠图entity对应的原图sha1列表
        Set<String> existSegmentSha1Set = new HashSet<>();
        // queryByPicFilePathList returns null for an empty path set, and this check turns that
        // into an empty set.
        if (BaseMiscUtil.isValid(segmentEntityList)) {
            existSegmentSha1Set = segmentEntityList.stream().map(WidgetSegmentEntity::getSourceFileSha1).collect(Collectors.toSet());
        }

        // 05. 获取正在使用的推荐卡片的sha1
        List<String> cardImageSha1List = recommendCardFinder.queryCardTopImageSha1s();
        if (BaseMiscUtil.isValid(cardImageSha1List)) {
            existSegmentSha1Set.addAll(cardImageSha1List);
        }

        return existSegmentSha1Set;
    }

    public static void cleanInactiveCacheFiles(Set<String> excludeFileNameSet) {
        // Closed in the finally block, so the early returns below still release it.
        FileOperation fileOperation = FileOperation.begin("optimizeWidgetSegmentCache");

        try {
            // 03-02. 索引widget抠图目录下的文件
            File widgetSegmentCacheDir = getWidgetSegmentCacheDirFile();
            if (!fileOperation.checkAction(widgetSegmentCacheDir.getAbsolutePath()).run()) {
                DefaultLogger.fi(TAG, "optimizeWidgetSegmentCache finish -> cache folder not exist");
                return;
            }
            // listFiles returns null when the path is not a readable directory; that case is
            // handled together with an empty folder.
            File[] files = widgetSegmentCacheDir.listFiles();
            if (files == null || files.length == 0) {
                DefaultLogger.fi(TAG, "optimizeWidgetSegmentCache finish -> list file for cache folder is empty");
                return;
            }
            int count = 0;
            String suffix = ".webp";
            for (File file: files) {
                String fileName = file.getName();
                // Every .webp occurrence is removed, so abc.webp compares as abc, matching
                // getSegmentCacheFileName. A file with any other extension keeps it, never
                // matches, and is deleted.
                String subFileName = fileName.replace(suffix, "");
                if (!excludeFileNameSet.contains(subFileName)) {
                    // A failed delete is logged and skipped. It does not stop the loop and is not
                    // counted.
                    if (fileOperation.deleteAction(file.getAbsolutePath()).run()) {
                        DefaultLogger.i(TAG, "optimizeWidgetSegmentCache -> delete file %s", fileName);
                        count++;
                    } else {
                        DefaultLogger.w(TAG, "optimizeWidgetSegmentCache -> delete file %s fail", file.getAbsolutePath());
                    }

                }
            }
            DefaultLogger.fi(TAG, "optimizeWidgetSegmentCache finish -> delete %s inActive segmentCacheFile", count);
        } finally {
            fileOperation.close();
        }
    }


    public static List<WidgetSegmentData> getSegmentListFromDB(List<String> originImgPathList) {
        // A null or empty path list makes the query return null, so the result here is null rather
        // than an empty list.
        List<WidgetSegmentEntity> selectResultList = WidgetSegmentDBManager.getInstance().queryByPicFilePathList(originImgPathList);
        if (!BaseMiscUtil.isValid(selectResultList)) {
            return null;
        }

        // collect runs inside the try, so every checkAction call finishes before the FileOperation
        // is closed.
        try(FileOperation fileOperation = FileOperation.begin(TAG)) {
            return selectResultList
                    .stream()
                    .map(WidgetSegmentData::fromDBEntity)
                    .filter(segmentData -> segmentData.hasResult() &&
                            fileOperation.checkAction(segmentData.getSegmentBitmapFilePath()).run()
                    )
                    .collect(Collectors.toList());
        }
    }

    /**
     * Synchronized on the class, so two concurrent calls cannot both miss the path lookup for one
     * file and both insert a copied row. Result codes are 106 for an unsupported format, 102 for a
     * missing or empty source, 0 when nothing is cached, and otherwise whatever fromDBEntity sets
     * (0 or 100).
     */
    public static synchronized WidgetSegmentData getImageSegmentDataFromCache(String sourceImagePath) {
        DefaultLogger.i(TAG, "getImageSegmentDataFromCache for picPath %s", sourceImagePath);
        WidgetSegmentData resultError = new WidgetSegmentData();
        // 01. 判断源图是否支持抠图类型
        if (!ImageSegmentHelper.isSupportImageFormat(Uri.parse(sourceImagePath))) {

            DefaultLogger.w(TAG, "getImageSegmentDataFromCache fail => image file format not support");
            resultError.setResultCode(106);
            return resultError;
        }

        // 对于不存在或空文件进行过滤
        File originFile = new File(sourceImagePath);
        // A zero-length file is treated like a missing one and returns 102 before any database or
        // SHA-1 work.
        if (!originFile.exists() || originFile.length() == 0) {
            resultError.setResultCode(102);
            DefaultLogger.d(TAG, "getImageSegmentDataFromCache return empty result cause origin file not exist");
            return resultError;
        }

        // 02. 在数据库里，根据路径找到对应的抠图对象
        WidgetSegmentEntity existedEntity = WidgetSegmentDBManager.getInstance().queryByPicFilePath(sourceImagePath);
        if (existedEntity != null) {
            return WidgetSegmentData.fromDBEntity(existedEntity);
        }

        // 03. 找到文件对应的sha1
        String picSha1 = FileUtils.getSha1(sourceImagePath);
        // 04. 在数据库中，根据sha1找到对应的抠图对象
        WidgetSegmentEntity sameSha1Entity = WidgetSegmentDBManager.getInstance().queryByPicFileSha1(picSha1);
        if (sameSha1Entity == null) {

            DefaultLogger.i(TAG, "getImageSegmentDataFromCache return empty result cause no cache");
            // No row exists for this SHA-1 either, so the result keeps code 0.
            return resultError;
        }

        // 05. 保存数据库
        // 设置缓存的sha1结果
        WidgetSegmentEntity newEntity = new WidgetSegmentEntity.Builder()
                .setSourceFilePath(sourceImagePath)
                .setSourceFileSha1(picSha1)
                .setSegmentFilePath(sameSha1Entity.getSegmentFilePath())
                .setSegmentRectArray(sameSha1Entity.getSegmentRectArray())
                .setSegmentContourArray(sameSha1Entity.getSegmentSubjectContourArray())
                .build();
        WidgetSegmentDBManager.getInstance().add(newEntity);
        DefaultLogger.i(TAG, "getImageSegmentDataFromCache return result from same sha1 cache");
        return WidgetSegmentData.fromDBEntity(newEntity);
    }

    public static File getWidgetSegmentCacheDirFile() {
        // getExternalFilesDir(null) is the app's own external files directory. If it returns null,
        // the File constructor yields the relative path widgetSegmentCache.
        return new File(GalleryApp.sGetAndroidContext().getExternalFilesDir(null), "widgetSegmentCache") ;
    }

    public static String getSegmentCacheFileName(String sourceFileSha1) {
        return sourceFileSha1 + ".webp";
    }

    public static boolean isValidSegmentRect(float[] subjectRect) {
        // Needs exactly four values with the third and fourth above zero. For example {10, 20, 0,
        // 50} fails on the third value, and null fails too.
        return subjectRect != null && subjectRect.length == 4 && subjectRect[2] > 0 && subjectRect[3] > 0;
    }
}
