/*
 * Flattens a search source's suggestions into one display list and, when the config allows it,
 * marks a single actionable result with a jump shortcut. mergeSuggestions reads only the first
 * SourceResult and walks its suggestion cursor. Each non-empty section adds an optional header,
 * then every item after its subtitle, type and title are adjusted, then the section's "more" item.
 * The item count and URI gathered during the walk decide at the end whether a shortcut goes into
 * the result's extras.
 */
package com.miui.gallery.search.suggestion;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.search.SearchConfig;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.SourceResult;
import com.miui.gallery.search.core.Suggestion;
import com.miui.gallery.search.core.SuggestionMerger;
import com.miui.gallery.search.core.SuggestionResult;
import com.miui.gallery.search.core.impl.BaseSuggestionResult;
import com.miui.gallery.search.core.impl.ItemSuggestion;
import com.miui.gallery.search.core.impl.SectionedSuggestion;

public class SearchSuggestionMerger implements SuggestionMerger<SourceResult, SuggestionResult> {

    /**
     * Extras key that holds the single item's intent action URI, so a caller can jump straight to
     * it.
     */
    public static final String EXTRA_SHORT_CUT_URI = "short_cut_uri";
    private Context mContext;

    public SearchSuggestionMerger(Context context) {
        mContext = context;
    }

    @Override
    public SuggestionResult mergeSuggestions(Iterable<SourceResult> sourceResults) {
        BaseSuggestionResult result = null;
        // A null or empty input yields null, and any source results after the first are ignored.
        if (sourceResults != null && sourceResults.iterator().hasNext()) {
            SourceResult sourceResult = sourceResults.iterator().next();
            result = new BaseSuggestionResult<>(sourceResult.getQueryInfo(), null);
            // The merged result takes the first source's query info, extras and error info.
            result.copyExtrasAndErrorInfo(sourceResult);

            // Items are not counted for a shortcut when the query's search type is already the
            // suggestion type.
            boolean shouldAddShortCut = SearchConfig.getInstance().getSuggestionConfig().shouldJumpWhenSingleSug()
                && sourceResult.getQueryInfo().getSearchType() != SearchConstants.SearchType.SEARCH_TYPE_SUGGESTION;
            String shortCutUri = null;
            int actionItemCount = 0;

            SearchConfig.SuggestionConfig suggestionConfig = SearchConfig.getInstance().getSuggestionConfig();
            sourceResult.moveToFirst();
            do {
                Suggestion suggestion = sourceResult.getCurrentSuggestion();
                if (suggestion instanceof SectionedSuggestion) {
                    SectionedSuggestion sectionedSuggestion = (SectionedSuggestion) suggestion;

                    if (sectionedSuggestion.getItems() != null && !sectionedSuggestion.getItems().isEmpty()) {
                        // The header is the section object itself, added ahead of its items only
                        // when the config draws headers for that section type.
                        if (suggestionConfig.shouldDrawSectionHeader(sectionedSuggestion.getSectionType())) {
                            result.addSuggestion(sectionedSuggestion);
                        }

                        SearchConstants.SuggestionType suggestionType = SearchConstants.getSuggestionTypeFromSectionType(sectionedSuggestion.getSectionType());
                        for (ItemSuggestion itemSuggestion : sectionedSuggestion.getItems()) {
                            // A positive result count replaces the subtitle, so a count of 12
                            // gives "12"; a count of 0 or less keeps the existing subtitle.
                            itemSuggestion.setSuggestionSubTitle(itemSuggestion.getResultCount() <= 0 ? itemSuggestion.getSuggestionSubTitle() : String.valueOf(itemSuggestion.getResultCount()));
                            itemSuggestion.setSuggestionType(suggestionType);
                            if (sectionedSuggestion.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_PEOPLE && TextUtils.isEmpty(itemSuggestion.getSuggestionTitle())) { // handle un-named people
                                itemSuggestion.setSuggestionTitle(mContext.getString(R.string.people_page_unname));
                            }
                            result.addSuggestion(itemSuggestion);
                            if (shouldAddShortCut) {
                                actionItemCount++;
                                // Every item is counted but only the first non-empty action URI is
                                // kept, so two items give a count of 2 and no shortcut is set.
                                if (shortCutUri == null && !TextUtils.isEmpty(itemSuggestion.getIntentActionURI())) {
                                    shortCutUri = itemSuggestion.getIntentActionURI();
                                }
                            }
                        }

                        // The "more" item follows the section's items and is added only for
                        // sections that have items.
                        if (sectionedSuggestion.getMoreItem() != null) {
                            result.addSuggestion(sectionedSuggestion.getMoreItem());
                        }
                    }
                }
            } while (sourceResult.moveToNext());

            // A shortcut is offered only when exactly one item was found
            if (shouldAddShortCut && actionItemCount == 1 && shortCutUri != null) {
                result.getExtras().putString(EXTRA_SHORT_CUT_URI, shortCutUri);
            }
        }
        return result;
    }
}
