/*
 * Presents one section of results as an Android cursor. Row movement, counts and column reads come
 * from the wrapped cursor, while section-level data such as the type string, titles, data URI,
 * more item, rank infos and extras is held here. The three public constructors all end in the
 * private one. When no items are given, an empty ListSuggestionCursor is wrapped instead, so
 * movement, getCount and the per-row suggestion getters always have a cursor to delegate to. The
 * per-row getters and setRankInfo forward to that cursor and answer for its current row, while
 * getSuggestionCursorItems returns the items exactly as passed.
 */
package com.miui.gallery.search.core.suggestion;

import android.database.CursorWrapper;
import android.os.Bundle;

import com.miui.gallery.search.SearchConstants.SectionType;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.source.Source;

import java.util.Collections;
import java.util.List;

/**
 * A section that holds its type, titles and "more" entry and runs, as a cursor, over its items
 * (an empty list when it has none).
 */
public class BaseSuggestionSection extends CursorWrapper implements SuggestionSection {
    private final QueryInfo mQueryInfo;
    private String mSectionTypeString;
    /**
     * May be null, while mCursor never is.
     */
    private final SuggestionCursor mItems;
    /**
     * Either mItems or an empty list cursor. It is the same object the CursorWrapper base wraps,
     * so moving through the section moves this cursor and the per-row getters read that same row.
     */
    private final SuggestionCursor mCursor;
    private final String mDataURI;
    private String mSectionTitle;
    private String mSectionSubTitle;
    private final Suggestion mMoreItem;
    private final List<RankInfo> mRankInfos;
    private Bundle mExtras;

    public BaseSuggestionSection(QueryInfo queryInfo, String sectionType, SuggestionCursor items) {
        // Leaves the data URI, titles, more item, rank infos and extras null.
        this(queryInfo, sectionType, items, null, null, null, null, null, null);
    }

    public BaseSuggestionSection(QueryInfo queryInfo, SectionType sectionType, SuggestionCursor items,
            String dataURI, String title, String subTitle, Suggestion moreItem) {
        // A null SectionType becomes a null type string, and getSectionType then parses null.
        this(queryInfo, sectionType != null ? sectionType.getName() : null, items, dataURI, title,
                subTitle, moreItem, null, null);
    }

    public BaseSuggestionSection(QueryInfo queryInfo, String sectionType, SuggestionCursor items,
            String dataURI, String title, String subTitle, Suggestion moreItem,
            List<RankInfo> rankInfos, Bundle extras) {
        // The this(...) call must come first in a constructor, so the substitute for null items is
        // computed inside its argument list; this lets super(cursor) always receive a non-null
        // cursor.
        this(queryInfo, sectionType, items, orEmpty(queryInfo, items), dataURI, title, subTitle,
                moreItem, rankInfos, extras);
    }

    private BaseSuggestionSection(QueryInfo queryInfo, String sectionType, SuggestionCursor items,
            SuggestionCursor cursor, String dataURI, String title, String subTitle,
            Suggestion moreItem, List<RankInfo> rankInfos, Bundle extras) {
        // CursorWrapper delegates movement, getCount and column reads to this cursor.
        super(cursor);
        mQueryInfo = queryInfo;
        mSectionTypeString = sectionType;
        mItems = items;
        mCursor = cursor;
        mDataURI = dataURI;
        mSectionTitle = title;
        mSectionSubTitle = subTitle;
        mMoreItem = moreItem;
        mRankInfos = rankInfos;
        mExtras = extras;
    }

    private static SuggestionCursor orEmpty(QueryInfo queryInfo, SuggestionCursor items) {
        // The empty cursor has no rows, so getCount is 0 and getCurrent returns null at any
        // position.
        return items != null ? items : new ListSuggestionCursor<>(queryInfo, Collections.emptyList());
    }

    @Override
    public SectionType getSectionType() {
        return SectionType.fromName(mSectionTypeString);
    }

    @Override
    public String getSectionTypeString() {
        return mSectionTypeString;
    }

    @Override
    public void setSectionTypeString(String sectionTypeString) {
        mSectionTypeString = sectionTypeString;
    }

    @Override
    public String getSectionTitle() {
        return mSectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        mSectionTitle = sectionTitle;
    }

    @Override
    public String getSectionSubTitle() {
        return mSectionSubTitle;
    }

    public void setSectionSubTitle(String sectionSubTitle) {
        mSectionSubTitle = sectionSubTitle;
    }

    @Override
    public String getDataURI() {
        return mDataURI;
    }

    @Override
    public Suggestion moveToMore() {
        // Returns the stored more item without moving the cursor; it is null when the section was
        // built without one.
        return mMoreItem;
    }

    @Override
    public List<RankInfo> getRankInfos() {
        return mRankInfos;
    }

    @Override
    public QueryInfo getQueryInfo() {
        return mQueryInfo;
    }

    @Override
    public Suggestion getCurrent() {
        return mCursor.getCurrent();
    }

    /**
     * The items as given, null for a section made without them.
     */
    @Override
    public SuggestionCursor getSuggestionCursorItems() {
        return mItems;
    }

    @Override
    public Bundle getExtras() {
        // Extras set on the section take precedence; otherwise CursorWrapper returns the wrapped
        // cursor's extras.
        return mExtras != null ? mExtras : super.getExtras();
    }

    @Override
    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    @Override
    public String getSuggestionId() {
        return mCursor.getSuggestionId();
    }

    @Override
    public String getSuggestionTitle() {
        return mCursor.getSuggestionTitle();
    }

    @Override
    public String getSuggestionSubTitle() {
        return mCursor.getSuggestionSubTitle();
    }

    @Override
    public String getSuggestionIcon() {
        return mCursor.getSuggestionIcon();
    }

    @Override
    public List<String> getBackupIcons() {
        return mCursor.getBackupIcons();
    }

    @Override
    public String getSuggestionMediaIds() {
        return mCursor.getSuggestionMediaIds();
    }

    @Override
    public String getIntentActionURI() {
        return mCursor.getIntentActionURI();
    }

    @Override
    public Source getSuggestionSource() {
        return mCursor.getSuggestionSource();
    }

    @Override
    public SuggestionExtras getSuggestionExtras() {
        return mCursor.getSuggestionExtras();
    }

    @Override
    public RankInfo getRankInfo() {
        return mCursor.getRankInfo();
    }

    @Override
    public void setRankInfo(RankInfo rankInfo) {
        // Sets the rank info of the suggestion at the current row, not of the section; mRankInfos
        // is left unchanged.
        mCursor.setRankInfo(rankInfo);
    }

    @Override
    public float getSuggestionSimilarityResult() {
        return mCursor.getSuggestionSimilarityResult();
    }

    @Override
    public long getSuggestionFrame(String mediaId) {
        return mCursor.getSuggestionFrame(mediaId);
    }

    @Override
    public String toString() {
        // count is the wrapped cursor's row count, 0 for a section built without items.
        return "Section{type=" + mSectionTypeString + ", title=" + mSectionTitle + ", count="
                + getCount() + "}";
    }
}
