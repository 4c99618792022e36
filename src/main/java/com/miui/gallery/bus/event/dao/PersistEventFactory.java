/*
 * Turns one SQL change notification into a persisted event, or returns null when the change is not
 * one it handles. Only two tables are recognised. Deletes on "album" become a
 * CollectionPersistEvent for the ALBUM module. Inserts, updates and deletes on "cloud" become a
 * MediaPersistEvent tagged with the matching action. Every other table, and album inserts or
 * updates, return null, so callers must check the result.
 */
package com.miui.gallery.bus.event.dao;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.event.CollectionPersistEvent;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.event.MediaPersistEvent;
import com.miui.gallery.db.sqlite3.SqlParserManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

public class PersistEventFactory {

    public static IPersistEvent createBySqlNotify(SqlParserManager.ChunkSQLNotify sqlNotify) {
        String tableName = sqlNotify.getTableName();
        if ("album".equals(tableName)) {
            if (sqlNotify.getType() == SqlParserManager.ActionType.DELETE) {
                List<String> itemStrIdList = new ArrayList<>();
                List<Long> moduleContentItemIdList = sqlNotify.getActionsIds();
                for (Long moduleContentItemId : moduleContentItemIdList) {
                    // Null and non-positive ids are dropped and the rest become strings; for
                    // example ids [5, null, 0, 12] give ["5", "12"].
                    if (moduleContentItemId != null && moduleContentItemId > 0) {
                        itemStrIdList.add(String.valueOf(moduleContentItemId));
                    }
                }
                CollectionPersistEvent collectionPersistEvent = new CollectionPersistEvent(IGalleryEventContract.Module.ALBUM, itemStrIdList);
                collectionPersistEvent.addDeleteAction();
                return collectionPersistEvent;
            }
        } else if ("cloud".equals(tableName)) {
            // Cloud ids are passed in as the notification's Long list, without the filtering
            // applied to album ids.
            MediaPersistEvent mediaEvent = new MediaPersistEvent(sqlNotify.getActionsIds());
            switch (sqlNotify.getType()) {
                case INSERT: {
                    mediaEvent.addInsertAction();
                    break;
                }
                case UPDATE: {
                    mediaEvent.addUpdateAction();
                    // Only updates carry the changed column names from the notification.
                    mediaEvent.addUpdatedColumns(sqlNotify.getTableColumns());
                    break;
                }
                case DELETE: {
                    mediaEvent.addDeleteAction();
                    break;
                }
                default: {
                    DefaultLogger.i("PersistEventFactory", "createBySqlNotify => invalidate sqlNotifyType => %s", sqlNotify.getType());
                    return null;
                }
            }
            return mediaEvent;
        }
        return null;
    }
}
