/*
 * Runs the merged query in three stages. First it splits the requested projection into algorithm,
 * cloud and default column lists. Next it reads the algorithm rows, collects their file paths and
 * fetches cloud rows whose local or thumbnail file matches. Last it appends one row per algorithm
 * row to a MatrixCursor, with algorithm and default values first and cloud values after.
 * Subclasses supply the column lists, name translation and value reading. deleteKeyFlag carries
 * state from splitProjection to getCursorColumns and mergeData, so those two rely on
 * splitProjection having run first for the same query.
 */
package com.miui.gallery.search.utils.algodata.strategy;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.utils.algodata.AlgoDataManager;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MediaMergeStrategy implements DataMergeStrategy {
    private static final String TAG = "MediaMergeStrategy";

    public abstract <T extends Entity> Class<T> getStrategyClass();

    /**
     * 将投影字段中算法独有字段和云端独有字段映射成对应表的字段名
     * 该字段可以获取出对应表的返回值，但该字段是否在projection需要调用者自行决定
     * 即有些字段是只用于获取对应字段的值，但查询结果不需要返回该字段，则不将该字段加入到projection中
     */
    public abstract String translateColumn(String column);

    /**
     * 获取对应字段的值，算法独有字段和云端独有字段可以通过调用对应的表进行获取，
     * 通用字段建议使用算法表的字段，可以保证每条数据都有值，而云端表的相关字段则可能为空
     * @param cursor 一条算法数据的cursor
     * @param column 算法独有字段、云端独有字段、通用字段
     */
    public abstract Object getColumnValue(Cursor cursor, String column);

    /**
     * 算法独有字段，这些字段从算法表获取
     */
    public abstract List<String> getAlgoColumns();

    /**
     * 云端独有字段，这些字段需要通过translateColumn对应的库的表
     */
    public abstract List<String> getCloudColumns();

    /**
     * 通用字段，一般这些字段在算法表和云端表都存在，但是有可能云端表的相关字段没有值，
     * 所以建议使用算法表的相关字段，这些字段在所有数据都有
     */
    public abstract List<String> getDefaultColumns();

    /**
     * 过滤条件要对应算法和云端两个表，以算法表字段为准
     */
    public abstract String getFilePath();

    /**
     * Written only by splitProjection, which sets it afresh for each query. When set, the join
     * column is hidden in getCursorColumns and mergeData.
     */
    public boolean deleteKeyFlag = false;

    /**
     * Keys of the map built by splitProjection; all three lists are always present, though
     * possibly empty.
     */
    private static final String KEY_ALGO_COLUMN = "key_algo_column";
    private static final String KEY_CLOUD_COLUMN = "key_cloud_column";
    private static final String KEY_COMMON_COLUMN = "key_default_column";

    /**
     * Cloud column used as a second match for algorithm paths, alongside the translated local file
     * column.
     */
    public final String getThumbnailFile(){
        return "thumbnailFile";
    }

    /**
     * Columns found in none of the three lists are dropped silently. Example with
     * FeatureMergeStrategy: {score, sha1, createTime, foo} gives algo [score, file_path], cloud
     * [sha1] and common [createTime], and sets deleteKeyFlag because file_path was appended.
     */
    public final Map<String, List<String>> splitProjection(String[] projection){
        Map<String, List<String>> splitProjections = new HashMap<>();
        splitProjections.put(KEY_ALGO_COLUMN, new ArrayList<>());
        splitProjections.put(KEY_CLOUD_COLUMN, new ArrayList<>());
        splitProjections.put(KEY_COMMON_COLUMN, new ArrayList<>());
        // 未指定字段则设置为全字段
        if(projection == null || (projection.length == 1 && "*".equals(projection[0]))){
            // A null projection or a lone "*" selects every declared column of each kind.
            splitProjections.get(KEY_ALGO_COLUMN).addAll(getAlgoColumns());
            splitProjections.get(KEY_CLOUD_COLUMN).addAll(getCloudColumns());
            splitProjections.get(KEY_COMMON_COLUMN).addAll(getDefaultColumns());
        }else{
            for(String column: projection){
                if(getAlgoColumns().contains(column)){
                    splitProjections.get(KEY_ALGO_COLUMN).add(column);
                }else if(getCloudColumns().contains(column)){
                    splitProjections.get(KEY_CLOUD_COLUMN).add(column);
                }else if(getDefaultColumns().contains(column)){
                    splitProjections.get(KEY_COMMON_COLUMN).add(column);
                }
            }
        }
        // 保证有filePath，用于过滤
        deleteKeyFlag = false;
        // The path column has to be in the algorithm query, both to collect cloud lookup keys and
        // to match each algorithm row to its cloud values.
        if(!splitProjections.get(KEY_ALGO_COLUMN).contains(getFilePath())){
            splitProjections.get(KEY_ALGO_COLUMN).add(getFilePath());
            deleteKeyFlag = true;
        }
        return splitProjections;
    }

    // 将算法对应字段转为云端需要的字段
    public final List<String> getCloudProjection(List<String> userCloudColumns){
        // Keeps input order; columns that translate to null or empty are skipped with a warning.
        List<String> cloudProjection = new ArrayList<>();
        if(userCloudColumns != null && !userCloudColumns.isEmpty()){
            String cloudColumn;
            for(String cloudCloumn: userCloudColumns){
                cloudColumn = translateColumn(cloudCloumn);
                if(cloudColumn == null || cloudColumn.isEmpty()){
                    DefaultLogger.w(TAG, "could not translate "+cloudCloumn+ " abandoned it");
                    continue;
                }
                cloudProjection.add(cloudColumn);
            }
        }
        return cloudProjection;
    }

    /**
     * Output order is algorithm, common, cloud, the same order mergeData and createRow use for
     * values. The appended path column is removed when deleteKeyFlag is set, so the
     * splitProjection example yields [score, createTime, sha1].
     */
    public final List<String> getCursorColumns(Map<String, List<String>> projections){
        List<String> cursorColumns = new ArrayList<>();
        List<String> tempColumns;
        if((tempColumns = projections.get(KEY_ALGO_COLUMN)) != null){
            cursorColumns.addAll(tempColumns);
            if(deleteKeyFlag){
                cursorColumns.remove(getFilePath());
            }
        }
        if((tempColumns = projections.get(KEY_COMMON_COLUMN)) != null){
            cursorColumns.addAll(tempColumns);
        }
        if((tempColumns = projections.get(KEY_CLOUD_COLUMN)) != null){
            cursorColumns.addAll(tempColumns);
        }
        DefaultLogger.d(TAG,"allColumns = "+cursorColumns);
        return cursorColumns;
    }

    /**
     * Returns distinct non-empty values in first-seen order, or an empty list when the cursor is
     * null or empty or lacks the column. If an exception occurs mid-scan, it is logged and the
     * values gathered so far are returned. The cursor is left moved.
     */
    public final List<String> extractNonEmptyPaths(Cursor cursor, int keyColumnIndex){
        Set<String> keyColumnValues = new LinkedHashSet<>();
        if(cursor == null || keyColumnIndex == -1 || !cursor.moveToFirst()){
            return new ArrayList<>(keyColumnValues);
        }
        try {
            do {
                String keyColumnValue = cursor.getString(keyColumnIndex);
                if(!TextUtils.isEmpty(keyColumnValue)){
                    keyColumnValues.add(keyColumnValue);
                }
            }while(cursor.moveToNext());
        } catch (Exception e) {
            DefaultLogger.e(TAG,"extractNonEmptyKeys error\n"+e);
        }
        return new ArrayList<>(keyColumnValues);
    }

    /**
     * Returns null only for a null builder; otherwise returns a MatrixCursor with the final column
     * set, even when no rows match.
     */
    @Override
    public Cursor query(QueryBuilder queryBuilder) {
        if(queryBuilder == null){
            return null;
        }
        DefaultLogger.d(TAG, queryBuilder);
        Map<String, List<String>> splitProjection = splitProjection(queryBuilder.projection);
        List<String> cursorColumns = getCursorColumns(splitProjection);
        // The column set is fixed once here; every batch appends to this same cursor, and
        // mergeData skips rows of a different length.
        MatrixCursor mergeCursor = new MatrixCursor(cursorColumns.toArray(new String[0]));
        // 分批查询
        if(queryBuilder.batchQuery){
            // 在已有条件上添加批量的限制参数
            List<String> batchArgs = queryBuilder.batchArgs;
            List<String> subBatchArgs;
            // 每次最大传入的参数
            int offset = 0 ;
            int subEnd;
            // Walks batchArgs in windows of batchSize. Example: 1200 keys with batchSize 500 run
            // three queries, with 500, 500 and 200 placeholders.
            while (offset < batchArgs.size()){
                // 每次最多subEnd-offset个参数，即后面个数不足batchSize也会添加
                subEnd = Math.min(offset+queryBuilder.batchSize, batchArgs.size());
                subBatchArgs = batchArgs.subList(offset, subEnd);
                // One "?" per key in this chunk, joined as ?,?,? inside the IN clause.
                List<String> placeHolder = Collections.nCopies(subBatchArgs.size(), "?");
                String selectionPlaceHolder = TextUtils.join(",", placeHolder);
                String[] oldSelectionArgsAlgo = queryBuilder.selectionArgsAlgo;
                String selectionAlgo = queryBuilder.selectionAlgo;
                // 将批量查询的key添加到其余条件后面
                if(oldSelectionArgsAlgo != null){
                    // Existing algorithm arguments come first, matching their placeholders in
                    // selectionAlgo, which precede the appended IN clause.
                    List<String> totalArgs = new ArrayList<>(Arrays.asList(oldSelectionArgsAlgo));
                    totalArgs.addAll(subBatchArgs);
                    subBatchArgs = totalArgs;
                }
                if(selectionAlgo != null){
                    selectionAlgo = selectionAlgo+" AND "+ queryBuilder.batchKey +" in ("+selectionPlaceHolder+")";
                }else{
                    selectionAlgo = queryBuilder.batchKey +" in ("+selectionPlaceHolder+")";
                }
                // Results are stored in the builder because queryCursor reads batchSelection and
                // subBatchArgs from it rather than taking them as parameters.
                queryBuilder.setBatchSelection(selectionAlgo);
                queryBuilder.setSubBatchArgs(subBatchArgs);
                queryCursor(splitProjection, mergeCursor, queryBuilder);
                offset +=queryBuilder.batchSize;
            }
        }else{
            queryCursor(splitProjection, mergeCursor, queryBuilder);
        }
        DefaultLogger.d(TAG, "result cursor.getCount = "+mergeCursor.getCount());
        return mergeCursor;
    }

    /**
     * Runs one algorithm query, looks up matching cloud rows and appends merged rows. Nothing is
     * added when queryAlgoData returns null. Exceptions are logged, and rows appended before the
     * failure stay in mergeCursor.
     */
    public final void queryCursor(Map<String, List<String>> splitProjection, MatrixCursor mergeCursor, QueryBuilder queryBuilder){
        List<String> algoColumn = splitProjection.get(KEY_ALGO_COLUMN);
        if(algoColumn == null){
            return;
        }
        Cursor algoCursor;

        if(queryBuilder.batchQuery){
            algoCursor = queryAlgoData(algoColumn, queryBuilder.batchSelection, queryBuilder.subBatchArgs.toArray(new String[0]),
                    queryBuilder.orderByAlgo, queryBuilder.limit);
        }else{
            algoCursor = queryAlgoData(algoColumn, queryBuilder.selectionAlgo, queryBuilder.selectionArgsAlgo,
                    queryBuilder.orderByAlgo, queryBuilder.limit);
        }
        if(algoCursor == null){
            return;
        }
        // try-with-resources closes the algorithm cursor on every path, including the early return
        // and exceptions.
        try (Cursor safeAlgoCursor = algoCursor){
            DefaultLogger.d(TAG,"algoCursor.size = "+safeAlgoCursor.getCount());
            List<String> cloudProjection = splitProjection.get(KEY_CLOUD_COLUMN);
            if(cloudProjection == null){
                return;
            }
            // The map is keyed by file path and holds the requested cloud values in projection
            // order.
            Map<String, List<Object>> cloudMap = queryCloudIfNeeded(safeAlgoCursor, cloudProjection,
                    queryBuilder.selectionCloud, queryBuilder.selectionArgsCloud, queryBuilder.orderByCloud);
            mergeData(mergeCursor, safeAlgoCursor, algoColumn, splitProjection.get(KEY_COMMON_COLUMN), cloudMap);
        }catch (Exception e){
            DefaultLogger.e(TAG,"merge cursor error\n"+e);
        }
    }

    public final Cursor queryAlgoData(List<String> projection,String selection, String[] selectionArgs, String sortOrder, String limit){
        // No query runs without a non-empty selection, so a non-batch query with no selectionAlgo
        // produces no rows.
        if(projection.isEmpty() || selection == null || selection.isEmpty()){
            return null;
        }

        return AlgoDataManager.getInstance().queryIncompleteCursor(getStrategyClass(), projection.toArray(new String[0]), selection, selectionArgs, sortOrder, limit);
    }

    public final Map<String, List<Object>> queryCloudIfNeeded(Cursor cursor, List<String> cloudProjection, String selection, String[] selectionArgs, String sortOrder) {
        // Cloud rows are fetched only for paths present in this algorithm result; no paths means
        // no cloud query.
        List<String> paths = extractNonEmptyPaths(cursor, cursor.getColumnIndex(getFilePath()));
        if(paths.isEmpty()){
            return Collections.emptyMap();
        }
        // 构造 selection
        String algoThumbnailPath = translateColumn(getFilePath());
        // One placeholder list is used twice, once per path column, so the path arguments are
        // bound twice.
        String inClause = "(" + TextUtils.join(",", Collections.nCopies(paths.size(), "?")) + ")";
        // This fixed filter on localGroupId, localFlag and serverStatus always applies; the path
        // test accepts a match on either the local file or the thumbnail file.
        String builtinSelection = "localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)"
                + " OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))"
                + " AND ( serverStatus IS NULL OR serverStatus = 'custom') "
                + " AND (" + algoThumbnailPath + " IN " + inClause
                + " OR " + getThumbnailFile() + " IN " + inClause + ")";
        // 合并 selectionCloud
        String mergedSelection = !TextUtils.isEmpty(selection)
                ? "(" + selection + ") AND (" + builtinSelection + ")"
                : builtinSelection;
        // The caller's cloud selection comes first in the merged clause, so its arguments are
        // bound before the path arguments.
        return queryCloudData(cloudProjection, mergedSelection, paths, selectionArgs, sortOrder);
    }

    /**
     * Queries the cloud table for data matching the given file paths.
     * Builds projection from the translated cloud columns plus the file path and thumbnail columns.
     * Uses SafeDBUtil.safeQuery for safe query execution.
     *
     * @param cloudProjection cloud columns requested by the caller, not yet translated
     * @param selection shared selection clause for all batches
     * @param batchPaths file paths for current batch query
     * @param selectionArgs custom selection arguments
     * @param sortOrder sort order for the query
     * @return cloud entries mapped by file path
     */
    public final Map<String, List<Object>> queryCloudData(List<String> cloudProjection,
                                                     String selection,
                                                     List<String> batchPaths,
                                                     String[] selectionArgs,
                                                     String sortOrder) {
        // Filled inside the query callback; the return value of safeQuery is not used.
        Map<String, List<Object>> cloudMapBatch = new HashMap<>();
        List<String> safeProjection = getCloudProjection(cloudProjection);
        // The two path columns are fetched only for keying and are removed again before values are
        // read.
        safeProjection.add(translateColumn(getFilePath()));
        safeProjection.add(getThumbnailFile());
        List<String> safeSelectionArgs = new ArrayList<>();
        if(selectionArgs != null) {
            safeSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        // Arguments follow clause order: custom arguments, then the paths for the local file IN,
        // then the same paths for the thumbnail IN. Example: one custom argument and three paths
        // bind seven values.
        safeSelectionArgs.addAll(batchPaths);
        safeSelectionArgs.addAll(batchPaths);
        SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                safeProjection.toArray(new String[0]),
                selection,
                safeSelectionArgs.toArray(new String[0]),
                sortOrder, cloudCursor->{
                    try {
                        if (cloudCursor != null && cloudCursor.moveToFirst()) {
                            DefaultLogger.d(TAG, "cloudCursor.count = " + cloudCursor.getCount());
                            // After removal the list holds only the translated requested cloud
                            // columns, so each value list follows their order.
                            safeProjection.remove(translateColumn(getFilePath()));
                            safeProjection.remove(getThumbnailFile());
                            do {
                                // The local file path is the key; when it is null, the thumbnail
                                // path is used instead, matching the two arms of the IN test.
                                String keyColumnValue = cloudCursor.getString(cloudCursor.getColumnIndex(translateColumn(getFilePath())));
                                if (keyColumnValue == null) {
                                    keyColumnValue = cloudCursor.getString(cloudCursor.getColumnIndex(getThumbnailFile()));
                                }
                                List<Object> values = new ArrayList<>();
                                for (String column : safeProjection) {
                                    values.add(getColumnValue(cloudCursor, column));
                                }
                                // A later cloud row with the same key replaces an earlier one.
                                cloudMapBatch.put(keyColumnValue, values);
                            } while (cloudCursor.moveToNext());
                        }
                    } catch (Exception e) {
                        DefaultLogger.e(TAG, "queryCloudDataForPaths safeQuery error\n" + e);
                    } finally {
                        if (cloudCursor != null) {
                            cloudCursor.close();
                        }
                    }
                    // The callback closes the cursor itself, and its return value is ignored; data
                    // leaves through cloudMapBatch.
                    return null;
                });
        return cloudMapBatch;
    }

    // 如果是算法数据和云端数据合并，则以算法数据合并
    public final void mergeData(MatrixCursor mergeCursor, Cursor algoCursor, List<String> algoColumns, List<String> commonColumns, Map<String, List<Object>> cloudMap) {

        // extractNonEmptyPaths leaves the cursor moved, so this rewinds; an empty algorithm result
        // adds no rows.
        if (!algoCursor.moveToFirst()) {
            return;
        }
        // Uses the same algorithm-then-common order and hides the same path column as
        // getCursorColumns, so names and values align.
        List<String> requestedColumns = new ArrayList<>(algoColumns);
        if(commonColumns != null && !commonColumns.isEmpty()){
            requestedColumns.addAll(commonColumns);
        }
        if(deleteKeyFlag){
            requestedColumns.remove(getFilePath());
        }
        int expectedColumnCount = mergeCursor.getColumnNames().length;
        int errorCount = 0;
        do {
            // The path is read by its algorithm-side name and turned into a string to look up the
            // cloud map, whose keys are local or thumbnail paths.
            Object keyColumn = getColumnValue(algoCursor, getFilePath());
            String keyColumnValue = String.valueOf(keyColumn);
            Object[] rowData = createRow(requestedColumns, algoCursor, cloudMap.get(keyColumnValue));
            // A row is added only when its value count equals the cursor's column count. An
            // algorithm row with no cloud match supplies no cloud values, so whenever cloud
            // columns were requested it is counted here instead of added.
            if (rowData.length != expectedColumnCount) {
                errorCount++;
            } else {
                mergeCursor.addRow(rowData);
            }
        } while (algoCursor.moveToNext());
        if (errorCount != 0) {
            DefaultLogger.d(TAG, "merge result row error,number："+ errorCount);
        }
    }
    /**
     * Reads each requested column from the current algorithm row, then appends the cloud values as
     * given; a null or empty cloud list appends nothing.
     */
    public final Object[] createRow(List<String> requestedColumns, Cursor cursor, List<Object> cloudRows) {
        List<Object> rowValues = new ArrayList<>();
        if(requestedColumns != null && !requestedColumns.isEmpty()){
            for (String column : requestedColumns) {
                Object value = getColumnValue(cursor, column);
                rowValues.add(value);
            }
        }
        if(cloudRows != null && !cloudRows.isEmpty()){
            rowValues.addAll(cloudRows);
        }
        return rowValues.toArray(new Object[0]);
    }
}
