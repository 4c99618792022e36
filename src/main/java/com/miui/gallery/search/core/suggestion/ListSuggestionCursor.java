/*
 * Exposes an in-memory list of suggestions through the Android Cursor API. AbstractCursor keeps
 * the position and moves it within the row count. getCurrent maps that position to a list element
 * and returns null before the first row or after the last. Column reads and every suggestion
 * getter and setter go through getCurrent, so they answer for the current row. When there is no
 * row they yield null, 0, the default section type or no change. The list is held as given, so
 * later changes to it show up in the rows.
 */
package com.miui.gallery.search.core.suggestion;

import android.database.AbstractCursor;
import android.os.Bundle;

import com.miui.gallery.search.SearchConstants.SectionType;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.source.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * A suggestion cursor over a list of suggestions: each row is one suggestion, and the
 * suggestion getters answer for the row the cursor stands on.
 */
public class ListSuggestionCursor<S extends Suggestion> extends AbstractCursor implements SuggestionCursor {
    /**
     * Column names in the order getString's switch reads them, from index 0 for the id to index 6
     * for the section type string.
     */
    private static final String[] COLUMNS = {
            "suggestion_id", "suggestion_title", "suggestion_subtitle", "suggestion_icon",
            "suggestion_media_ids", "suggestion_intent_action_uri", "suggestion_section_type"
    };

    private final QueryInfo mQueryInfo;
    private final List<S> mSuggestions;

    public ListSuggestionCursor(QueryInfo queryInfo, List<S> suggestions) {
        this(queryInfo, suggestions, null);
    }

    public ListSuggestionCursor(QueryInfo queryInfo, List<S> suggestions, Bundle extras) {
        mQueryInfo = queryInfo;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        mSuggestions = suggestions != null ? suggestions : new ArrayList<>();
        if (extras != null) {
            // Applied only when given; otherwise AbstractCursor's default extras stay.
            setExtras(extras);
        }
    }

    public List<S> getSuggestions() {
        return mSuggestions;
    }

    @Override
    public QueryInfo getQueryInfo() {
        return mQueryInfo;
    }

    @Override
    public Suggestion getCurrent() {
        int position = getPosition();
        // AbstractCursor starts at position -1, so this returns null before the first move; the
        // bound uses the list's current size, so a shrunk list gives null rather than an index
        // error.
        if (position < 0 || position >= mSuggestions.size()) {
            return null;
        }
        return mSuggestions.get(position);
    }

    @Override
    public SuggestionCursor getSuggestionCursorItems() {
        // The cursor is its own item list.
        return this;
    }

    @Override
    public void setExtras(Bundle extras) {
        super.setExtras(extras);
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String getString(int column) {
        Suggestion current = getCurrent();
        if (current == null) {
            return null;
        }
        // An index past 6 falls to the default branch and reads as null, as does any column when
        // there is no current row.
        switch (column) {
            case 0:
                return current.getSuggestionId();
            case 1:
                return current.getSuggestionTitle();
            case 2:
                return current.getSuggestionSubTitle();
            case 3:
                return current.getSuggestionIcon();
            case 4:
                return current.getSuggestionMediaIds();
            case 5:
                return current.getIntentActionURI();
            case 6:
                return current.getSectionTypeString();
            default:
                return null;
        }
    }

    @Override
    public short getShort(int column) {
        // The narrowing cast keeps only the low 16 bits, so an out-of-range value wraps instead of
        // failing: 70000 becomes 4464.
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        String value = getString(column);
        try {
            // Only text that is a whole number parses: "12" gives 12, while "abc", "1.5" or null
            // gives 0.
            return value != null ? Long.parseLong(value) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        String value = getString(column);
        try {
            // "1.5" gives 1.5; null or non-numeric text gives 0.
            return value != null ? Double.parseDouble(value) : 0d;
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    @Override
    public boolean isNull(int column) {
        // True for any column past 6, for a null field and for a position with no suggestion.
        return getString(column) == null;
    }

    @Override
    public String getSuggestionId() {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionId() : null;
    }

    @Override
    public String getSuggestionTitle() {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionTitle() : null;
    }

    @Override
    public String getSuggestionSubTitle() {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionSubTitle() : null;
    }

    @Override
    public String getSuggestionIcon() {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionIcon() : null;
    }

    @Override
    public List<String> getBackupIcons() {
        Suggestion current = getCurrent();
        return current != null ? current.getBackupIcons() : null;
    }

    @Override
    public String getSuggestionMediaIds() {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionMediaIds() : null;
    }

    @Override
    public String getIntentActionURI() {
        Suggestion current = getCurrent();
        return current != null ? current.getIntentActionURI() : null;
    }

    @Override
    public Source getSuggestionSource() {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionSource() : null;
    }

    @Override
    public SuggestionExtras getSuggestionExtras() {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionExtras() : null;
    }

    @Override
    public RankInfo getRankInfo() {
        Suggestion current = getCurrent();
        return current != null ? current.getRankInfo() : null;
    }

    @Override
    public void setRankInfo(RankInfo rankInfo) {
        Suggestion current = getCurrent();
        if (current != null) {
            // Changes the suggestion object itself, so every holder of that suggestion sees the
            // new rank info.
            current.setRankInfo(rankInfo);
        }
    }

    @Override
    public void setSectionTypeString(String sectionTypeString) {
        Suggestion current = getCurrent();
        if (current != null) {
            current.setSectionTypeString(sectionTypeString);
        }
    }

    @Override
    public String getSectionTypeString() {
        Suggestion current = getCurrent();
        return current != null ? current.getSectionTypeString() : null;
    }

    @Override
    public SectionType getSectionType() {
        Suggestion current = getCurrent();
        // Unlike the other getters, a position with no suggestion gives SECTION_TYPE_DEFAULT
        // instead of null.
        return current != null ? current.getSectionType() : SectionType.SECTION_TYPE_DEFAULT;
    }

    @Override
    public float getSuggestionSimilarityResult() {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionSimilarityResult() : 0f;
    }

    @Override
    public long getSuggestionFrame(String mediaId) {
        Suggestion current = getCurrent();
        return current != null ? current.getSuggestionFrame(mediaId) : 0L;
    }
}
