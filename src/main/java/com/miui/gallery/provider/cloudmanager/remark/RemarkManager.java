package com.miui.gallery.provider.cloudmanager.remark;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.provider.cloudmanager.remark.info.MediaRemarkEntity;
import com.miui.gallery.provider.cloudmanager.remark.info.RemarkInfoFactory;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The cloud manager's remarks: the file operations (move, copy, delete, recovery, purge) that the cloud manager
 * recorded for media and still has to carry out on their files. One per process: it loads the remarks that a
 * former process left (the remark table of the entity database) into {@link RemarkPriorityQueue}, whose
 * {@link RemarkFileExecutor} runs them; the cloud manager's tasks add theirs through it.
 */
public class RemarkManager {
    private static final String TAG = "RemarkManager";
    private static volatile RemarkManager sInstance;

    private RemarkManager() {
        List<IRemarkInfo> remarks = new ArrayList<>();
        List<MediaRemarkEntity> entities = GalleryEntityManager.getInstance().query(MediaRemarkEntity.class, null, null);
        if (entities != null) {
            for (MediaRemarkEntity entity : entities) {
                IRemarkInfo remark = RemarkInfoFactory.converterInfo(entity);
                if (remark != null) {
                    remarks.add(remark);
                }
            }
        }
        DefaultLogger.i(TAG, "init => %d remarks left from before", remarks.size());
        RemarkPriorityQueue.getInstance().initRemarkForLaunch(remarks);
    }

    public static RemarkManager getInstance() {
        if (sInstance == null) {
            synchronized (RemarkManager.class) {
                if (sInstance == null) {
                    sInstance = new RemarkManager();
                }
            }
        }
        return sInstance;
    }

    /** Queues the file operations of these media (saved first, so that they survive the process). */
    public void remarkMediaId(List<IRemarkInfo> remarks) {
        remarkMediaIdWithCallback(remarks, null, null, false);
    }

    /**
     * Queues these remarks; {@code consumer} runs on the entity database in the same transaction before they are
     * saved, {@code callback} after (also when there is no remark). The last flag is false at every caller of the
     * build; the queue's executor carries the file operations out either way.
     */
    public void remarkMediaIdWithCallback(List<IRemarkInfo> remarks, Consumer<SupportSQLiteDatabase> consumer,
            Runnable callback, boolean sync) {
        RemarkPriorityQueue.getInstance().addRemark(remarks, callback, consumer);
    }

    /** Whether a file operation of this media is still queued or running. */
    public boolean isCloudIdInRemark(long cloudId) {
        return RemarkPriorityQueue.getInstance().getAllRemarkMediaIds().contains(cloudId);
    }

    /** The media whose queued remark was made by this method type (RemarkInfoFactory's types). */
    public Set<Long> getRemarkCloudIdsByMethodType(int methodType) {
        Set<Long> ids = new HashSet<>();
        List<MediaRemarkEntity> entities = GalleryEntityManager.getInstance().query(MediaRemarkEntity.class,
                "methodType = ?", new String[]{String.valueOf(methodType)});
        if (entities != null) {
            for (MediaRemarkEntity entity : entities) {
                ids.add(entity.mCloudId);
            }
        }
        return ids;
    }

    /**
     * A user operation on these media begins: their queued file operations wait until it ends.
     *
     * @return the media whose file operation is running now and can't wait, or 0
     */
    public long markCloudIdsBeginUserOperation(long[] cloudIds) {
        return RemarkPriorityQueue.getInstance().pauseRemarkFileHandleByCloudIds(toList(cloudIds));
    }

    /** The user operation on these media ended: their file operations go on. */
    public void markCloudIdsEndUserOperation(long[] cloudIds) {
        RemarkPriorityQueue.getInstance().resumeRemarkFileHandleByCloudIds(toList(cloudIds));
    }

    private static List<Long> toList(long[] ids) {
        List<Long> list = new ArrayList<>(ids.length);
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }
}
