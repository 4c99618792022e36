package com.miui.gallery.search;

import android.net.Uri;

/**
 * The URIs of the search provider (authority com.miui.gallery.search, provider.GallerySearchProvider).
 */
public final class SearchContract {
    public static final String AUTHORITY = "com.miui.gallery.search";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private SearchContract() {
    }

    /**
     * The search history: rows of title, subTitle, actionUri, mediaIds, icon and timestamp. A
     * query takes "query_limit"; deleting every row notifies CLEAR_HISTORY_URI instead of URI.
     */
    public static final class History {
        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath("history").build();
        public static final Uri CLEAR_HISTORY_URI = URI.buildUpon().appendPath("clear_history").build();

        private History() {
        }
    }

    /**
     * The query for other apps: "query" holds the request (JSON, see utils.SearchInfo) and "limit"
     * the most items; the cursor's one row holds the answer (JSON) in its "result" column.
     */
    public static final class ExternalQuery {
        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath("external_query").build();
        public static final String PARAM_QUERY = "query";
        public static final String PARAM_LIMIT = "limit";
        public static final String COLUMN_RESULT = "result";

        private ExternalQuery() {
        }
    }
}
