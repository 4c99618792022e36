/*
 * Static helpers that read and change the pinned_collections table through
 * GalleryInfoEntityManager. A row counts as an active pin only while local_flag is 0;
 * getPinnedCount, queryAll and the 55-pin limit checks look only at such rows. addPinned first
 * looks for an existing row: by name for types 15 and 6, otherwise by server id and then local id.
 * It refuses an active row, reactivates a row with another flag in place with a fresh sort, and
 * otherwise inserts a new row. Read helpers refresh cover and name in memory through
 * PinnedCoverUtils, and reSortAllPinned compacts the sort values.
 */
package com.miui.gallery.ui.pinned.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.dao.GalleryInfoEntityManager;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.creation.FeatureMoreUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class PinnedCollectionsDbUtils {
    public static String TAG = "PinnedCollectionsDbUtils";
    /**
     * Types 17, 16 and 4 form one group. Local-id and server-id lookups for any of them match rows
     * of all three types, so a pin stored under one reads as pinned under the others.
     */
    public static List<Integer> photoNormalAlbumTypeList = Arrays.asList(17, 16, 4);
    /**
     * Builds a " NOT IN (...) " fragment over five fixed numeric ids. The delete selections below
     * use it to spare rows whose server id is in that set.
     */
    public static final String NOT_ALLOW_DELETE_ALBUMS = String.format(" NOT IN (%d,%d,%d,%d,%d) ",
            -2147483644L,
            1L,
            -2147483647L,
            -2147483642L,
            -2147483645L);
    /**
     * Matches rows whose server id is non-null, non-empty and outside the fixed set;
     * removeCloudData deletes with it.
     */
    public static final String DELETE_ITEM_SYNC_OFF = "(server_collection_id IS NOT NULL AND server_collection_id" + NOT_ALLOW_DELETE_ALBUMS + " AND server_collection_id != '')";
    /**
     * Matches rows with no server id or with one outside the fixed set, so only rows whose server
     * id is in the set survive a delete with it.
     */
    public static final String DELETE_ALL_PINNED_SYNC_OFF = "(server_collection_id IS NULL OR server_collection_id = '' OR server_collection_id" + NOT_ALLOW_DELETE_ALBUMS + ")";
    /**
     * Needs exactly one argument, the type, bound to the placeholder.
     */
    public static final String DELETE_ALL_PINNED_BY_TYPE = "type = ? AND " + DELETE_ALL_PINNED_SYNC_OFF;

    public static Boolean addPinned(int type, long coverId,
                                    String name, long pinTime,
                                    String localCollectionId,
                                    String coverPath,
                                    String serverCollectionId,
                                    Function2<? super Boolean, ? super Boolean, Unit> callBack,
                                    boolean ignoreLimit) {
        // Same as the full overload, with showToast true.
        return addPinned(type, coverId, name, pinTime, localCollectionId, coverPath, serverCollectionId, callBack, ignoreLimit, true);
    }

    /**
     * A pin that the cloud holds (the pinned sync's merge): stamped now, without the limit check (the cloud's
     * list was made under it) and without a toast, since it runs in the background.
     */
    public static Boolean addPinned(int type, long coverId,
                                    String name,
                                    String localCollectionId,
                                    String coverPath,
                                    String serverCollectionId,
                                    Function2<? super Boolean, ? super Boolean, Unit> callBack) {
        return addPinned(type, coverId, name, System.currentTimeMillis(), localCollectionId, coverPath, serverCollectionId, callBack, true, false);
    }

    /**
     * 添加置顶
     *
     * @param type                  置顶类型 单位文件夹
     * @param coverId               封面id
     * @param name                  置顶名称
     * @param pinTime               置顶时间
     * @param localCollectionId     置顶关联的本地数据库id
     * @param coverPath             封面路径
     * @param serverCollectionId    置顶云数据id
     * @param ignoreLimit     过滤检查满置顶
     * @return 是否添加成功
     */
    public static Boolean addPinned(int type, long coverId,
                                    String name, long pinTime,
                                    String localCollectionId,
                                    String coverPath,
                                    String serverCollectionId,
                                    Function2<? super Boolean, ? super Boolean, Unit> callBack,
                                    boolean ignoreLimit,
                                    boolean showToast) {

        PinnedCollections collections;

        // types 15 and 6 are looked up by name instead of collection id
        if (15 == type ||

                6 == type) {
            // The name lookup ignores type and local_flag and returns the row with the highest
            // sort. Passing false skips the FeatureMoreUtil cover lookup.
            collections = querySingle(name, false);
            // local_flag 0 means the row is already an active pin, so the call ends with callback
            // (false, false). The second callback flag is true only when the 55-pin limit refused
            // the call.
            if (collections != null && collections.getLocalFlag() == 0) {
                if (null != callBack) {
                    callBack.invoke(false, false);
                }
                DefaultLogger.d(TAG, "name=" + name + "has pinned");
                return false;
            }
            // A row exists with a non-zero flag, so it is reused and reactivated instead of
            // inserting a second row.
            if (collections != null) {
                // For types 15 and 6 the 55-pin limit applies unless ignoreLimit is true.
                if (getPinnedCount() >= 55 && !ignoreLimit) {
                    if (null != callBack) {
                        callBack.invoke(false, true);
                    }
                    if (showToast) {
                        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.gallery_common_toast_tips);
                    }
                    return false;
                }

                // The maximum covers every row, active or not, so the reactivated pin moves to the
                // end: a maximum of 7 gives sort 8. When the result is -1, the old sort is kept.
                int maxSort = queryMaxSortValue();
                if (maxSort != -1) {
                    collections.setSort(maxSort + 1);
                }

                collections.setCoverId(coverId);
                // An empty server id never clears one that is already stored.
                if (!StringUtils.isEmpty(serverCollectionId)) {
                    collections.setServerCollectionId(serverCollectionId);
                }
                // Flag 0 is what makes queryAll and getPinnedCount see the row again.
                collections.setLocalFlag(0);
                // This branch keeps the caller's pinTime; the other two paths stamp
                // System.currentTimeMillis().
                collections.setPinTime(pinTime);

                boolean update = update(collections);
                if (null != callBack) {
                    callBack.invoke(update, false);
                }

                return update;
            }
        } else {
            // With a server id, the lookup first runs regardless of local_flag. It falls back to
            // the local id only when nothing matched and a local id is given. querySingle(String,
            // int) returns active rows only, so a row found that way always ends at the
            // already-pinned exit; reactivation here needs the server-id match.
            if (serverCollectionId != null) {
                collections = querySingleForServerId(serverCollectionId, type);
                if (collections == null && !TextUtils.isEmpty(localCollectionId)){//云无本地有
                    collections = querySingle(localCollectionId, type);
                }
            } else {
                collections = querySingle(localCollectionId, type);
            }
            if (collections != null && collections.getLocalFlag() == 0) {
                if (null != callBack) {
                    callBack.invoke(false, false);
                }
                DefaultLogger.d(TAG, "localCollectionId=" + localCollectionId + "has pinned");
                return false;
            }
            if (collections != null) {

                if (getPinnedCount() >= 55 && !ignoreLimit) {
                    if (null != callBack) {
                        callBack.invoke(false, true);
                    }
                    if (showToast) {
                        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.gallery_common_toast_tips);
                    }
                    return false;
                }

                int maxSort = queryMaxSortValue();
                if (maxSort != -1) {
                    collections.setSort(maxSort + 1);
                }

                collections.setCoverId(coverId);
                if (!StringUtils.isEmpty(serverCollectionId)) {
                    collections.setServerCollectionId(serverCollectionId);
                }
                collections.setLocalFlag(0);
                collections.setPinTime(System.currentTimeMillis());

                boolean update = update(collections);
                if (null != callBack) {
                    callBack.invoke(update, false);
                }

                return update;
            }
        }

        // Limit check for a brand-new row. With 55 active pins and ignoreLimit false, the callback
        // gets (false, true), and a toast appears when showToast is set.
        if (getPinnedCount() >= 55 && !ignoreLimit) {
            if (null != callBack) {
                callBack.invoke(false, true);
            }
            if (showToast) {
                ToastUtils.makeText(GalleryApp.sGetAndroidContext(), R.string.gallery_common_toast_tips);
            }
            return false;
        }

        // If queryMaxSortValue returns -1, the new row takes -1 itself. Otherwise it goes one past
        // the maximum, so 7 becomes 8.
        int maxSort = queryMaxSortValue();
        int sort = maxSort;
        if (maxSort != -1) {
            sort = maxSort + 1;
        }

        PinnedCollections.Builder builder = new PinnedCollections.Builder()
                .setPinTime(System.currentTimeMillis())
                .setType(type)
                .setCoverId(coverId)
                .setSort(sort)
                .setName(name);

        // Types 15 and 6 are found by name, so they may be stored without a local id. Other types
        // log an error here but are still inserted without one.
        if (StringUtils.isEmpty(localCollectionId)) {
            if (type != 15 && type != 6) {
                DefaultLogger.e(TAG, "type = " + type + "name = " + name + "localCollectionId  is null can not add pinned");
            }
        } else {
            builder.setLocalCollectionId(localCollectionId);
        }

        // With no cover path given, PinnedCoverUtils is asked for one from type, cover id and
        // local id. The builder's null is kept when that yields nothing.
        if (StringUtils.isEmpty(coverPath)) {
            String coverId1 = PinnedCoverUtils.INSTANCE.queryCoverPath(type, coverId, localCollectionId);
            if (!StringUtils.isEmpty(coverId1)) {
                builder.setCoverPath(coverId1);
            }
        } else {
            builder.setCoverPath(coverPath);
        }


        if (!StringUtils.isEmpty(serverCollectionId)) {
            builder.setServerCollectionId(serverCollectionId);
        }

        // The built row has local_flag 0, because the Builder never sets it, so it is active from
        // the start.
        PinnedCollections builderPinnedCollection = builder.builder();

        // Success means the manager's insert result is not -1. The callback reports it with the
        // limit flag false.
        boolean insert = GalleryInfoEntityManager.getInstance().insert(builderPinnedCollection) != -1;
        if (null != callBack) {
            callBack.invoke(insert, false);
        }

        return insert;
    }

    /**
     * True only when the manager reports at least one row changed.
     */
    public static boolean update(PinnedCollections builderPinnedCollection) {
        return GalleryInfoEntityManager.getInstance().update(builderPinnedCollection) > 0;
    }

    public static Boolean removePinned(PinnedCollections pinned) {
        return GalleryInfoEntityManager.getInstance().delete(pinned);
    }

    /**
     * The arguments follow the getUniqueConstraints order: local id, then type as a string.
     */
    public static boolean removePinned(String localCollectionId, int type) {
        return GalleryInfoEntityManager.getInstance().delete(PinnedCollections.class,
                new String[]{localCollectionId, String.valueOf(type)});
    }

    /**
     * Returns only active pins, in ascending sort. Covers and names are refreshed on the returned
     * objects but not written back here.
     */
    public static List<PinnedCollections> queryAll() {
        String selection = "local_flag = ?";
        String[] selectionArgs = new String[]{String.valueOf(0)};
        String orderBy = "sort ASC";
        List<PinnedCollections> query = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, orderBy, null);
        setPinnedPath(query);
        setPinnedName(query);
        return query;
    }

    /**
     * 不做任何过滤, 查询pin表全部数据
     *
     * @return 查询pin表全部数据, 按照sort排序
     */
    public static List<PinnedCollections> queryEverySingle() {
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = "sort ASC";
        // Unlike queryAll, this includes rows with any local_flag, and it still refreshes cover
        // and name in memory.
        List<PinnedCollections> query = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, orderBy, null);
        setPinnedPath(query);
        setPinnedName(query);
        return query;
    }


    /**
     * 设置置顶数据名称
     *
     * @param listPinnedData
     */
    public static void setPinnedName(final List<PinnedCollections> listPinnedData) {
        // Replaces a pin's name only when PinnedCoverUtils returns a non-empty name that differs
        // from the stored one; otherwise the stored name stays.
        for (int i = 0; i < listPinnedData.size(); i++) {
            PinnedCollections pinned = listPinnedData.get(i);
            String localCoverId = pinned.getLocalCollectionId();
            String oldName = pinned.getName();
            int type = pinned.getType();

            String collectionName = PinnedCoverUtils.INSTANCE.queryCollectionName(GalleryApp.sGetAndroidContext(),
                    localCoverId, type);
            if (StringUtils.isEmpty(collectionName) || StringUtils.isEmpty(collectionName) || collectionName.equals(oldName)) {
                continue;
            }
            pinned.setName(collectionName);
        }
    }

    /**
     * 设置置顶数据封面
     *
     * @param listPinnedData
     */
    public static void setPinnedPath(final List<PinnedCollections> listPinnedData) {
        // Unlike setPinnedName, this always overwrites both fields. When the lookup returns null,
        // the pin gets cover id 0 and a null path.
        for (int i = 0; i < listPinnedData.size(); i++) {
            PinnedCollections pinned = listPinnedData.get(i);
            int type = pinned.getType();
            String localCoverId = pinned.getLocalCollectionId();
            long coverId = pinned.getCoverId();

            Pair<Long, String> pair = PinnedCoverUtils.INSTANCE.queryCoverIdAndPath(type, coverId, localCoverId);
            long realCoverId = pair == null ? 0 : pair.getFirst();
            String coverPath = pair == null ? null : pair.getSecond();

            if (coverPath == null || coverPath.isEmpty()) {
                DefaultLogger.d(TAG, "realCoverId = " + realCoverId + "type = " + type + "coverPath is empty");
            } else {
                DefaultLogger.d(TAG, "realCoverId = " + realCoverId + "type = " + type + "coverPath =" + coverPath);
            }
            pinned.setCoverPath(coverPath);
            pinned.setCoverId(realCoverId);
        }
    }

    /**
     * Unlike the other lookups, this one matches by name across all types and local_flag values,
     * highest sort first.
     */
    public static PinnedCollections querySingle(String name, Boolean isWhetherSyncOff) {
        //构建查询条件
        String selection = "name = ?";
        String sortOrder = "sort DESC";
        String limit = "1";

        String[] selectionArgs = new String[]{name};
        //执行查询
        List<PinnedCollections> pinned = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, sortOrder, limit);
        if (BaseMiscUtil.isValid(pinned)) {
            PinnedCollections pinnedCollections = pinned.get(0);
            // The cover id comes from FeatureMoreUtil for this name and is parsed with
            // Long.parseLong, which throws NumberFormatException for a non-numeric value. The
            // cover path is then looked up for that id.
            if (isWhetherSyncOff) {
                long id = Long.parseLong(FeatureMoreUtil.getCoverMediaIdFromType(name));
                pinnedCollections.setCoverId(id);

                String queryCoverPath = PinnedCoverUtils.INSTANCE.queryCoverPath(pinnedCollections.getType(), id, pinnedCollections.getLocalCollectionId());
                pinnedCollections.setCoverPath(queryCoverPath);
            }
            return pinnedCollections;
        }
        return null;
    }

    /**
     * Returns the active pin with the highest sort for this local id, or null when there is none.
     * The match widens to the whole group when type is 17, 16 or 4, and cover and name are
     * refreshed.
     */
    public static PinnedCollections querySingle(String localCollectionId, int type) {

        List<PinnedCollections> pinned;
        //构建查询条件
        //如果是图库界面的系统相册,baby和二级相册的置顶状态是同步的
        if (photoNormalAlbumTypeList.contains(type)) {
            String selection = "local_collection_id = ? AND type IN (" + TextUtils.join(",", photoNormalAlbumTypeList) + ")"
                    + " AND local_flag = ?";
            String sortOrder = "sort DESC";
            String limit = "1";
            String[] selectionArgs = new String[]{localCollectionId, String.valueOf(0)};
            //执行查询
            pinned = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, sortOrder, limit);
        } else {
            //执行查询
            String selection = "local_collection_id = ? AND type = ?" + " AND local_flag = ?";
            String sortOrder = "sort DESC";
            String limit = "1";
            String[] selectionArgs = new String[]{localCollectionId, String.valueOf(type), String.valueOf(0)};
            pinned = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, sortOrder, limit);
        }

        if (BaseMiscUtil.isValid(pinned)) {
            setPinnedPath(pinned);
            setPinnedName(pinned);
            return pinned.get(0);
        }
        return null;
    }

    /**
     * Same selection as querySingle(String, int), but it returns the row as stored, without the
     * cover and name refresh.
     */
    public static PinnedCollections querySingleDB(String localCollectionId, int type) {

        List<PinnedCollections> pinned;
        //构建查询条件
        //如果是图库界面的系统相册,baby和二级相册的置顶状态是同步的
        if (photoNormalAlbumTypeList.contains(type)) {
            String selection = "local_collection_id = ? AND type IN (" + TextUtils.join(",", photoNormalAlbumTypeList) + ")"
                    + " AND local_flag = ?";
            String sortOrder = "sort DESC";
            String limit = "1";
            String[] selectionArgs = new String[]{localCollectionId, String.valueOf(0)};
            //执行查询
            pinned = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, sortOrder, limit);
        } else {
            //执行查询
            String selection = "local_collection_id = ? AND type = ?" + " AND local_flag = ?";
            String sortOrder = "sort DESC";
            String limit = "1";
            String[] selectionArgs = new String[]{localCollectionId, String.valueOf(type), String.valueOf(0)};
            pinned = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, sortOrder, limit);
        }

        if (BaseMiscUtil.isValid(pinned)) {
            return pinned.get(0);
        }
        return null;
    }


    /**
     * Matches by server id with no local_flag filter, so inactive rows are returned too. The
     * 17/16/4 group widening applies as in querySingle.
     */
    public static PinnedCollections querySingleForServerId(String serverCollectionId, int type) {

        List<PinnedCollections> pinned;
        //构建查询条件
        //如果是图库界面的系统相册,baby和二级相册的置顶状态是同步的
        if (photoNormalAlbumTypeList.contains(type)) {
            String selection = "server_collection_id = ? AND type IN (" + TextUtils.join(",", photoNormalAlbumTypeList) + ")";
            String sortOrder = "sort DESC";
            String limit = "1";
            String[] selectionArgs = new String[]{serverCollectionId};
            //执行查询
            pinned = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, sortOrder, limit);
        } else {
            //执行查询
            String selection = "server_collection_id = ? AND type = ?";
            String sortOrder = "sort DESC";
            String limit = "1";
            String[] selectionArgs = new String[]{serverCollectionId, String.valueOf(type)};
            pinned = GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs, sortOrder, limit);
        }

        if (BaseMiscUtil.isValid(pinned)) {
            setPinnedPath(pinned);
            setPinnedName(pinned);
            return pinned.get(0);
        }
        return null;
    }

    /**
     * 获取置顶条目数量
     *
     * @return 置顶的条目数量
     */
    public static int getPinnedCount() {
        // Counts active pins only; addPinned compares this with 55.
        String sql = "SELECT COUNT(*) FROM pinned_collections WHERE local_flag = 0";
        Cursor cursor = GalleryInfoEntityManager.getInstance().rawQuery(sql);
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            try {
                return cursor.getInt(0);
            } catch (Exception e) {
                DefaultLogger.e(TAG, "error msg =" + e.getMessage());
            } finally {
                cursor.close();
            }
        }
        // Also returned when the cursor is missing or empty, or throws while reading.
        return 0;
    }

    public static int queryMaxSortValue() {
        // The maximum covers every row, inactive ones included, so the sorts of unpinned rows
        // still push new pins higher.
        String sql = "SELECT MAX(sort) AS max_sort FROM pinned_collections";
        Cursor cursor = GalleryInfoEntityManager.getInstance().rawQuery(sql);
        // Stays -1 when the cursor can't be read or reading fails; callers treat -1 as having no
        // maximum.
        int sort = -1;
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            try {
                sort = cursor.getInt(cursor.getColumnIndex("max_sort"));
            } catch (Exception e) {
                DefaultLogger.e(TAG, "error msg =" + e.getMessage());
            } finally {
                cursor.close();
            }
        }
        return sort;
    }

    public static boolean removeCloudData() {
        // The arguments are null because DELETE_ITEM_SYNC_OFF has no placeholders.
        return GalleryInfoEntityManager.getInstance().delete(PinnedCollections.class, DELETE_ITEM_SYNC_OFF, null);
    }

    public static boolean removePinnedCollectionByType(int typeId) {
        // Deletes rows of this type, except those whose server id is in the fixed set.
        return GalleryInfoEntityManager.getInstance().delete(PinnedCollections.class, DELETE_ALL_PINNED_BY_TYPE, new String[]{String.valueOf(typeId)});
    }

    public static void reSortAllPinned() {
        // Renumbers active pins 0 to n-1 in their current order, so sorts 3, 8 and 12 become 0, 1
        // and 2. Inactive rows keep their sort.
        List<PinnedCollections> pinneds = queryAll();
        if (pinneds.isEmpty()) {
            return;
        }
        for (int i = 0; i < pinneds.size(); i++) {
            PinnedCollections oldPinned = pinneds.get(i);
            oldPinned.setSort(i);
            // update writes every column, so the cover path, cover id and name refreshed by
            // queryAll are stored along with the new sort.
            update(oldPinned);
        }
    }

    public static List<PinnedCollections> queryAllActivePinnedByCollectionType(int type) {
        // Exact type match, with no 17/16/4 widening, no ordering and no cover or name refresh.
        String selection = "type = ? " + " AND local_flag = 0";
        String[] selectionArgs = new String[]{String.valueOf(type)};
        return GalleryInfoEntityManager.getInstance().query(PinnedCollections.class, selection, selectionArgs);
    }
}
