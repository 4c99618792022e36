/*
 * Builds search results that put a subclass's own suggestion section first, then may add an AI
 * search result. doGetSuggestions wraps querySuggestion output in a section of the subclass's
 * getSectionType. If the cloud AI album is in use, it adds an AI result with no section and
 * returns. Otherwise it runs a local AI query and adds that section only when AiCore lacks full AI
 * search, the "ignoreAi" parameter is not "1", the query is non-null and LocalAiSearchHelper
 * allows AI search.
 */
package com.miui.gallery.search.core.source.local;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.search.SearchConfig;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.SearchConstants.SearchType;
import com.miui.gallery.search.SearchConstants.SectionType;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.BaseSourceResult;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.source.InterceptableSource;
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.utils.SearchUtils;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalMergeAILocationDailySource extends InterceptableSource {
    public static final SearchType[] SUPPORT_SEARCH_TYPE = new SearchType[] {
            SearchType.SEARCH_TYPE_SUGGESTION,
            SearchType.SEARCH_TYPE_SEARCH
    };

    public LocalMergeAILocationDailySource(Context context) {
        super(context);
    }

    @Override
    public SearchType[] getSupportSearchTypes() {
        return SUPPORT_SEARCH_TYPE;
    }

    public abstract List<Suggestion> querySuggestion(String query, QueryInfo queryInfo);

    @Override
    public List<SourceResult> doGetSuggestions(QueryInfo info) {
        // This may be null. It is still passed to querySuggestion, but a null query skips the
        // local AI branch.
        String query = info.getParam("query");
        List<SourceResult> results = new ArrayList<>();
        List<Suggestion> suggestionList = querySuggestion(query, info);
        // The subclass result is always added first. A null suggestion list yields a null section,
        // but the result entry is still added.
        BaseSuggestionSection suggestionSection = generateSection(info, suggestionList);
        results.add(new BaseSourceResult(info, this, suggestionSection));

        // This early return skips local AI search entirely. The AI entry carries a LocalAISource
        // with a null section.
        if (SearchUtils.useCloudAIAlbum()) {
            //使用云端AI相册时，返回空的AI Source结果
            LocalAISource aiSource = new LocalAISource(mContext);
            results.add(new BaseSourceResult(info, aiSource, null));
            return results;
        }

        //首先判断AiCore是否支持了AI全量搜索
        if (!AiCoreSupportHelper.INSTANCE.isSupportAiCoreFullSearch() &&
                !TextUtils.equals("1", info.getParam("ignoreAi")) &&
                query != null && LocalAiSearchHelper.INSTANCE.canDoAiSearch()) {
            // The timing started here spans both the ignored and the queried AI paths, and the
            // cost log reports it.
            long startTime = System.currentTimeMillis();
            LocalAISource aiSource = new LocalAISource(mContext);
            DefaultLogger.w("LocalMergeAILocationDailySource", "LocalMergeAILocationDailySource do AI search !!!!!,section is " + getSectionType().getName());
            // When the helper says to ignore this query, generateAISection(null) returns null. An
            // AI result with an empty section is still appended, so the list holds two entries.
            if (LocalAiSearchHelper.INSTANCE.ignoreAiSearch(query, true)) {
                suggestionSection = generateAISection(info, null);
            } else {
                DefaultLogger.w("LocalMergeAILocationDailySource", "ready ai search text is " + query);
                suggestionSection = generateAISection(info, LocalAISource.Companion.queryAISuggestion(query, query, LocalAiSearchHelper.INSTANCE.getDependSearchMedia(), info, true));
            }
            results.add(new BaseSourceResult(info, aiSource, suggestionSection));

            DefaultLogger.w("InterceptableSource", "LocalAISource search cost time is " + (System.currentTimeMillis() - startTime));
        }

        DefaultLogger.w("LocalMergeAILocationDailySource", "LocalMergeAILocationDailySource do search finish,result count is " + results.size() + ",section is " + getSectionType().getName());
        return results;
    }

    /**
     * Only a null list gives a null section. An empty list still produces a section with an empty
     * cursor.
     */
    public BaseSuggestionSection generateSection(QueryInfo info, List<Suggestion> suggestions) {
        if (suggestions != null) {
            SectionType sectionType = getSectionType();
            return new BaseSuggestionSection(info, sectionType, new ListSuggestionCursor(info, suggestions), null, getSectionTitle(sectionType), null, null);
        } else {
            return null;
        }
    }

    public BaseSuggestionSection generateAISection(QueryInfo info, List<Suggestion> suggestions) {
        if (suggestions != null) {
            // The AI section always uses SECTION_TYPE_AI_SEARCH, whatever section type the
            // subclass reports.
            SectionType section = SearchConstants.SectionType.SECTION_TYPE_AI_SEARCH;
            return new BaseSuggestionSection(info, section, new ListSuggestionCursor(info, suggestions), null, getSectionTitle(section), null, null);
        } else {
            return null;
        }
    }

    public abstract SectionType getSectionType();

    public String getSectionTitle(SectionType section) {
        return SearchConfig.get().getTitleForSection(section);
    }

    @Override
    public int getPriority(QueryInfo info) {
        // The priority is fixed at 1 for every query; the QueryInfo is ignored.
        return 1;
    }

    /**
     * This is static and only delegates to the LocalAiSearchHelper singleton, so it touches no
     * instance state.
     */
    public static void clearHistoryData() {
        LocalAiSearchHelper.INSTANCE.clearHistoryData();
    }
}
