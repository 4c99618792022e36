/*
 * Builds the semi scan tasks for a quick scan from two sources: known album folders, and images
 * and videos that MediaStore reports as added or changed since the last saved scan point.
 * createMediaProviderTask queries both media tables and puts the newest 20 paths of each type into
 * a first task. It then splits the rest either as a flat path list or, past 100 paths, by parent
 * folder, skipping folders already in the album set that initAlbumPath loads once. The queries
 * record the highest date_added and generation_modified seen. Listeners save these with the task
 * start time once every task of a media type has finished uncancelled.
 */
package com.miui.gallery.scanner.core.task.convertor.internal.base;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.ScanContracts;
import com.miui.gallery.scanner.core.task.BaseScanTaskStateListener;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.semi.ImprintedScanPathsTask;
import com.miui.gallery.scanner.core.task.semi.NewDirScanPathsTask;
import com.miui.gallery.scanner.core.task.semi.ScanPathsTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.storage.constants.MIUIStorageConstants;
import com.miui.gallery.util.ArrayUtils;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FasterScanner {
    public static final boolean IS_SUPPORT_GENERATION_MODIFIED = true;
    /**
     * Column order is relied on: the cursor handlers read the path at index 0, date_added at 1 and
     * generation_modified at 2.
     */
    public static final String[] FIND_NEW_MEDIA_PROJECTION = {"_data", "date_added", "generation_modified"};
    public static final String[] FIND_OLD_PROJECTION = {"localPath"};

    // 此次扫描任务开始时间
    public long taskStartTime = 0;
    /**
     * Each Data holds running maxima. The normal one is filled by queries with isFast true, and
     * its generation values are what the listeners persist; the patch one only receives values
     * from queries with isFast false.
     */
    public final Data mNormalTaskData = new Data(); // 记录快速扫描读取到的最大时间戳
    public final Data mPatchTaskData = new Data();

    // 专辑路径
    public boolean mPathInit = false;
    public List<String> mCameraPath; // 相机路径
    public List<String> mExistAlbumPath; // 存量的普通相册路径
    public List<String> mWhitelistPath; // 白名单相册路径
    /**
     * Union of the deduplicated camera, existing and whitelist folders. createSplitTasks drops any
     * media path whose parent folder is in this set. The set stays empty until initAlbumPath runs.
     */
    public Set<String> mAllAlbumPath = new HashSet<>();

    /**
     * Loads the album folders if needed and returns one array joining the ImprintedScanPathsTask
     * results for the camera, existing and whitelist folders, all with the factory config for
     * scene code 2.
     */
    public SemiScanTask[] createAlbumTask(Context context) {

        //2 将相册分为: 存量相册, 相机相册, 白名单相册3个种类
        ScanTaskConfig albumConfig = ScanTaskConfigFactory.get(2);
        initAlbumPath(context);
        return ArrayUtils.concatSafe(
                ImprintedScanPathsTask.create(context, mCameraPath, true, albumConfig, "scanCamera"),
                ImprintedScanPathsTask.create(context, mExistAlbumPath, true, albumConfig, "scanExists"),
                ImprintedScanPathsTask.create(context, mWhitelistPath, true, albumConfig, "scanWhiteList"));
    }

    public SemiScanTask[] createMediaProviderTask(Context context) {
        List<SemiScanTask> allTask = new ArrayList<>();
        List<SemiScanTask> tempImageTasks = new ArrayList<>();
        List<SemiScanTask> tempVideosTasks = new ArrayList<>();
        // Recorded before querying, so the scan time saved later is the start of this run; media
        // added while tasks run has date_added at or after it and is found again next time.
        taskStartTime = System.currentTimeMillis();

        //1.1 读取新增图片/视频
        long imageTime = GalleryPreferences.MediaScanner.getLastImagesScanTime();
        long imageGeneration = GalleryPreferences.MediaScanner.getLastImagesGeneration();
        List<String> imagePaths = scanMediaProviderImages(context, imageTime / 1000, imageGeneration, true);
        long videoTime = GalleryPreferences.MediaScanner.getLastVideosScanTime();
        long videoGeneration = GalleryPreferences.MediaScanner.getLastVideosGeneration();
        List<String> videoPaths = scanMediaProviderVideos(context, videoTime / 1000, videoGeneration, true);
        //1.2 建立默认的拆分扫描任务
        ScanTaskConfig defaultImageTaskConfig = new ScanTaskConfig.Builder().cloneFrom(ScanTaskConfigFactory.get(3)).build();
        ScanTaskConfig defaultVideoTaskConfig = new ScanTaskConfig.Builder().cloneFrom(ScanTaskConfigFactory.get(4)).build();
        //1.2.1 为前面的路径创建ImprintedScanPathsTask拆分扫描任务
        imagePaths = createPriorTasks(context, defaultImageTaskConfig, "scanMediaProviderAllImages", imagePaths, allTask, tempImageTasks);
        videoPaths = createPriorTasks(context, defaultVideoTaskConfig, "scanMediaProviderAllVideos", videoPaths, allTask, tempVideosTasks);
        //1.2.2 为剩余路径创建拆分任务, 路径数量超过阈值时按文件夹分组
        Set<String> createdSecretPathSet = new HashSet<>();
        boolean imageStrategy = createSplitTasks(context, defaultImageTaskConfig, "scanMediaProviderAllImages", imagePaths, allTask, tempImageTasks, createdSecretPathSet, false);
        // A listener is attached only when tasks exist, and only after the image pass is complete
        // so its counter matches the final image task count. With no image tasks the saved image
        // scan point stays unchanged.
        if (tempImageTasks.size() > 0) {
            addImageStateListener(tempImageTasks);
        }
        // The image result goes into the parameter named videoStrategy. As a result, more than 100
        // remaining image paths also force folder grouping for videos, even for a handful of video
        // paths. The logged value is the video pass result.
        boolean videoStrategy = createSplitTasks(context, defaultVideoTaskConfig, "scanMediaProviderAllVideos", videoPaths, allTask, tempVideosTasks, createdSecretPathSet, imageStrategy);
        if (tempVideosTasks.size() > 0) {
            addVideoStateListener(tempVideosTasks);
        }
        DefaultLogger.fd("FasterScanner", "split strategy is: " + videoStrategy);
        return allTask.toArray(new SemiScanTask[0]);
    }

    /**
     * 对于已解读到内存的文件路径列表：
     *
     * 1、路径数量不超过阈值且videoStrategy为false时，直接把文件路径划分到{@link ImprintedScanPathsTask}中。
     * 2、否则按parentPath分组，该文件夹文件的数量大于1，就建立{@link NewDirScanPathsTask}任务，
     * 否则加入到{@link ImprintedScanPathsTask}策略。
     *
     * @param videoStrategy 图片tasks已采用分组策略时为true，那么视频任务也直接采用这个策略
     * @return 是否采用了分组策略
     */
    public final boolean createSplitTasks(Context context, ScanTaskConfig config, String pre, List<String> paths, List<SemiScanTask> allTask, List<SemiScanTask> tempTasks, Set<String> containSet, boolean videoStrategy) {
        boolean splitStrategy = false;
        if (BaseMiscUtil.isValid(paths)) {
            List<SemiScanTask> newDirTasks = new ArrayList<>();
            // Exactly 100 remaining paths still take the flat branch; 101 switch to grouping.
            // Example: 150 paths where 120 sit in one folder outside the album set and 30 each sit
            // alone in their own folder. This gives one NewDirScanPathsTask for the shared folder
            // plus ImprintedScanPathsTask tasks for the 30 single paths.
            if (paths.size() > 100 || videoStrategy) {
                splitStrategy = true;
                initAlbumPath(context);
                Map<String, Set<String>> needHandle = new HashMap<>();
                paths.stream()
                        .map(it -> new Pair<>(BaseFileUtils.getParentFolderPath(it), it))
                        //过滤已存在相册的路径
                        .filter(it -> !mAllAlbumPath.contains(it.first))
                        //按父目录分组
                        .forEach(it -> {
                            Set<String> pathList = needHandle.get(it.first);
                            if (pathList == null) {
                                // A set per folder, so a path reported twice counts only once
                                // toward the more-than-one test.
                                pathList = new HashSet<>();
                                needHandle.put(it.first, pathList);
                            }
                            pathList.add(it.second);
                        });
                List<String> paths1 = new ArrayList<>();
                for (Map.Entry<String, Set<String>> it : needHandle.entrySet()) {
                    if (it.getValue().size() > 1) {
                        // 2.不同文件夹的scanPath用不同的task处理
                        if (containSet.add(it.getKey())) {
                            newDirTasks.add(NewDirScanPathsTask.create(context, it.getKey(), config, pre));
                        }
                    } else {
                        // Folders with exactly one new file fall back to the flat path list
                        // instead of getting a folder task.
                        paths1.addAll(it.getValue());
                    }
                }
                if (paths1.size() > 0) {
                    // 快速扫描
                    newDirTasks.addAll(Arrays.asList(ImprintedScanPathsTask.create(context, paths1, true, config, pre)));
                }
            } else {
                // 快速扫描
                newDirTasks.addAll(Arrays.asList(ImprintedScanPathsTask.create(context, paths, true, config, pre)));
            }
            //存储数据到tempTasks, allTask中
            if (newDirTasks.size() > 0) {
                // Every task created here goes into both the overall result and the per-type list
                // that later receives the completion listener.
                allTask.addAll(newDirTasks);
                tempTasks.addAll(newDirTasks);
            }
        }
        return splitStrategy;
    }

    /**
     * Passes up to the first 20 paths to one ImprintedScanPathsTask.create call and returns the
     * rest as a sublist view of the input. Once 20 or fewer paths are all used, it returns an
     * empty list. Example: 25 paths give tasks for paths 0 to 19 and return the 5 after them.
     * Input that fails isValid is returned unchanged with no task created.
     */
    public static List<String> createPriorTasks(Context context, ScanTaskConfig config, String pre, List<String> paths, List<SemiScanTask> allTask, List<SemiScanTask> tempTasks) {
        if (BaseMiscUtil.isValid(paths)) {
            int min = Math.min(paths.size(), 20);
            List<SemiScanTask> newDirTask = Arrays.asList(ImprintedScanPathsTask.create(context, paths.subList(0, min), true, config, pre));
            allTask.addAll(newDirTask);
            tempTasks.addAll(newDirTask);
            if (min < paths.size()) {
                paths = paths.subList(min, paths.size());
            } else {
                paths = Collections.emptyList();
            }
        }
        return paths;
    }


    /**
     * One counter is shared by all image tasks. Each uncancelled completion decrements it, and
     * only the decrement that reaches zero saves the highest image generation seen and
     * taskStartTime; both are read at that moment, not when the listener is built. A cancelled
     * task does not decrement, so if each task reports once, the count stays above zero and the
     * scan point is not advanced.
     */
    private void addImageStateListener(List<SemiScanTask> imageTasks) {
        BaseScanTaskStateListener<ScanPathsTask> listener = new BaseScanTaskStateListener<ScanPathsTask>() {
            private AtomicInteger mTaskCount = new AtomicInteger(imageTasks.size());

            @Override
            public void onDone(ScanPathsTask task, ScanContracts.StatusReason statusReason) {
                if (!task.isCancelled() && mTaskCount.decrementAndGet() == 0) {
                    GalleryPreferences.MediaScanner.setLastImagesGeneration(mNormalTaskData.updateImageTime);
                    GalleryPreferences.MediaScanner.setLastImagesScanTime(taskStartTime);
                }
            }
        };
        for (SemiScanTask task : imageTasks) {
            task.addStateListener(listener);
        }
    }

    /**
     * Same counting scheme as the image listener, applied to the video tasks and saving the video
     * generation and scan time.
     */
    private void addVideoStateListener(List<SemiScanTask> videoTasks) {
        BaseScanTaskStateListener<ScanPathsTask> listener = new BaseScanTaskStateListener<ScanPathsTask>() {
            private AtomicInteger mTaskCount = new AtomicInteger(videoTasks.size());

            @Override
            public void onDone(ScanPathsTask task, ScanContracts.StatusReason statusReason) {
                if (!task.isCancelled() && mTaskCount.decrementAndGet() == 0) {
                    GalleryPreferences.MediaScanner.setLastVideosGeneration(mNormalTaskData.updateVideoTime);
                    GalleryPreferences.MediaScanner.setLastVideosScanTime(taskStartTime);
                }
            }
        };
        for (SemiScanTask task : videoTasks) {
            task.addStateListener(listener);
        }
    }


    /**
     * @param isFast 是否是快速扫描, 决定读取到的时间戳记录到mNormalTaskData还是mPatchTaskData
     */
    public final List<String> scanMediaProviderImages(Context context, long timeStamp, long generation, boolean isFast) {
        String newImageWhere;
        // With the constant true, a row qualifies when it was added at or after the saved time in
        // seconds or when its generation_modified exceeds the saved generation, which also picks
        // up older rows changed since. Example: time 5000 and generation 50 give "date_added >=
        // 5000 or generation_modified > 50 ".
        if (IS_SUPPORT_GENERATION_MODIFIED) {
            newImageWhere = String.format(Locale.US, "date_added >= %s or generation_modified > %s ", timeStamp, generation);
        } else {
            newImageWhere = String.format(Locale.US, "date_added >= %s", timeStamp);
        }
        DefaultLogger.fd("FasterScanner", "  findNewImageWhere is: " + newImageWhere);
        // safeQuery hands the cursor to the lambda, whose return value becomes the result. The
        // lambda returns null rather than an empty list when the cursor is null or empty.
        List<String> newPath = SafeDBUtil.safeQuery(context, MediaStore.Images.Media.getContentUri("external"),
                FIND_NEW_MEDIA_PROJECTION,
                newImageWhere, null,
                "date_added DESC ",
                cursor -> {
                    int size = cursor != null ? cursor.getCount() : 0;
                    DefaultLogger.fd("FasterScanner", "Imagecursor Count is: " + size);
                    ArrayList<String> paths = null;
                    if (cursor != null && cursor.getCount() > 0) {
                        paths = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            paths.add(cursor.getString(0));
                            long imageTimeStamp = cursor.getLong(1);
                            if (isFast) {
                                if (mNormalTaskData.addImageTime < imageTimeStamp) {
                                    mNormalTaskData.addImageTime = imageTimeStamp;
                                }
                            } else {
                                if (mPatchTaskData.addImageTime < imageTimeStamp) {
                                    mPatchTaskData.addImageTime = imageTimeStamp;
                                }
                            }
                            if (IS_SUPPORT_GENERATION_MODIFIED) {
                                long modifiedGeneration = cursor.getLong(2);
                                if (isFast) {
                                    if (mNormalTaskData.updateImageTime < modifiedGeneration) {
                                        mNormalTaskData.updateImageTime = modifiedGeneration;
                                    }
                                } else {
                                    if (mPatchTaskData.updateImageTime < modifiedGeneration) {
                                        mPatchTaskData.updateImageTime = modifiedGeneration;
                                    }
                                }
                            }
                        }
                    }
                    DefaultLogger.fd("FasterScanner", "####read Imagecursors end: ");
                    return paths;
                }
        );
        return newPath;
    }

    /**
     * Mirrors the image query against the video table, recording maxima into the video fields; the
     * variable imageTimeStamp here holds a video's date_added.
     */
    public final List<String> scanMediaProviderVideos(Context context, long timeStamp, long generation, boolean isFast) {
        String newVideoWhere;
        if (IS_SUPPORT_GENERATION_MODIFIED) {
            newVideoWhere = String.format(Locale.US, "date_added >= %s or generation_modified > %s ", timeStamp, generation);
        } else {
            newVideoWhere = String.format(Locale.US, "date_added >= %s", timeStamp);
        }
        DefaultLogger.fd("FasterScanner", "  findNewVideoWhere is: " + newVideoWhere);
        List<String> newPath = SafeDBUtil.safeQuery(context, MediaStore.Video.Media.getContentUri("external"),
                FIND_NEW_MEDIA_PROJECTION,
                newVideoWhere, null,
                "date_added DESC ",
                cursor -> {
                    int size = cursor != null ? cursor.getCount() : 0;
                    DefaultLogger.fd("FasterScanner", "Videocursor Count is: " + size);
                    ArrayList<String> paths = null;
                    if (cursor != null && cursor.getCount() > 0) {
                        paths = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            paths.add(cursor.getString(0));

                            long imageTimeStamp = cursor.getLong(1);
                            if (isFast) {
                                if (mNormalTaskData.addVideoTime < imageTimeStamp) {
                                    mNormalTaskData.addVideoTime = imageTimeStamp;
                                }
                            } else {
                                if (mPatchTaskData.addVideoTime < imageTimeStamp) {
                                    mPatchTaskData.addVideoTime = imageTimeStamp;
                                }
                            }
                            if (IS_SUPPORT_GENERATION_MODIFIED) {
                                long modifiedGeneration = cursor.getLong(2);
                                if (isFast) {
                                    if (mNormalTaskData.updateVideoTime < modifiedGeneration) {
                                        mNormalTaskData.updateVideoTime = modifiedGeneration;
                                    }
                                } else {
                                    if (mPatchTaskData.updateVideoTime < modifiedGeneration) {
                                        mPatchTaskData.updateVideoTime = modifiedGeneration;
                                    }
                                }
                            }
                        }
                    }
                    return paths;
                }
        );
        return newPath;
    }

    /**
     * Runs its body once per instance: the flag is set first, so later calls return at once even
     * if this one throws part way. One TaskDeDupUtil serves all three lists. A folder kept as a
     * camera path is therefore dropped from the existing and whitelist lists, and an existing
     * album folder is dropped from the whitelist list.
     */
    public final void initAlbumPath(Context context) {
        if (!mPathInit) {
            mPathInit = true;
            TaskDeDupUtil deDupUtil = new TaskDeDupUtil(context);
            //1.1 相机路径
            List<String> cameraPath = Lists.newArrayList(MIUIStorageConstants.DIRECTORY_CAMERA_PATH);
            mCameraPath = deDupUtil.filter(cameraPath, true);
            mAllAlbumPath.addAll(mCameraPath);
            //1.2 查询存量专辑，并加入到mAllAlbumPath中，用于过滤新增图片
            List<String> paths = SafeDBUtil.safeQuery(
                    context,
                    GalleryContract.Album.URI,
                    FIND_OLD_PROJECTION,
                    "(localFlag IS NULL OR localFlag NOT IN (-1, 0, 2) OR (localFlag=0 AND (serverStatus='custom'))) AND  ( attributes & 2048 = 0)",
                    null, "dateModified DESC",
                    new SafeDBUtil.QueryHandler<ArrayList<String>>() {
                        @Override
                        public ArrayList<String> handle(Cursor cursor) {
                            ArrayList<String> paths = null;
                            if (cursor != null) {
                                paths = new ArrayList<>(cursor.getCount());
                                while (cursor.moveToNext()) {
                                    paths.add(cursor.getString(0));
                                }
                            }
                            return paths;
                        }
                    });
            // With false, album folders missing from disk are kept, while an existing path that is
            // a plain file is still dropped.
            mExistAlbumPath = deDupUtil.filter(paths, false);
            mAllAlbumPath.addAll(mExistAlbumPath);

            //1.3 白名单相册路径
            mWhitelistPath = deDupUtil.filter(CloudControlStrategyHelper.getAlbumsInWhiteList(), true);
            mAllAlbumPath.addAll(mWhitelistPath);
        }
    }


    /**
     * Running maxima from the MediaStore queries: the add fields hold date_added in seconds and
     * the update fields hold generation_modified values. All start at 0, so the first positive
     * value always replaces them.
     */
    public static class Data {
        public long addImageTime = 0L;
        public long addVideoTime = 0L;
        public long updateImageTime = 0L;
        public long updateVideoTime = 0L;
    }

    public static class TaskDeDupUtil {
        /**
         * Orders by File.lastModified descending, and a missing path reports 0 so it sorts last.
         * Example: folders modified at 200 and 100 come out as 200, then 100.
         */
        public static final Comparator<String> DIRECTORY_COMPARATOR = new Comparator<String>() {
            @Override
            public int compare(String path1, String path2) {
                File file1 = new File(path1);
                File file2 = new File(path2);
                return -Long.compare(file1.lastModified(), file2.lastModified());
            }
        };
        public final Context mContext;
        /**
         * Regularized forms of every path kept so far, across all filter calls on this instance.
         */
        public final Set<String> mAllPaths;

        public TaskDeDupUtil(Context context) {
            mContext = context;
            mAllPaths = new HashSet<>();
        }

        /**
         * Expands each path through a common relative form into its absolute paths and skips the
         * null results. It skips paths that do not exist when filterExist is true, and always
         * skips existing non-directories. Duplicates are detected on the regularized form, but the
         * absolute path as produced is what gets returned. The result is sorted newest-modified
         * first, and input failing isValid yields an immutable empty list.
         */
        public List<String> filter(List<String> paths, boolean filterExist) {
            List<String> needAddPaths = new ArrayList<>();
            if (!BaseMiscUtil.isValid(paths)) {
                return Collections.emptyList();
            }
            for (String path : paths) {
                String commonPath = StorageUtils.ensureCommonRelativePath(path);
                String[] absPaths = StorageUtils.getAbsolutePath(mContext, commonPath);
                if (absPaths == null) {
                    continue;
                }
                for (String absPath : absPaths) {
                    File file = new File(absPath);
                    if (filterExist && !file.exists()) {
                        continue;
                    }
                    if (file.exists() && !file.isDirectory()) {
                        continue;
                    }
                    String regularizePath = BaseFileUtils.regularizationPath(absPath);
                    // 去除重复路径
                    if (!mAllPaths.contains(regularizePath)) {
                        needAddPaths.add(absPath);
                        mAllPaths.add(regularizePath);
                    }
                }
            }
            Collections.sort(needAddPaths, DIRECTORY_COMPARATOR);
            return needAddPaths;
        }
    }
}
