/*
 * Per-batch state for trash recovery, keyed by the row's cursor index. verifyBatch fills
 * trashBinItemMap and typeIndex. The per-item recovery tasks read cloudItemMap and albumEntryMap,
 * then append cloud update operations, cloud ids to reinsert, remark infos, favorite ids and trash
 * ids to mark. executeBatch applies those lists only after every type has run, so entries must be
 * appended, never applied directly.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.batch;

import android.content.ContentProviderOperation;
import android.database.Cursor;

import com.miui.gallery.provider.cloudmanager.BatchCursorTask;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.scanner.core.model.OwnerAlbumEntry;
import com.miui.gallery.trash.TrashBinItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RecoveryOperationData extends BatchCursorTask.BatchOperationData<Long> {
    public Map<Integer, TrashBinItem> trashBinItemMap;
    public Map<Integer, RecoveryCloudItem> cloudItemMap;
    public List<IRemarkInfo> remarkInfos;
    public List<ContentProviderOperation> updateResult;
    public List<Long> updateIds;
    public Map<String, OwnerAlbumEntry> albumEntryMap;
    public List<Long> favorites;
    public List<Long> delTrashItemIds;
    public Map<RecoverySeparatorTask.TaskType, ArrayList<Integer>> typeIndex;

    public RecoveryOperationData(Long[] objs) {
        super(objs);
        // Each list and map is presized to the batch length; typeIndex is sized 2 because TaskType
        // has exactly two values.
        trashBinItemMap = new HashMap<>(objs.length);
        cloudItemMap = new HashMap<>(objs.length);
        remarkInfos = new ArrayList<>(objs.length);
        updateResult = new ArrayList<>(objs.length);
        updateIds = new ArrayList<>(objs.length);
        albumEntryMap = new HashMap<>(objs.length);
        favorites = new ArrayList<>(objs.length);
        delTrashItemIds = new ArrayList<>(objs.length);
        typeIndex = new HashMap<>(2);
    }

    public void putItemToType(Integer index, RecoverySeparatorTask.TaskType type) {
        // computeIfAbsent creates the list on the first index of a type and later calls reuse it,
        // so each type's indexes keep insertion order and the null check below cannot fail.
        typeIndex.computeIfAbsent(type, key -> new ArrayList<>(100));
        ArrayList<Integer> indexes = typeIndex.get(type);
        Objects.requireNonNull(indexes);
        indexes.add(index);
    }

    public static class RecoveryCloudItem {
        public boolean isSecret;
        public String serverId;
        public String serverStatus;
        public long cloudId;
        public int isFavoriate;
        public int localFlag;
        public long localGroupId;
        public int serverType;

        /**
         * Columns are read by fixed position, so the query feeding this cursor must project, in
         * order 0 to 6: localFlag, favorite flag, serverType, serverId, localGroupId, cloud id,
         * serverStatus.
         */
        public void fromCursor(Cursor cursor) {
            cloudId = cursor.getLong(5); // cloud id
            localGroupId = cursor.getLong(4); // 本地相册id
            // isSecret is true only for an exact localGroupId of -1000; any other group id,
            // including 0, gives false.
            isSecret = (localGroupId == -1000L);
            serverId = cursor.getString(3); // serverId
            serverStatus = cursor.getString(6); // recovery or custom
            localFlag = cursor.getInt(0);
            serverType = cursor.getInt(2);
            isFavoriate = cursor.getInt(1);
        }
    }
}
