/*
 * Deletes gallery items. prepareDataBranch reads the delete reason into mDeleteReason and loads
 * the targets either by id or by path. executeMethod then sorts the targets into delete
 * categories, runs one batch task for each category, and reports the results. Because
 * executeMethod and createDeleteTask read mDeleteReason, prepareDataBranch has to run first, or
 * the field keeps its earlier value or the default 0. The tasks fill the shared localGroupIds map,
 * which is looked up by cloud id. Items with a positive entry there are sent to the feature
 * library and returned in the bundle.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.assistant.manager.MediaFeatureManager;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseBatchTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseCursorMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.cloud.GlobalCloudWithLocalFileDeleteTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.cloud.GlobalCloudWithoutLocalFileDeleteTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.local.GlobalLocalDeleteTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.notrash.GlobalNoTrashTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.secret.GlobalSecretDeleteTask;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DeleteMethod extends GlobalBaseCursorMethod<GlobalCloudItem> {
    /**
     * Holds the reason read in prepareDataBranch. The values 93 and 59 send every target to
     * NOTRASH.
     */
    public int mDeleteReason;

    @Override
    public void executeMethod(Context context, SupportSQLiteDatabase db,
                              MediaManager mediaManager, List<GlobalCloudItem> targets,
                              Bundle bundle, ArrayList<Long> forbidCloudIds) throws Exception {
        Map<DeleteMethodType, List<GlobalCloudItem>> catalogMap;
        // 按删除类型对目标进行分组
        try(FileOperation fileOperation = FileOperation.begin("galleryAction_Method_DeleteMethod",
                "DeleteMethod_executeMethod")) {
            // The reason is tested first, so with reason 93 even secret items fall into NOTRASH.
            // After that, localGroupId -1000 gives SECRET. An item with a server id is split by
            // whether its local file exists, and a missing path or file gives
            // SYNC_WITHOUT_LOCALFILE. Everything else is LOCAL.
            catalogMap = targets.stream().collect(Collectors.groupingBy(item -> {
                // 不需要放入回收站的分类
                if (!isNeedMoveFileToTrash(mDeleteReason)) {
                    return DeleteMethodType.NOTRASH;
                } else if (item.getLocalGroupId() == -1000L) {
                    return DeleteMethodType.SECRET;
                } else if (!TextUtils.isEmpty(item.getServerId())) {
                    if (!TextUtils.isEmpty(item.getLocalFile())) {
                        DocumentFile localFile = fileOperation.getDocumentFile(item.getLocalFile(),
                                IStoragePermissionStrategy.Permission.QUERY);
                        if (localFile != null && localFile.exists()) {
                            return DeleteMethodType.SYNC_WITH_LOCALFILE;
                        } else {
                            return DeleteMethodType.SYNC_WITHOUT_LOCALFILE;
                        }
                    } else {
                        return DeleteMethodType.SYNC_WITHOUT_LOCALFILE;
                    }
                } else {
                    return DeleteMethodType.LOCAL;
                }
            }));
        }

        List<String> needUpdateLocalPaths = new ArrayList<>();
        List<Long> needUpdateCloudIds = new ArrayList<>();

        Map<Long, Long> localGroupIds = new HashMap<>();
        // The grouping map does not fix an order, so the categories may run in any order. All of
        // them share one database, one MediaManager and one localGroupIds map.
        for(DeleteMethodType methodType : catalogMap.keySet()){
            List<GlobalCloudItem> globalCloudItems = catalogMap.get(methodType);
            if(!BaseMiscUtil.isValid(globalCloudItems))
                continue;
            GlobalBaseTask task = createDeleteTask(methodType, context, globalCloudItems, localGroupIds);
            if(task != null){
                task.run(db, mediaManager);
                // Secret items are left out of both lists, so deleting them does not refresh
                // widgets, notify the feature library or add to the reported count.
                if(methodType != DeleteMethodType.SECRET){
                    globalCloudItems.forEach(g -> {
                        if(!StringUtils.isEmpty(g.getLocalFile())){
                            needUpdateLocalPaths.add(g.getLocalFile());
                        }
                    });
                    globalCloudItems.forEach(g -> {
                        // An item is reported only when its task has stored a positive value for
                        // its cloud id. An item with no entry, or with 0, is skipped.
                        Long localId = localGroupIds.get(g.getCloudId());
                        if(localId!=null && localId>0)
                            needUpdateCloudIds.add(g.getCloudId());
                    });
                }
            }
        }

        // 通知特征库这些图片已被删除
        if(BaseMiscUtil.isValid(needUpdateCloudIds)){
            // The feature library is notified on the work handler instead of the calling thread.
            // The list is not modified after it is posted.
            ThreadManager.getWorkHandler().post(() -> {
                MediaFeatureManager.getInstance().onImageBatchDelete(needUpdateCloudIds);
            });
        }
        // 刷新桌面小部件
        GalleryWidgetUtils.checkRefreshCustomWidgetOnPicPathChanged(needUpdateLocalPaths);
        ArrayList<Long> needUpdateAlbumIds = new ArrayList<>(localGroupIds.keySet());
        // The bundle returns the reported cloud ids and their number, so "count" always equals the
        // length of "ids".
        bundle.putLongArray("ids",MiscUtil.ListToArray(needUpdateCloudIds));
        bundle.putLong("count", needUpdateCloudIds.size());
    }

    /**
     * 读取删除理由，并根据 delete_by 按 id 或路径获取待删除的条目
     */
    @Override
    public List<GlobalCloudItem> prepareDataBranch(Context context,
                                                    SupportSQLiteDatabase db,
                                                    MediaManager mediaManager,
                                                    String tag, Bundle methodParams,
                                                    Bundle targets,
                                                    ArrayList<Long> forbidCloudIds) throws Exception {
        // When the caller gives no reason, the default 24 is used, which keeps trash behaviour
        // because it is neither 93 nor 59.
        mDeleteReason = methodParams.getInt("extra_delete_reason", 24);
        // When delete_by is missing, getInt returns 0, so the targets are selected by id.
        int deleteType = methodParams.getInt("delete_by");
        List<GlobalCloudItem> deleteTargets = null;
        // Rows with NULL localFlag are kept. Rows whose localFlag is in the list are excluded,
        // except rows with localFlag 0 whose serverStatus is custom or recovery. This filter
        // applies only to selection by id.
        String mediaCondition = "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) "
                + "OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))";
        switch (deleteType){
            case 0:
                // extra_ids must be present, because Arrays.stream throws NullPointerException on
                // a null array.
                List<Long> media_of_ids = Arrays.stream(methodParams.getLongArray("extra_ids"))
                        .boxed().collect(Collectors.toList());
                deleteTargets = queryGlobalCloudItems(db, media_of_ids, mediaCondition);
                break;
            case 1:
            case 3:
                String[] extraPaths = methodParams.getStringArray("extra_paths");
                // Each path is looked up on its own, and a path with no matching row is skipped
                // silently. A null or empty array, or a delete_by value other than 0, 1 or 3,
                // leaves deleteTargets null.
                if(extraPaths!=null && extraPaths.length>0){
                    deleteTargets = new ArrayList<>(extraPaths.length);
                    for(int i=0; i<extraPaths.length; i++){
                        try (Cursor paths = GlobalCloudUtils.ensureCloudItemByPath(db, extraPaths[i])) {
                            if(paths!=null && paths.moveToFirst()){
                                deleteTargets.add(GlobalCloudItem.createFromCloudCursor(paths));
                            }
                        }
                    }
                }
                break;
        }
        return deleteTargets;
    }

    /**
     * Maps each category to its batch task. Every task receives the same localGroupIds map, which
     * it fills for executeMethod, and the current mDeleteReason.
     */
    public final GlobalBaseBatchTask createDeleteTask(DeleteMethodType type, Context context,
                                                 List globalCloudItems, Map<Long, Long> localGroupIds){
        switch (type){
            case LOCAL:
                return new GlobalLocalDeleteTask(context, globalCloudItems, localGroupIds, mDeleteReason);
            case SYNC_WITHOUT_LOCALFILE:
                return new GlobalCloudWithoutLocalFileDeleteTask(context, globalCloudItems, localGroupIds, mDeleteReason);
            case SYNC_WITH_LOCALFILE:
                return new GlobalCloudWithLocalFileDeleteTask(context, globalCloudItems, localGroupIds, mDeleteReason);
            case SECRET:
                return new GlobalSecretDeleteTask(context, globalCloudItems, localGroupIds, mDeleteReason);
            case NOTRASH:
                return new GlobalNoTrashTask(context, globalCloudItems, localGroupIds, mDeleteReason);
        }
        return null;
    }

    /**
     * Returns false only for reasons 93 and 59. Every other value, including 0, means the file
     * should go to the trash.
     */
    public static boolean isNeedMoveFileToTrash(int dr) {
        return !(dr == 93 ||
                dr == 59);
    }

    public enum DeleteMethodType{
        //依赖本地和服务器文件的任务
        SYNC_WITH_LOCALFILE,
        SYNC_WITHOUT_LOCALFILE,
        LOCAL,
        SECRET,
        NOTRASH;
    }
}
