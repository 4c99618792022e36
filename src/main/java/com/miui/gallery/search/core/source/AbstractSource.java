package com.miui.gallery.search.core.source;

import com.miui.gallery.search.SearchConstants.SearchType;
import com.miui.gallery.search.core.QueryInfo;

/**
 * A source that answers the search types it lists.
 */
public abstract class AbstractSource implements Source {

    public abstract SearchType[] getSupportSearchTypes();

    /**
     * A query matches when its search type is one that this source supports.
     */
    @Override
    public boolean match(QueryInfo queryInfo) {
        if (queryInfo == null || queryInfo.getSearchType() == null) {
            return false;
        }
        SearchType[] types = getSupportSearchTypes();
        if (types != null) {
            for (SearchType type : types) {
                if (type == queryInfo.getSearchType()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getPriority(QueryInfo queryInfo) {
        return 0;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public String toString() {
        return getName();
    }
}
