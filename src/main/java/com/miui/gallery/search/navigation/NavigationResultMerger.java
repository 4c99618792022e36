/*
 * Flattens the sections of the first source result into one suggestion list for the navigation
 * page. Each sectioned suggestion that the navigation config allows and that has items is added as
 * a header. It is followed either by one batched SectionContent holding its capped items and more
 * item, or by its items and more item inline. The result shares the first source's query info,
 * extras and error info.
 */
package com.miui.gallery.search.navigation;

import com.miui.gallery.search.SearchConfig;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.SourceResult;
import com.miui.gallery.search.core.Suggestion;
import com.miui.gallery.search.core.SuggestionMerger;
import com.miui.gallery.search.core.SuggestionResult;
import com.miui.gallery.search.core.impl.BaseSuggestionResult;
import com.miui.gallery.search.core.impl.ItemSuggestion;
import com.miui.gallery.search.core.impl.MoreItemSuggestion;
import com.miui.gallery.search.core.impl.SectionedSuggestion;

public class NavigationResultMerger implements SuggestionMerger<SourceResult, SuggestionResult> {

    @Override
    public SuggestionResult mergeSuggestions(Iterable<SourceResult> suggestions) {
        // Stays null when the input is null or yields no source, so callers receive null rather
        // than an empty result.
        BaseSuggestionResult result = null;
        if (suggestions != null && suggestions.iterator().hasNext()) {
            // only use first source
            SourceResult sourceResult = suggestions.iterator().next();
            result = new BaseSuggestionResult(sourceResult.getQueryInfo(), null);
            result.copyExtrasAndErrorInfo(sourceResult);
            // Rewinds the cursor before reading; because this is a do-while, each continue below
            // still runs moveToNext, so skipped entries advance the cursor.
            sourceResult.moveToFirst();
            do {
                Suggestion suggestion = sourceResult.getCurrentSuggestion();
                if (!(suggestion instanceof SectionedSuggestion)) continue;

                SectionedSuggestion section = (SectionedSuggestion) suggestion;
                if (!SearchConfig.getInstance().getNavigationConfig().showSection(section.getSectionType()))
                    continue;
                if (section.getItems() == null || section.getItems().isEmpty()) continue;

                result.addSuggestion(section);
                // A batched section becomes a single entry after its header instead of one entry
                // per item.
                if (SearchConfig.getInstance().getNavigationConfig().useBatchContent(section.getSectionType())) {
                    result.addSuggestion(createBatchContent(sourceResult.getQueryInfo(), section));
                } else {
                    for (ItemSuggestion item : section.getItems()) {
                        result.addSuggestion(item);
                    }
                    if (section.getMoreItem() != null)
                        result.addSuggestion(section.getMoreItem());
                }
            } while (sourceResult.moveToNext());
        }
        return result;
    }

    private static SectionContent createBatchContent(QueryInfo queryInfo, SectionedSuggestion section) {
        int maxCount = SearchConfig.getInstance().getNavigationConfig().getSectionMaxItemCount(section.getSectionType());
        SearchConstants.SuggestionType suggestionType = SearchConstants.getSuggestionTypeFromSectionType(section.getSectionType());
        SectionContent result = new SectionContent(queryInfo, section.getSectionType());
        // -1 means no limit on the item count
        int count = maxCount != -1 && section.getItems().size() > maxCount ? maxCount : section.getItems().size();
        for (int i = 0; i < count; i++) {
            ItemSuggestion item = section.getItems().get(i);
            // Items are retagged with the suggestion type that matches the section, which changes
            // the item objects held by the section itself.
            item.setSuggestionType(suggestionType);
            result.addSuggestion(item);
        }
        if (section.getMoreItem() != null) {
            MoreItemSuggestion more = section.getMoreItem();
            more.setSuggestionType(suggestionType);
            // For a people section with 8 items and maxCount 5, the more item takes the icon of
            // the item at index 5, the first one left out of the batch.
            if (suggestionType == SearchConstants.SuggestionType.SUGGESTION_TYPE_PEOPLE
                    && maxCount != -1 && section.getItems().size() > maxCount) {
                more.setSuggestionIcon(section.getItems().get(maxCount).getSuggestionIcon());
            }
            result.addSuggestion(more);
        }
        return result;
    }
}
