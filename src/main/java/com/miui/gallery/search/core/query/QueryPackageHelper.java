/*
 * Gathers suggestions for one query from many sources at once and returns them together with the
 * query. The calling thread picks the sources whose match accepts the query and sorts them by
 * getPriority. It hands one getSuggestions task per source to a pool shared by all calls, then
 * blocks until every task ends or the timeout passes. Results are flattened in the sorted source
 * order with nulls skipped; a source that timed out or threw adds nothing and leaves only a log
 * line.
 */
package com.miui.gallery.search.core.query;

import android.text.TextUtils;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.context.SearchContext;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.source.Source;
import com.miui.gallery.search.core.source.Sources;
import com.miui.gallery.search.utils.SearchLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs one query on every source of the search context that matches it, side by side, and packs
 * what they gave in the sources' order. A "query_timeout" param (milliseconds) bounds the wait; a
 * source that has not answered by then is left out.
 */
public class QueryPackageHelper {
    private static final String TAG = "QueryPackageHelper";
    /**
     * Wait in milliseconds, 30 seconds, used when query_timeout is absent, empty or not a whole
     * number.
     */
    private static final long DEFAULT_TIMEOUT = 30000;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so sources of overlapping
     * queries do not wait for a fixed number of workers.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /** The results of one query. */
    public static class QueryPackage {
        private final QueryInfo mQueryInfo;
        private final List<SourceResult> mSourceResults;

        public QueryPackage(QueryInfo queryInfo, List<SourceResult> sourceResults) {
            mQueryInfo = queryInfo;
            mSourceResults = sourceResults;
        }

        public QueryInfo getQueryInfo() {
            return mQueryInfo;
        }

        public List<SourceResult> getSourceResults() {
            return mSourceResults;
        }
    }

    /**
     * Uses the sources of the shared SearchContext instance.
     */
    public static QueryPackage getQueryResultSync(QueryInfo queryInfo) {
        return getQueryResultSync(SearchContext.getInstance().getSources(), queryInfo);
    }

    /**
     * Blocks the caller until every matched source ends or the timeout passes. Returns null only
     * for a null query; with no matching source the package holds an empty list.
     */
    public static QueryPackage getQueryResultSync(Sources sources, QueryInfo queryInfo) {
        if (queryInfo == null) {
            return null;
        }
        List<Source> matched = new ArrayList<>();
        for (Source source : sources.getSources()) {
            if (source.match(queryInfo)) {
                matched.add(source);
            }
        }
        // Higher priority first; equal priorities keep the sources' order.
        Collections.sort(matched, (a, b) -> Integer.compare(b.getPriority(queryInfo), a.getPriority(queryInfo)));
        List<Callable<List<SourceResult>>> tasks = new ArrayList<>();
        for (Source source : matched) {
            // Each task captures its own source, and task i belongs to matched.get(i), which the
            // loop below relies on to name a failed source.
            tasks.add(() -> source.getSuggestions(queryInfo));
        }
        long timeout = DEFAULT_TIMEOUT;
        String timeoutParam = queryInfo.getParam("query_timeout");
        if (!TextUtils.isEmpty(timeoutParam)) {
            try {
                // "500" waits half a second; "abc" throws, is logged, and the 30000 ms default
                // stays.
                timeout = Long.parseLong(timeoutParam);
            } catch (NumberFormatException e) {
                SearchLog.w(TAG, "bad query_timeout " + timeoutParam);
            }
        }
        List<SourceResult> results = new ArrayList<>();
        try {
            // invokeAll returns futures in task order once all tasks are done or the time is up,
            // cancelling those still running, so each get() below returns or throws without
            // waiting.
            List<Future<List<SourceResult>>> futures = sExecutor.invokeAll(tasks, timeout, TimeUnit.MILLISECONDS);
            for (int i = 0; i < futures.size(); i++) {
                try {
                    List<SourceResult> sourceResults = futures.get(i).get();
                    if (sourceResults != null) {
                        for (SourceResult result : sourceResults) {
                            if (result != null) {
                                results.add(result);
                            }
                        }
                    }
                } catch (CancellationException e) {
                    // A cancelled future means the source missed the timeout.
                    SearchLog.w(TAG, "source " + matched.get(i).getName() + " timed out");
                } catch (Exception e) {
                    // A source that threw arrives here wrapped in an ExecutionException; results
                    // already gathered from other sources are kept.
                    SearchLog.w(TAG, "source " + matched.get(i).getName() + " failed: " + e);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status for callers; invokeAll did not return, so the package
            // built below holds an empty list.
            Thread.currentThread().interrupt();
        }
        return new QueryPackage(queryInfo, results);
    }
}
