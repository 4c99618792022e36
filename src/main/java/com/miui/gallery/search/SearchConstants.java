package com.miui.gallery.search;

import android.text.TextUtils;

/**
 * The search part's shared constants: what a query asks for (SearchType), which section a
 * suggestion belongs to (SectionType), and the status codes of a result.
 */
public class SearchConstants {
    public static final int STATUS_OK = 0;

    /**
     * A result carries an error when its status is not OK.
     */
    public static boolean isErrorStatus(int status) {
        return status != STATUS_OK;
    }

    public enum SearchType {
        SEARCH_TYPE_NAVIGATION("navigation"),
        SEARCH_TYPE_SUGGESTION("suggestion"),
        SEARCH_TYPE_SEARCH("search"),
        SEARCH_TYPE_RESULT("result"),
        SEARCH_TYPE_RESULT_LIST("resultList"),
        SEARCH_TYPE_LOCATION_RESULT("locationResult"),
        SEARCH_TYPE_LOCATION_RESULT_LIST("locationResultList"),
        SEARCH_TYPE_PEOPLE_RESULT_LIST("peopleResultList"),
        SEARCH_TYPE_TAG_RESULT("tagResult"),
        SEARCH_TYPE_TAG_RESULT_LIST("tagResultList"),
        SEARCH_TYPE_EXTERNAL_FULL("externalFull"),
        SEARCH_TYPE_EXTERNAL_MEDIA("externalMedia"),
        SEARCH_TYPE_PRELOAD("preload");

        private final String mName;

        SearchType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    public enum SectionType {
        SECTION_TYPE_DEFAULT("default"),
        SECTION_TYPE_SUGGESTION("suggestion"),
        SECTION_TYPE_HISTORY("history"),
        SECTION_TYPE_GUIDE("guide"),
        SECTION_TYPE_NO_RESULT("noResult"),
        SECTION_TYPE_TITLE("title"),
        SECTION_TYPE_PEOPLE("people"),
        SECTION_TYPE_PEOPLE_AI_SEARCH("peopleAiSearch"),
        SECTION_TYPE_LOCATION("location"),
        SECTION_TYPE_DAILY("daily"),
        SECTION_TYPE_TAG("tag"),
        SECTION_TYPE_TAG_LIST("tagList"),
        SECTION_TYPE_TAG_AI_CORE("tagAiCore"),
        SECTION_TYPE_ALBUM("album"),
        SECTION_TYPE_SECRET_ALBUM("secretAlbum"),
        SECTION_TYPE_FEATURE("feature"),
        SECTION_TYPE_AI_SEARCH("aiSearch"),
        SECTION_TYPE_AI_SEARCH_AI_CORE("aiSearchAiCore"),
        SECTION_TYPE_OCR("ocr"),
        SECTION_TYPE_OCR_AI_CORE("ocrAiCore"),
        SECTION_TYPE_SOUND("sound"),
        SECTION_TYPE_CARD("card"),
        SECTION_TYPE_CARD_LICENSE_ALBUM("cardLicenseAlbum"),
        SECTION_TYPE_JOURNEY("journey"),
        SECTION_TYPE_SEARCH_GUIDE_WORD("searchGuideWord"),
        SECTION_TYPE_SEARCH_BY_GUIDE_WORD("searchByGuideWord"),
        SECTION_TYPE_SEARCH_RESULT_BANNER("searchResultBanner"),
        SECTION_TYPE_SEARCH_TIP_PROGRESS("searchTipProgress");

        private final String mName;

        SectionType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Where the navigation page puts a section: the higher the weight, the nearer the top (the
         * guide words, then the history, then the search tip); other sections keep their order
         * below them.
         */
        public int getOrderWeight() {
            switch (this) {
                case SECTION_TYPE_SEARCH_GUIDE_WORD:
                    return 3;
                case SECTION_TYPE_HISTORY:
                    return 2;
                case SECTION_TYPE_SEARCH_TIP_PROGRESS:
                    return 1;
                default:
                    return 0;
            }
        }

        /**
         * The section of a name, matched by its name or by the enum constant's name (some callers
         * pass {@code name()}); an unknown or empty name is the default section.
         */
        public static SectionType fromName(String name) {
            if (!TextUtils.isEmpty(name)) {
                for (SectionType type : values()) {
                    if (type.mName.equals(name) || type.name().equals(name)) {
                        return type;
                    }
                }
            }
            return SECTION_TYPE_DEFAULT;
        }
    }
}
