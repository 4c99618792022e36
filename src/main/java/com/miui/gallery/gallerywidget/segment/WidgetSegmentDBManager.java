/*
 * Reads, writes and prunes the rows of the widget segment cache table through
 * GalleryEntityManager. Lookups go by source file path or by source file SHA-1, either one at a
 * time or in a batch. Deletes either drop every row whose SHA-1 is outside a given set or drop
 * older rows that share a source path. The batch methods build their IN clause inline from the
 * inputs, doubling quotes, instead of passing bind arguments.
 */
package com.miui.gallery.gallerywidget.segment;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class WidgetSegmentDBManager {
    private static final String TAG = "WidgetSegmentDBManager";

    /**
     * The JVM initializes this holder on the first getInstance call, which gives one lazily
     * created instance without explicit locking.
     */
    public static class SingleInstanceHolder {
        public static final WidgetSegmentDBManager INSTANCE = new WidgetSegmentDBManager();
    }

    public static final String WIDGET_SEGMENT_TABLE_NAME = WidgetSegmentEntity.class.getSimpleName();
    /**
     * The inner query groups rows by sourceFilePath, keeps only groups with more than one row, and
     * takes the largest _id of each. A row matches when its group has a larger _id. Example: rows
     * 3, 7 and 9 for one path give TEMP._id 9, so rows 3 and 7 are deleted and row 9 stays.
     */
    public static final String ALIAS_DELETE_DUPLICATE_SELECTION = "EXISTS (" +
            " SELECT _id,sourceFilePath FROM (" +
            " SELECT MAX(_id)_id,sourceFilePath FROM " + WIDGET_SEGMENT_TABLE_NAME + " GROUP BY sourceFilePath HAVING COUNT(_id) > 1 ) TEMP" +
            " WHERE " + WIDGET_SEGMENT_TABLE_NAME + ".sourceFilePath = TEMP.sourceFilePath AND " + WIDGET_SEGMENT_TABLE_NAME + "._id < TEMP._id)";

    public static WidgetSegmentDBManager getInstance() {
        return SingleInstanceHolder.INSTANCE;
    }

    public boolean add(final WidgetSegmentEntity entity) {
        if (entity == null) {
            return false;
        }

        // Any insert result above -1 counts as success. In update below, only a count above 0
        // does.
        return GalleryEntityManager.getInstance().insert(entity) > -1;
    }

    public boolean update(final WidgetSegmentEntity entity) {
        if (entity == null) {
            return false;
        }

        return GalleryEntityManager.getInstance().update(entity) > 0;
    }

    /**
     * 根据原图路径，获得WidgetSegmentEntity
     * @param picFilePath
     * @return 可能返回为null
     */
    public WidgetSegmentEntity queryByPicFilePath(String picFilePath) {
        if (StringUtils.isEmpty(picFilePath)) {
            return null;
        }

        List<WidgetSegmentEntity> entityList = GalleryEntityManager.getInstance().query(WidgetSegmentEntity.class, "sourceFilePath =?",
                new String[]{picFilePath});
        // When several rows share the path, the first row returned is used.
        if (BaseMiscUtil.isValid(entityList)) {
            return entityList.get(0);
        }

        return null;
    }

    public List<WidgetSegmentEntity> queryByPicFilePathList(List<String> pathList) {
        if (!BaseMiscUtil.isValid(pathList)) {
            return null;
        }

        // 构造 "sourceFilePath IN ( '...', '...', '...')"，单引号需转义
        String selectString = "sourceFilePath IN (" + pathList.stream().map(path -> "'" + String.valueOf(path).replace("'", "''") + "'").collect(Collectors.joining(",")) + ")";
        return GalleryEntityManager.getInstance().query(WidgetSegmentEntity.class, selectString, null);
    }

    public boolean deleteAllExcludeBySourceFileSha1Set(Set<String> excludeSha1Set) {
        // A null or empty set deletes nothing and still returns true.
        if (!BaseMiscUtil.isValid(excludeSha1Set)) {
            return true;
        }

        // sql statement: DELETE FROM TABLE_NAME WHERE sourceFileSha1 NOT IN ( '...', '...', '...')
        String selectString = "sourceFileSha1 NOT IN (" + excludeSha1Set.stream().map(sha1 -> "'" + String.valueOf(sha1).replace("'", "''") + "'").collect(Collectors.joining(",")) + ")";
        return GalleryEntityManager.getInstance().delete(WidgetSegmentEntity.class, selectString, null);
    }

    /**
     * 根据原图sha1，获得WidgetSegmentEntity，可能返回为null
     * @param picFileSha1
     */
    public WidgetSegmentEntity queryByPicFileSha1(String picFileSha1) {

        if (StringUtils.isEmpty(picFileSha1)) {
            return null;
        }

        List<WidgetSegmentEntity> resultList = GalleryEntityManager.getInstance().query(WidgetSegmentEntity.class, "sourceFileSha1 =?",
                new String[]{picFileSha1});
        if (BaseMiscUtil.isValid(resultList)) {
            // Unlike the path lookup, this one takes the last row of the result.
            return resultList.get(resultList.size() - 1);
        }

        return null;
    }

    public void removeDuplicates() {
        int deleteCount = GalleryEntityManager.getInstance().deleteCount(WidgetSegmentEntity.class, ALIAS_DELETE_DUPLICATE_SELECTION, null);
        DefaultLogger.i(TAG, "remove segment duplicates count = %s", deleteCount);
    }
}
