/*
 * Coordinates the favorite and album-info tasks. dataSave creates both tasks and runs their saves
 * synchronously on the caller's thread. dataRecover runs both recoveries in one background pool
 * job. The static task fields carry the instances from save to recovery, so a task whose field is
 * still null is skipped. A persisted flag stops recovery from running again.
 */
package com.miui.gallery.provider.datarecovery;

import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * @description：用于保存全局同步过程中易被重置的特定数据，用于完成同步后恢复这些数据
 * 用法：在全局同步初始阶段调用 dataSave()，之后在任意不影响dataSave()方法运行的地方调用 dataRecover()
 */
public class SaveAndRecoverDataHelper {

    public static Future<Void> mRecoverJob;
    public static IDataSaveAndRecovery mFavoriteTask;
    public static IDataSaveAndRecovery mAlbumTask;

    public static void dataSave() {
        DefaultLogger.fd("GlobalSync--SaveAndRecoverDataHelper","data is dataSave.");
        mFavoriteTask = new FavoriteSaveAndRecoveryImpl();
        mFavoriteTask.save();
        mAlbumTask = new AlbumInfoSaveAndRecoveryImpl();
        mAlbumTask.save();
    }
    public static void dataRecover() {
        if(GoogleSyncSPHelper.isDataRecover()) {
            DefaultLogger.fd("GlobalSync--SaveAndRecoverDataHelper","data is recovered. return");
            return;
        }
        // A new job is not submitted while one is still outstanding; the job clears mRecoverJob
        // itself when it finishes.
        if(mRecoverJob != null && !mRecoverJob.isCancelled()) {
            DefaultLogger.fd("GlobalSync--SaveAndRecoverDataHelper","data is recovering. return");
            return;
        }
        DefaultLogger.fd("GlobalSync--SaveAndRecoverDataHelper","data is begin recover.");

        mRecoverJob = ThreadManager.getMiscPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                if(mFavoriteTask != null) {
                    mFavoriteTask.recovery();
                }
                if(mAlbumTask != null) {
                    mAlbumTask.recovery();
                }
                // Clearing the reference lets a later dataRecover submit again, as long as the
                // persisted flag is not set.
                mRecoverJob = null;
                return null;
            }
        });
        GalleryWidgetUtils.refreshCustomWidgetOnGlobalCloudReset();
        // The flag is written right after submission, not when the job ends, so later calls return
        // early even if the job has not finished yet.
        GoogleSyncSPHelper.saveIsDataRecover();
    }

}
