/*
 * Describes a query that reads rows from the algorithm store and the cloud media table and returns
 * them merged into one cursor. QueryBuilder carries the projection, a separate selection,
 * arguments and order for each side, a limit for the algorithm side, and optional batching state,
 * and query consumes it. In batch mode the implementation writes batchSelection and subBatchArgs
 * back into the builder for each chunk, so the builder is changed while a query runs.
 */
package com.miui.gallery.search.utils.algodata.strategy;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

/**
 * 主要的功能是将算法和云端数据合并后返回
 * 调用者需要将所需要的字段（算法字段+云端字段+默认字段）加入投影字段projection中，
 * 返回的cursor按照 算法字段、默认字段、云端字段 的顺序排列
 */
public interface DataMergeStrategy {

    /**
     * 构造查询条件
     */
    class QueryBuilder {
        public String[] projection;           //查询字段，包括通用字段、算法独有字段或云端数据独有字段
        public String selectionAlgo;
        public String[] selectionArgsAlgo;
        public String orderByAlgo;

        /**
         * The three cloud fields have no chained setters and are assigned directly; selectionCloud
         * is ANDed with a fixed filter, and its arguments are bound before the path arguments.
         */
        public String selectionCloud;
        public String[] selectionArgsCloud;
        public String orderByCloud;

        /**
         * Passed unchanged to every algorithm query, so in batch mode each chunk gets the same
         * limit and the merged total can exceed it.
         */
        public String limit;       //用于查询算法数据时

        public boolean batchQuery = false;    // 是否进行批量查询
        public String batchKey;               // 批量查询所用的字段
        /**
         * Each chunk binds at most this many batchArgs. Example: 1200 args give chunks of 500, 500
         * and 200.
         */
        public int batchSize;                 // 每批传入的最大参数个数
        public List<String> batchArgs;        // selectionArgs = algo.selectionArgs 再 add batchArgs
        public String batchSelection;         // selection = algo.selection 再 add batchKey 的 in 条件
        public List<String> subBatchArgs;     // 生成子列表时，第 1/n段


        /**
         * 需要查询的字段
         * 查询时会按照该字段相应的对应到算法或者云端表进行查询
         * 查询结果的字段也会按照构造cursor的字段
         */
        public QueryBuilder projection(String[] projection){
            this.projection = projection;
            return this;
        }

        public QueryBuilder selectionAlgo(String selectionAlgo){
            this.selectionAlgo = selectionAlgo;
            return this;
        }

        public QueryBuilder selectionArgsAlgo(String[] selectionArgsAlgo){
            this.selectionArgsAlgo = selectionArgsAlgo;
            return this;
        }

        public QueryBuilder orderByAlgo(String orderByAlgo){
            this.orderByAlgo = orderByAlgo;
            return this;
        }

        public QueryBuilder limit(String limit){
            this.limit = limit;
            return this;
        }

        // 批量查询，算法data和cloud 分两部分查询，需要指定批量查询的key
        public QueryBuilder batchQuery(boolean batchQuery,String batchKey,List<String> batchArgs){
            // Fixes batchSize at 500 even when the flag is false; when the flag is true, query
            // iterates over batchArgs, so it has to be set.
            this.batchSize = 500;
            this.batchQuery = batchQuery;
            this.batchKey = batchKey;
            this.batchArgs = batchArgs;
            return this;
        }

        /**
         * Written by query for each chunk, then read back by queryCursor in place of
         * selectionAlgo.
         */
        public void setBatchSelection(String batchSelection) {
            this.batchSelection = batchSelection;
        }

        public void setSubBatchArgs(List<String> subBatchArgs) {
            this.subBatchArgs = subBatchArgs;
        }

        @Override
        public String toString() {
            // Used for debug logging when a query starts; only the size of batchArgs is printed,
            // not its values.
            return "projection = " + Arrays.toString(projection)
                    + "\nselectionAlgo = " + selectionAlgo
                    + "\nselectionArgsAlgo = " + Arrays.toString(selectionArgsAlgo)
                    + "\norderByAlgo = " + orderByAlgo
                    + "\nselectionCloud = " + selectionCloud
                    + "\nselectionArgsCloud = " + Arrays.toString(selectionArgsCloud)
                    + "\norderByCloud = " + orderByCloud
                    + "\nlimit = " + limit
                    + "\nbatchQuery = " + batchQuery
                    + "\nbatchKey = " + batchKey
                    + " batchArgs.size = " + (batchArgs == null ? 0 : batchArgs.size());
        }
    }

    Cursor query(QueryBuilder queryBuilder);
}
