/*
 * Merges several search sources' results into one result made of suggestion sections. Each
 * source's data is a single section or a group list of sections, and each accepted section is
 * copied into a new independent section. A key set shared by all sections and sources drives
 * optional de-duplication and the final item count. Sections keep source order. With no sections
 * left, an empty flat suggestion of the default section type is returned.
 */
package com.miui.gallery.search.core.resultprocessor;

import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.search.SearchConfig;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.GroupList;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.result.BaseSuggestionResult;
import com.miui.gallery.search.core.result.ErrorInfo;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.result.SuggestionResult;
import com.miui.gallery.search.core.suggestion.BaseSuggestion;
import com.miui.gallery.search.core.suggestion.BaseSuggestionSection;
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.core.suggestion.Suggestion;
import com.miui.gallery.search.core.suggestion.SuggestionSection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SectionedResultProcessor2 extends ResultProcessor<SuggestionResult<FlatDataSuggestion<List<Suggestion>>>> {

    /**
     * 统计去重
     */
    public boolean mRemoveDuplicateItems;

    public SectionedResultProcessor2() {
        this(false);
    }

    /**
     * When true, an item whose key appeared in an earlier section or source is left out.
     */
    public SectionedResultProcessor2(boolean needRemoveDuplicateItems) {
        mRemoveDuplicateItems = needRemoveDuplicateItems;
    }

    @Override
    public SuggestionResult<FlatDataSuggestion<List<Suggestion>>> getMergedResult(List<SourceResult> results) {
        Bundle extras = new Bundle();
        extras.putLong("resultTimeStamp", System.currentTimeMillis());

        ErrorInfo errorInfo = getMergedErrorInfo(results);
        List<SuggestionSection> sections = new ArrayList<>();
        QueryInfo queryInfo = null;
        // Collects the non-empty keys of copied items from every source; its size becomes the item
        // count.
        HashSet<String> filterList = new HashSet<>();
        for (SourceResult result : results) {
            // Query info comes from the first result that has one, even if that result has no
            // data.
            if (queryInfo == null && result.getQueryInfo() != null) {
                queryInfo = result.getQueryInfo();
            }
            if (result.getData() == null) {
                continue;
            }
            if (result.getData() instanceof SuggestionSection) {
                SuggestionSection section = (SuggestionSection) result.getData();
                // A no-result section is kept only while nothing has been added yet, so it never
                // follows real sections.
                if (section.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_NO_RESULT && sections.size() > 0) {
                    continue;
                }
                onAddSection(sections, filterList, section);
            } else if (result.getData() instanceof GroupList<?>) {
                GroupList sectionList = (GroupList) result.getData();
                for (int i = 0; i < sectionList.getGroupCount(); i++) {
                    Object sectionObj = sectionList.getGroup(i);
                    if (sectionObj instanceof SuggestionSection) {
                        SuggestionSection section = (SuggestionSection) sectionObj;
                        if (section.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_NO_RESULT && sections.size() > 0) {
                            // Unlike the single-section case, break skips the rest of this group
                            // list.
                            break;
                        }
                        onAddSection(sections, filterList, section);
                    }
                }
            }
        }
        if (!sections.isEmpty()) {
            // Counts distinct keys, not rows: keys A and B in one section and B in another give 2.
            extras.putInt("itemCount", filterList.size());
            return SearchResultDataPackHelper.packData(queryInfo, sections, extras, errorInfo);
        } else {
            BaseSuggestionResult<FlatDataSuggestion<List<Suggestion>>> emptyResult = new BaseSuggestionResult<>(queryInfo, new FlatDataSuggestion<>(queryInfo, new ArrayList<Suggestion>(), SearchConstants.SectionType.SECTION_TYPE_DEFAULT.getName()));
            emptyResult.setResultExtras(extras);
            return emptyResult;
        }
    }

    public void onAddSection(List<SuggestionSection> sectionList, HashSet<String> filterList, SuggestionSection section) {
        // Kept if empty sections are accepted, it has rows or it has a data URI, and only if the
        // config shows its type.
        if ((acceptEmptySection(section) || section.getCount() > 0 || !TextUtils.isEmpty(section.getDataURI()))
                && SearchConfig.get().showSection(section.getSectionType())) {
            sectionList.add(getIndependentSection(filterList, section));
        }
    }

    /**
     * Hook for subclasses that need the owning section; here the section is ignored.
     */
    public BaseSuggestion toSuggestion(SuggestionSection group, Suggestion suggestion) {
        return super.toSuggestion(suggestion);
    }

    public BaseSuggestionSection getIndependentSection(HashSet<String> filterList, SuggestionSection section) {
        List<Suggestion> list = new ArrayList<>(section.getCount());
        if (section.moveToFirst()) {
            do {
                String key = getSuggestionKey(section, section.getCurrent());
                // Items with no key are always kept and never counted.
                if(!TextUtils.isEmpty(key)) {
                    //noinspection SimplifiableIfStatement
                    if (mRemoveDuplicateItems && filterList.contains(key)) continue;
                    filterList.add(key);
                }
                list.add(toSuggestion(section, section.getCurrent()));
            } while (section.moveToNext());
        }
        // This walks the source section's cursor, ending with moveToMore, whose entry is converted
        // like the items.
        return new BaseSuggestionSection(section.getQueryInfo(), section.getSectionTypeString(), new ListSuggestionCursor(section.getQueryInfo(), list), section.getDataURI(),
                section.getSectionTitle(), section.getSectionSubTitle(), toSuggestion(section, section.moveToMore()), section.getRankInfos(), section.getExtras());
    }

    public String getSuggestionKey(SuggestionSection section, Suggestion current) {
        // Equal titles with different URIs give different keys; uncounted section types give null,
        // which skips de-duplication.
        return SearchConfig.get().getSuggestionConfig().countToRecall(section.getSectionType()) ? String.format("%s%s", current.getSuggestionTitle(), current.getIntentActionURI()): null;
    }

    /**
     * Rejects empty sections by default; subclasses may override.
     */
    public boolean acceptEmptySection(SuggestionSection section) {
        return false;
    }
}
