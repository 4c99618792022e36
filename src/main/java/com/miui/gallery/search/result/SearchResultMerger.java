/*
 * Merges search source results into one page result that also carries the parameters for loading
 * the next page. A plain result query builds a fresh result from the first section's data URL. A
 * list query appends the new page to the previous merged result kept in mLastResult, so it needs
 * an earlier call to have stored that result. The method is synchronized because each call reads
 * and then replaces that shared state.
 */
package com.miui.gallery.search.result;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.SourceResult;
import com.miui.gallery.search.core.SuggestionMerger;
import com.miui.gallery.search.core.impl.SectionedSuggestion;
import com.miui.gallery.search.utils.SearchLog;

public class SearchResultMerger implements SuggestionMerger<SourceResult, ResultPageMergeResult> {
    private static final String TAG = "SearchResultMerger";
    /**
     * The last merged result. Every call with non-empty sources replaces it, and it becomes null
     * when the search type matches neither branch.
     */
    private ResultPageMergeResult mLastResult;

    @Override
    public synchronized ResultPageMergeResult mergeSuggestions(Iterable<SourceResult> sources) {
        ResultPageMergeResult result = null;
        SourceResult sourceResult;
        // Only the first source is read; any further sources in the iterable are ignored.
        if (sources != null && sources.iterator().hasNext()) {
            sourceResult = sources.iterator().next();
            if (sourceResult.getQueryInfo().getSearchType() == SearchConstants.SearchType.SEARCH_TYPE_RESULT) {
                result = createSectionDataResult(sourceResult);
            } else if (sourceResult.getQueryInfo().getSearchType() == SearchConstants.SearchType.SEARCH_TYPE_RESULT_LIST) {
                // A list query whose source is not a DataListSourceResult leaves result null.
                if (sourceResult instanceof DataListSourceResult) {
                    DataListSourceResult listSourceResult = (DataListSourceResult) sourceResult;
                    result = appendDataResult(mLastResult, listSourceResult);
                    // The earlier next-load parameters are copied over the new ones, so the pos
                    // and num values written below take precedence over them.
                    result.getNextLoadParams().putAll(mLastResult.getNextLoadParams());

                    // An invalid result means the index hash changed, so everything loaded so far
                    // is fetched again in one request. For example, with a next position of 96 the
                    // request becomes pos 0, num 96.
                    if (result.isInvalid()) {
                        //数据有更新，重新加载当前内容
                        result.getNextLoadParams().put("pos", "0");
                        result.getNextLoadParams().put("num", String.valueOf(listSourceResult.getNextPosition()));
                    } else if (result != mLastResult && !SearchConstants.isErrorStatus(result.getErrorCode())) {
                        result.getNextLoadParams().put("pos", String.valueOf(listSourceResult.getNextPosition()));
                        result.getNextLoadParams().put("num", String.valueOf(48));
                    }
                }
            }
            mLastResult = result;
        }
        return result;
    }

    /**
     * Only a first suggestion that is a SectionedSuggestion with a non-empty data URL yields a
     * result that can load more pages.
     */
    private ResultPageMergeResult createSectionDataResult(SourceResult sourceResult) {
        ResultPageMergeResult result = new ResultPageMergeResult(sourceResult.getQueryInfo());
        result.copyExtrasAndErrorInfo(sourceResult);
        if (sourceResult.moveToFirst()) {
            if (sourceResult.getCurrentSuggestion() instanceof SectionedSuggestion) {
                SectionedSuggestion section = (SectionedSuggestion) sourceResult.getCurrentSuggestion();
                if (!TextUtils.isEmpty(section.getDataUrl())) {
                    if (!TextUtils.isEmpty(section.getSuggestionTitle())) {
                        result.setTitle(section.getSuggestionTitle());
                    }

                    // The defaults are written first, so a data URL that carries pos or num
                    // overrides them. For example, "?tag=x&num=20" gives pos 0, num 20 and tag x.
                    result.getNextLoadParams().put("pos", "0");
                    result.getNextLoadParams().put("num", String.valueOf(48));
                    Uri uri = Uri.parse(section.getDataUrl());
                    for (String name : uri.getQueryParameterNames()) {
                        result.getNextLoadParams().put(name, uri.getQueryParameter(name));
                    }
                    result.setLoadCompleted(false);
                    return result;
                }
            }
        }

        // This is reached when there is no usable section. An error code of -1 becomes 8, and any
        // other copied code is kept.
        if (sourceResult.getErrorCode() == -1) {
            SearchLog.e(TAG, "Error result data, no data url found in section!");
            result.setErrorCode(8);
        }

        return result;
    }

    /**
     * Builds a new result that holds lastResult's state plus the new page. It returns lastResult
     * itself for a page that arrives late.
     */
    protected ResultPageMergeResult appendDataResult(ResultPageMergeResult lastResult, DataListSourceResult newDataList) {
        ResultPageMergeResult newResult = new ResultPageMergeResult(lastResult.getQueryInfo());
        newResult.copyExtrasAndErrorInfo(lastResult);
        // The new list's extras and error info are applied after lastResult's.
        newResult.copyExtrasAndErrorInfo(newDataList);
        newResult.setTitle(lastResult.getTitle());

        newResult.getNextLoadParams().putAll(lastResult.getNextLoadParams());
        newResult.setLoadCompleted(lastResult.loadCompleted());

        // On an error page the earlier suggestions and hash are kept, nothing is added, and the
        // completion flag is unchanged.
        if (SearchConstants.isErrorStatus(newDataList.getErrorCode())) {
            newResult.addSuggestions(lastResult.getSuggestions());
            newResult.setIndexHash(lastResult.getIndexHash());
            return newResult;
        }

        // The first list page records the hash. A later page with a different hash returns an
        // invalid result with no suggestions, and mergeSuggestions turns that into a full reload.
        if (lastResult.getIndexHash() == null) {
            //第一次加载，置一个刷索引的hash
            newResult.setIndexHash(String.valueOf(newDataList.getIndexHash()));
        } else if (!lastResult.getIndexHash().equals(String.valueOf(newDataList.getIndexHash()))) {
            //数据有更新，重新加载当前内容
            newResult.setInvalid(true);
            return newResult;
        }

        newResult.addSuggestions(lastResult.getSuggestions());
        // 请求位置早于已记录的下一页位置时，忽略该页数据
        int nextLoadPos = Integer.parseInt(lastResult.getNextLoadParams().get("pos").toString());
        if (nextLoadPos > 0 && Integer.parseInt(newDataList.getQueryInfo().getParam("pos")) < nextLoadPos) {
            //已经有更新位置的数据了，直接返回
            return lastResult;
        }

        // The new page's suggestions are appended in cursor order after the earlier ones.
        if (newDataList.moveToFirst()) {
            do {
                newResult.addSuggestion(newDataList.getCurrentSuggestion());
            } while (newDataList.moveToNext());
        }

        // Completion follows the newest page's last-page flag.
        newResult.setLoadCompleted(newDataList.isLastPage());
        return newResult;
    }
}
