package com.miui.gallery.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Query options that a caller hands to the gallery's providers on the content URI: limit (with an
 * offset), group by, having and distinct. The providers read them back with the getters.
 */
public class UriUtil {
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_GROUP_BY = "groupBy";
    public static final String PARAM_HAVING = "having";
    public static final String PARAM_DISTINCT = "distinct";

    /** Asks for {@code limit} rows from row {@code offset} on; a negative limit asks for all of them. */
    public static Uri appendLimit(Uri uri, int limit, int offset) {
        if (limit < 0) {
            if (offset <= 0) {
                return uri;
            }
            // The provider's query builder takes no negative LIMIT: the rows from the offset on, all of them.
            limit = Integer.MAX_VALUE;
        }
        String value = offset > 0 ? offset + "," + limit : String.valueOf(limit);
        return uri.buildUpon().appendQueryParameter(PARAM_LIMIT, value).build();
    }

    public static Uri appendLimit(Uri uri, int limit) {
        return appendLimit(uri, limit, 0);
    }

    public static Uri appendMediaLimit(Uri uri, int limit) {
        return appendLimit(uri, limit, 0);
    }

    public static Uri appendGroupBy(Uri uri, String groupBy, String having) {
        Uri.Builder builder = uri.buildUpon();
        if (!TextUtils.isEmpty(groupBy)) {
            builder.appendQueryParameter(PARAM_GROUP_BY, groupBy);
        }
        if (!TextUtils.isEmpty(having)) {
            builder.appendQueryParameter(PARAM_HAVING, having);
        }
        return builder.build();
    }

    /** The limit clause ("count" or "offset,count"), or null. */
    public static String getLimit(Uri uri) {
        return uri.getQueryParameter(PARAM_LIMIT);
    }

    public static String getGroupBy(Uri uri) {
        return uri.getQueryParameter(PARAM_GROUP_BY);
    }

    public static String getHaving(Uri uri) {
        return uri.getQueryParameter(PARAM_HAVING);
    }

    public static boolean getDistinct(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(PARAM_DISTINCT));
    }
}
