/*
 * Writes trash bin items to the database after filtering them, and announces every write.
 * saveToTrashDB sends its items through checkBeforeUpdateOrInsert. That step drops nulls and
 * rubbish-album items, then removes items matching stored rows that share a cloudServerId and have
 * status 0. It then updates in place any item whose cloudId already has a stored row and takes it
 * out of the batch. addTrashBinItem inserts whatever remains in one transaction. Insert, update
 * and delete all end in notifyTrashItemsChanged, which posts a persist event and notifies
 * trash_bin URIs in chunks.
 */
package com.miui.gallery.trash;

import android.content.ContentResolver;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.dao.base.EntityTransaction;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class SaveToTrashUtils {

    public static boolean saveToTrashDB(TrashBinItem trashBinItem) {
        if (trashBinItem == null) {
            // A null item counts as success with nothing written.
            return true;
        }
        List<TrashBinItem> TrashBinItemList = new ArrayList<>();
        TrashBinItemList.add(trashBinItem);

        return saveToTrashDB(TrashBinItemList);
    }


    /**
     * 过滤脏数据后插入：cloudServerId 相同且 status 为0的丢弃，cloudId 相同的只更新
     */
    public static boolean saveToTrashDB(Collection<TrashBinItem> trashBinItemList) {
        // Returns null only when the input is null; otherwise it returns the filtered items still
        // to be inserted.
        Collection<TrashBinItem> trashBinItems = checkBeforeUpdateOrInsert(trashBinItemList);

        if (BaseMiscUtil.isValid(trashBinItems)) {
            addTrashBinItem(trashBinItems);
        }
        // Returns true on every path that does not throw, so callers cannot detect a failed write
        // from the result.
        return true;
    }


    public static Collection<TrashBinItem> checkBeforeUpdateOrInsert(Collection<TrashBinItem> trashBinItemList) {
        if (trashBinItemList == null) {
            return null;
        }
        // Reassigned to a newly collected list, so the removals below do not touch the caller's
        // collection.
        trashBinItemList = trashBinItemList.stream().filter(trashBinItem -> {
            if (trashBinItem == null) {
                return false;
            }
            return canContinue(trashBinItem);

        }).collect(Collectors.toList());
        DefaultLogger.d("SaveToTrashUtil", "checkBeforeUpdateOrInsert [%s] start", trashBinItemList.size());
        // The server-id check runs before the cloudId check, so an item dropped as dirty is never
        // updated.
        if (BaseMiscUtil.isValid(trashBinItemList)) {
            //check---根据cloudServerId排除脏数据(status=0)
            dupSameServeIdItem(trashBinItemList);
        }

        if (BaseMiscUtil.isValid(trashBinItemList)) {
            //check---根据cloudId更新 有相同的cloudid只更新字段信息 不做插入操作
            dupSameCloudIdItem(trashBinItemList);
        }
        DefaultLogger.d("SaveToTrashUtil", "checkBeforeUpdateOrInsert [%s] finish", trashBinItemList.size());

        return trashBinItemList;
    }

    public static void dupSameCloudIdItem(Collection<TrashBinItem> trashBinItemList) {
        List<Long> cloudIds = new ArrayList<>();
        for (TrashBinItem binItem : trashBinItemList) {
            // Only positive cloudIds are looked up; items with cloudId 0 or below are never
            // updated here and stay in the batch.
            if (binItem.getCloudId() > 0) {
                cloudIds.add(binItem.getCloudId());
            }
        }

        if (BaseMiscUtil.isValid(cloudIds)) {
            Collection<TrashBinItem> itemByArgs = getItemByArgs("cloudId", cloudIds);
            if (BaseMiscUtil.isValid(itemByArgs)) {
                // If several stored rows share a cloudId, the merge keeps the later row's id; for
                // example rows (cloudId 7, id 3) and (cloudId 7, id 9) map 7 to 9.
                final Map<Long, Long> map = itemByArgs.stream().collect(Collectors.toMap(TrashBinItem::getCloudId, TrashBinItem::getId, (a, b) -> b));
                List<Long> hasUpdateId = new ArrayList<>();
                trashBinItemList.forEach(new Consumer<TrashBinItem>() {
                    @Override
                    public void accept(TrashBinItem trashBinItem) {
                        Long aLong = map.get(trashBinItem.getCloudId());
                        // The item takes the stored row id, so the update writes to that row
                        // instead of adding a new one.
                        if (map.containsKey(trashBinItem.getCloudId()) && aLong != null) {
                            trashBinItem.setRowId(aLong);
                            updateTrashBinItem(trashBinItem);
                            hasUpdateId.add(trashBinItem.getCloudId());
                        }
                    }
                });
                // Removal is by cloudId, so every batch item sharing an updated cloudId leaves the
                // batch.
                if (BaseMiscUtil.isValid(hasUpdateId)) {
                    //清除已经update的item
                    trashBinItemList.removeIf(trashBinItem -> hasUpdateId.contains(trashBinItem.getCloudId()));
                }
            }
        }
    }

    public static void dupSameServeIdItem(Collection<TrashBinItem> trashBinItemList) {
        List<String> cloudServerIds = new ArrayList<>();
        for (TrashBinItem binItem : trashBinItemList) {
            // Null cloudServerIds are kept and become the SQL literal NULL in getItemByArgs.
            cloudServerIds.add(binItem.getCloudServerId());
        }
        Collection<TrashBinItem> itemByArgs = getItemByArgs("cloudServerId", cloudServerIds);
        if (BaseMiscUtil.isValid(itemByArgs)) {
            //根据cloudServerId排除status为0的
            Set<TrashBinItem> toRemoved = itemByArgs.stream().filter(trashBinItem -> {
                return trashBinItem != null && trashBinItem.getStatus() == 0;
            }).collect(Collectors.toSet());
            // removeAll matches stored rows against batch items by TrashBinItem equality, so which
            // items drop depends on how that class defines equals.
            trashBinItemList.removeAll(toRemoved);

            if (BaseMiscUtil.isValid(toRemoved)) {
                DefaultLogger.d("SaveToTrashUtil", "dupSameServeIdItem [%s]!]", toRemoved.size());
            }
        }
    }

    public static void addTrashBinItem(Collection<TrashBinItem> trashBinItemList) {
        if (!BaseMiscUtil.isValid(trashBinItemList)) {
            return;
        }
        EntityManager entityManager = GalleryEntityManager.getInstance();
        EntityTransaction entityTransaction = entityManager.getTransaction();
        // The insert runs between begin and commit; end in the finally block runs even if the
        // insert throws, and commit is then skipped.
        entityTransaction.begin();
        try {
            long insert = entityManager.insert(trashBinItemList);
            if (insert > 0) {
                DefaultLogger.d("SaveToTrashUtil", "addTrashBinItem [%s] success!",
                        TextUtils.join(",", trashBinItemList.stream().map(TrashBinItem::getFileName).collect(Collectors.toList())));
            }
            entityTransaction.commit();
        } finally {
            entityTransaction.end();
        }

        // Ids are read after the insert and pass through a set, so each id is notified once and
        // their order is not kept.
        List<Long> collect = new ArrayList<>();
        collect.addAll(trashBinItemList.stream().map(TrashBinItem::getId).collect(Collectors.toSet()));

        notifyTrashItemsChanged(collect, ContentResolver.NOTIFY_INSERT);
    }

    public static boolean canContinue(TrashBinItem trashBinItem) {
        // An attribute value of 0 is treated as having no album and always passes.
        if (trashBinItem.getAlbumAttributes() != 0L &&
                CloudUtils.isRubbishAlbum(trashBinItem.getAlbumAttributes())) {
            return false;
        }
        return true;
    }

    public static List<TrashBinItem> getItemByArgs(String column, Collection args) {
        if (BaseMiscUtil.isValid(args)) {
            EntityManager entityManager = GalleryEntityManager.getInstance();
            List<String> sqlValues = new ArrayList<>();
            for (Object arg : args) {
                // Each value is quoted with sqlEscapeString; for example ids [5, 8] give cloudId
                // in ( '5','8' ).
                sqlValues.add(arg == null ? "NULL" : DatabaseUtils.sqlEscapeString(String.valueOf(arg)));
            }
            List<TrashBinItem> query = entityManager.query(TrashBinItem.class, String.format(column + " in ( %s ) "
                    , TextUtils.join(",", sqlValues)), null, null, null);
            // An empty result is returned as null, the same as an empty args collection.
            if (BaseMiscUtil.isValid(query)) {
                return query;
            }
        }
        return null;
    }

    public static void updateTrashBinItem(TrashBinItem trashBinItem) {
        if (trashBinItem == null) {
            return;
        }
        EntityManager entityManager = GalleryEntityManager.getInstance();
        // The update count is only logged; the notification below is sent even when no row
        // changed.
        long update = entityManager.update(trashBinItem);
        boolean flag = update > 0;
        DefaultLogger.d("SaveToTrashUtil", "update trashBinItem filePath[%s] status[%s] %s!",
                trashBinItem.getFileName(), trashBinItem.getStatus(), flag ? "success" : "fail");

        List<Long> collect = new ArrayList<>();
        collect.add(trashBinItem.getId());
        notifyTrashItemsChanged(collect, ContentResolver.NOTIFY_UPDATE);
    }

    public static void removeTrashBinItem(TrashBinItem trashBinItem) {
        GalleryEntityManager.getInstance().delete(trashBinItem);
        List<Long> collect = new ArrayList<>();
        collect.add(trashBinItem.getId());
        notifyTrashItemsChanged(collect, ContentResolver.NOTIFY_DELETE);
    }

    public static void notifyTrashItemsChanged(List<Long> ids, int type) {
        // The persist event receives the full id list before any URI is built.
        GalleryPersistEventHelper.postTrashBinItemUpdatePersistEvent(ids);
        // Notify trash bin item uris in batches of 1000.
        List<Uri> trashItemUriList = new ArrayList<>();
        for (Long id : ids) {
            Uri uri = GalleryContract.AUTHORITY_URI.buildUpon()
                    .appendPath("trash_bin")
                    .appendQueryParameter("_id", String.valueOf(id))
                    .build();
            trashItemUriList.add(uri);
            // Example: 2500 ids give notifications of 1000, 1000 and then 500 URIs.
            if (trashItemUriList.size() >= 1000) {
                GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, type);
                trashItemUriList.clear();
            }
        }
        if (!trashItemUriList.isEmpty()) {
            GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(trashItemUriList, null, type);
        }
    }
}
