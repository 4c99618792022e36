/*
 * Turns the suggestion sections of a search into one flat result for display. packData picks the
 * path. A lone suggestion section yields an empty result that may carry a shortcut URI in its
 * extras. Otherwise the lite path builds only a banner from non-media sections, while the full
 * path splits sections into media and banner items, mixes in on-device AI hits, reorders and
 * filters the media, re-queries cards and journeys from the media hits, and lays out banner, title
 * and media. MEDIA_ITEM_SECTIONS decides which section types count as media.
 */
package com.miui.gallery.search.core.resultprocessor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.search.SearchConfig;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.BaseSuggestionResult;
import com.miui.gallery.search.core.result.ErrorInfo;
import com.miui.gallery.search.core.result.SuggestionResult;
import com.miui.gallery.search.core.source.CardSearchHelper;
import com.miui.gallery.search.core.source.JourneySearchHelper;
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection;
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;
import com.miui.gallery.search.core.suggestion.SuggestionSection;
import com.miui.gallery.search.utils.SearchUtils;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchResultDataPackHelper {

    /**
     * Section types whose rows are treated as media items; every other section type is treated as
     * banner content by both packing paths.
     */
    public static List<SearchConstants.SectionType> MEDIA_ITEM_SECTIONS = new ArrayList<SearchConstants.SectionType>() {{
        add(SearchConstants.SectionType.SECTION_TYPE_AI_SEARCH);
        add(SearchConstants.SectionType.SECTION_TYPE_TAG);
        add(SearchConstants.SectionType.SECTION_TYPE_SEARCH_BY_GUIDE_WORD);
        add(SearchConstants.SectionType.SECTION_TYPE_SOUND);
        add(SearchConstants.SectionType.SECTION_TYPE_PEOPLE_AI_SEARCH);
        add(SearchConstants.SectionType.SECTION_TYPE_TAG_AI_CORE);
        add(SearchConstants.SectionType.SECTION_TYPE_AI_SEARCH_AI_CORE);
        add(SearchConstants.SectionType.SECTION_TYPE_OCR_AI_CORE);
    }};


    public static SuggestionResult<FlatDataSuggestion<List<Suggestion>>>
    packData(QueryInfo queryInfo, List<SuggestionSection> dataList, Bundle bundle, ErrorInfo errorInfo) {
        // Exactly one section of the suggestion type yields an empty default list, and errorInfo
        // is not attached on this path.
        if (dataList.size() == 1 && dataList.get(0).getSectionType() == SearchConstants.SectionType.SECTION_TYPE_SUGGESTION) {
            List<Suggestion> list = new ArrayList<>();
            BaseSuggestionResult resultData = new BaseSuggestionResult(queryInfo, new FlatDataSuggestion(queryInfo, list, SearchConstants.SectionType.SECTION_TYPE_DEFAULT.getName()));
            // The shortcut is looked up only when the enableShortcut param parses as true, e.g.
            // "true" or "TRUE"; any other value, or a missing one, skips it.
            if (!TextUtils.isEmpty(queryInfo.getParam("enableShortcut")) && Boolean.parseBoolean(queryInfo.getParam("enableShortcut"))) {
                String shortcutUri = getShortcutUri(dataList);
                // The bundle becomes the extras only when a shortcut URI was found; otherwise no
                // extras are set on this result.
                if (!TextUtils.isEmpty(shortcutUri)) {
                    bundle.putString("short_cut_uri", shortcutUri);
                    resultData.setResultExtras(bundle);
                }
            }
            return resultData;
        }

        // The cloud AI album takes the lite path, which leaves media sections out of the result;
        // the bundle is set as extras on both remaining paths.
        if (SearchUtils.useCloudAIAlbum()) {
            BaseSuggestionResult<FlatDataSuggestion<List<Suggestion>>> suggestionResult = packLiteResultData(queryInfo, dataList, errorInfo);
            suggestionResult.setResultExtras(bundle);
            return suggestionResult;
        }
        BaseSuggestionResult<FlatDataSuggestion<List<Suggestion>>> suggestionResult = packResultData(queryInfo, dataList, errorInfo);
        suggestionResult.setResultExtras(bundle);
        return suggestionResult;
    }

    /**
     * Keeps only non-media sections whose items are a ListSuggestionCursor and turns their
     * suggestions into one banner entry; with no such items the result is an empty default list.
     */
    public static BaseSuggestionResult<FlatDataSuggestion<List<Suggestion>>>
    packLiteResultData(QueryInfo queryInfo, List<SuggestionSection> dataList, ErrorInfo errorInfo) {
        List<Suggestion> suggestionArrayList = new ArrayList();
        List<Suggestion> bannerList = new ArrayList();
        for (SuggestionSection cursor : dataList) {
            if (!MEDIA_ITEM_SECTIONS.contains(cursor.getSectionType())) {
                SuggestionCursor localSearchCursor = cursor.getSuggestionCursorItems();
                if (localSearchCursor instanceof ListSuggestionCursor) {
                    bannerList.addAll(((ListSuggestionCursor) localSearchCursor).getSuggestions());
                }
            }
        }
        if (!bannerList.isEmpty()) {
            // Sorting is skipped for a single item, since there is nothing to reorder.
            if (bannerList.size() > 1) {
                bannerList = SectionResultSortUtils.Companion.sortBannerSuggestion(bannerList);
            }
            FlatDataSuggestion suggestion = new FlatDataSuggestion(queryInfo, bannerList, SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER.getName());
            Bundle bn = new Bundle();
            bn.putString("searh_type", queryInfo.getSearchType().getName());
            suggestion.setExtra(bn);
            // In this path the list is still empty, so the banner becomes its only entry.
            suggestionArrayList.add(0, suggestion);
        }
        return new BaseSuggestionResult(queryInfo, new FlatDataSuggestion(queryInfo, suggestionArrayList, SearchConstants.SectionType.SECTION_TYPE_DEFAULT.getName()), errorInfo);
    }

    public static BaseSuggestionResult<FlatDataSuggestion<List<Suggestion>>>
    packResultData(QueryInfo queryInfo, List<SuggestionSection> dataList, ErrorInfo errorInfo) {
        List<Suggestion> suggestionArrayList = new ArrayList();
        List<Suggestion> suggestionList = new ArrayList();
        List<Suggestion> bannerList = new ArrayList();
        // Each section is routed by type: media types add their suggestions to suggestionList, all
        // others to bannerList; sections whose items are not a ListSuggestionCursor add nothing.
        for (SuggestionSection cursor : dataList) {
            if (MEDIA_ITEM_SECTIONS.contains(cursor.getSectionType())) {
                SuggestionCursor cursorItems = cursor.getSuggestionCursorItems();
                if (cursorItems instanceof ListSuggestionCursor) {
                    List<Suggestion> cursorItem = ((ListSuggestionCursor) cursorItems).getSuggestions();
                    suggestionList.addAll(cursorItem);
                    Log.i("SearchResultDataPackHelper", "packResultData: " + cursor.getSectionTypeString() + " list size is " + cursorItem.size());
                }
            } else {
                SuggestionCursor localSearchCursor = cursor.getSuggestionCursorItems();
                if (localSearchCursor instanceof ListSuggestionCursor) {
                    bannerList.addAll(((ListSuggestionCursor) localSearchCursor).getSuggestions());
                }
            }
        }

        String queryParam = queryInfo.getParam("query");
        Log.i("SearchResultDataPackHelper", "packResultData: ready to process result by query text " + queryParam);

        // if has ai core ocr result, remove from list
        List<Suggestion> aiCoreOcrList = AiCoreResultMixHelper.filterAiCoreOcrResult(suggestionList);
        // removeAll drops every element equal to one in aiCoreOcrList, so those OCR hits leave the
        // media list and are handled only by the banner branches below.
        suggestionList.removeAll(aiCoreOcrList);

        // With existing banner items, the OCR hits are merged into them; with none, a single OCR
        // banner entry is built, and only when there are OCR hits.
        if (!bannerList.isEmpty()) {
            long start = System.currentTimeMillis();
            AiCoreResultMixHelper.addAiOcrToBanner(queryParam, aiCoreOcrList, bannerList);
            // Without full on-device AI search, hits mixed out of the banner are added to the media list
            if (!AiCoreSupportHelper.INSTANCE.isSupportAiCoreFullSearch()) {
                // Whatever mixBanner returns is appended after the existing media items, before
                // nulls are removed and the list is ordered below.
                List<Suggestion> peopleAiSearchList = SectionResultSortUtils.Companion.mixBanner(bannerList, queryParam, suggestionList);
                if (!peopleAiSearchList.isEmpty()) {
                    suggestionList.addAll(peopleAiSearchList);
                }
            }
            DefaultLogger.w("SearchResultDataPackHelper", "people ai search cost " + (System.currentTimeMillis() - start));
        } else if (!aiCoreOcrList.isEmpty()) {
            DefaultLogger.w("SearchResultDataPackHelper", "packResultData: has ai core ocr result,ready to add banner");
            bannerList.add(AiCoreResultMixHelper.createOcrSuggestionByAiCoreOcrList(queryParam, aiCoreOcrList));
        }

        // Nulls are removed before any mixing. Exactly one ordering then runs, checked in this
        // order: merge core and local AI results (which replaces the list), reset the list when
        // full core search is unsupported, or else a plain sort.
        if (!suggestionList.isEmpty()) {
            suggestionList.removeIf(Objects::isNull);
            if (AiCoreSupportHelper.INSTANCE.shouldMergeCoreAndLocalAiResult()) {
                suggestionList = AiCoreResultMixHelper.mixAiCoreAndLocalAiResult(queryParam, suggestionList);
            } else if (!AiCoreSupportHelper.INSTANCE.isSupportAiCoreFullSearch()) {
                SectionResultSortUtils.Companion.resetMediaSuggestionList(suggestionList, queryParam);
            } else {
                SectionResultSortUtils.Companion.onlySortSuggestion(suggestionList);
            }
            SectionResultSortUtils.Companion.filterBurstMedia(suggestionList);

            if (!TextUtils.isEmpty(queryParam)) {
                // 在媒体结果的基础上再查询卡片和旅程
                long start = System.currentTimeMillis();
                // Cards are queried and appended to bannerList before journeys are queried, so the
                // journey query already sees the card hits in bannerList.
                List<Suggestion> cardList = CardSearchHelper.Companion.getInstance().reQueryByMediaResult(queryParam, queryInfo, suggestionList, bannerList);
                if (!cardList.isEmpty()) {
                    bannerList.addAll(cardList);
                }
                List<Suggestion> journeyList = JourneySearchHelper.Companion.getInstance().reQueryByMediaResult(queryParam, queryInfo, suggestionList, bannerList);
                if (!journeyList.isEmpty()) {
                    bannerList.addAll(journeyList);
                }
                DefaultLogger.w("SearchResultDataPackHelper", "re query card and journey cost " + (System.currentTimeMillis() - start));
            }

            // Checked again, since null removal, the AI merge and burst filtering can leave the
            // list empty, and an empty media part gets no title.
            if (!suggestionList.isEmpty()) {
                BaseSuggestionSection mediaTitle = new BaseSuggestionSection(queryInfo, SearchConstants.SectionType.SECTION_TYPE_TITLE.getName(), null);
                // The title carries the media count, e.g. 12 items select the plural form for 12.
                mediaTitle.setSectionTitle(getSectionTitle(suggestionList.size()));
                suggestionArrayList.add(mediaTitle);
                suggestionArrayList.addAll(suggestionList);
            }
        }

        // Inserted at index 0, ahead of the media title, so the final order is banner, title, then
        // media items.
        if (!bannerList.isEmpty()) {
            if (bannerList.size() > 1) {
                bannerList = SectionResultSortUtils.Companion.sortBannerSuggestion(bannerList);
            }
            FlatDataSuggestion suggestion = new FlatDataSuggestion(queryInfo, bannerList, SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER.getName());
            Bundle bn = new Bundle();
            bn.putString("searh_type", queryInfo.getSearchType().getName());
            suggestion.setExtra(bn);
            suggestionArrayList.add(0, suggestion);
        }

        DefaultLogger.w("SearchResultDataPackHelper", "packData: mediaItemSize is " + suggestionList.size() + " all data size is " + suggestionArrayList.size());
        return new BaseSuggestionResult(queryInfo, new FlatDataSuggestion(queryInfo, suggestionArrayList, SearchConstants.SectionType.SECTION_TYPE_DEFAULT.getName()), errorInfo);
    }


    /**
     * Returns the intent URI of the first section, in list order, whose type supports shortcuts
     * and which has a first row and a non-empty URI; returns null when none qualifies or the list
     * fails BaseMiscUtil.isValid.
     */
    public static String getShortcutUri(List<SuggestionSection> dataList) {
        if (BaseMiscUtil.isValid(dataList)) {
            SearchConfig.SuggestionConfig suggestionConfig = SearchConfig.get().getSuggestionConfig();
            for (SuggestionSection sects : dataList) {
                if (suggestionConfig.supportShortcut(sects.getSectionType())) {
                    // moveToFirst positions the section on its first row before the URI is read;
                    // an empty section fails it and the loop moves on.
                    if (sects.moveToFirst() && !TextUtils.isEmpty(sects.getIntentActionURI())) {
                        return sects.getIntentActionURI();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Reads the plural string through the app-wide context from GalleryApp, so callers need no
     * Context of their own.
     */
    public static String getSectionTitle(int size) {
        // The real count is passed as the quantity. For example, size 5 selects the form for 5
        // and prints 5.
        return String.format(GalleryApp.sGetAndroidContext().getResources().getQuantityString(R.plurals.search_title_new_ai, size), size);
    }
}
