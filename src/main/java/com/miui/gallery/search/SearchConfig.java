package com.miui.gallery.search;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.search.SearchConstants.SectionType;

/**
 * How the search pages show their sections: each section's title, and which sections the
 * suggestion list counts and may open directly.
 */
public class SearchConfig {
    private static final SearchConfig INSTANCE = new SearchConfig();

    private final SuggestionConfig mSuggestionConfig = new SuggestionConfig();
    private final HistoryConfig mHistoryConfig = new HistoryConfig();

    public static SearchConfig get() {
        return INSTANCE;
    }

    public static SearchConfig getInstance() {
        return INSTANCE;
    }

    public SuggestionConfig getSuggestionConfig() {
        return mSuggestionConfig;
    }

    public HistoryConfig getHistoryConfig() {
        return mHistoryConfig;
    }

    /**
     * The title that a section of a type shows, or null for a section without one.
     */
    public String getTitleForSection(SectionType sectionType) {
        int res;
        if (sectionType == null) {
            return null;
        }
        switch (sectionType) {
            case SECTION_TYPE_PEOPLE:
                res = R.string.search_title_people;
                break;
            case SECTION_TYPE_LOCATION:
                res = R.string.search_title_location;
                break;
            case SECTION_TYPE_TAG:
                res = R.string.search_title_tag;
                break;
            case SECTION_TYPE_DAILY:
                res = R.string.search_title_daily;
                break;
            default:
                return null;
        }
        return GalleryApp.sGetAndroidContext().getString(res);
    }

    /**
     * Every section type that a source gives is shown.
     */
    public boolean showSection(SectionType sectionType) {
        return sectionType != null;
    }

    public static class SuggestionConfig {
        /**
         * Items of real sections count toward the recalled total; titles, progress tips and the
         * no-result section don't.
         */
        public boolean countToRecall(SectionType sectionType) {
            return sectionType != null
                    && sectionType != SectionType.SECTION_TYPE_TITLE
                    && sectionType != SectionType.SECTION_TYPE_NO_RESULT
                    && sectionType != SectionType.SECTION_TYPE_SEARCH_TIP_PROGRESS;
        }

        /**
         * Only the suggestion section opens its first item directly (packData looks for a
         * shortcut when that section is the only one).
         */
        public boolean supportShortcut(SectionType sectionType) {
            return sectionType == SectionType.SECTION_TYPE_SUGGESTION;
        }
    }

    public static class HistoryConfig {
        /**
         * How many searches, newest first, the navigation page shows from the history.
         */
        public int getNavigationReturnCount() {
            return 10;
        }
    }
}
