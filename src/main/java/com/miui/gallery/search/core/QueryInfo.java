/*
 * Pairs a SearchType with a string map of parameters; equals and hashCode cover both, so two
 * requests with the same type and the same parameters are equal and can key a map. The Builder
 * gathers parameters and gives each built QueryInfo its own copy of its map, so later builder
 * calls do not reach queries already built. addParam on a QueryInfo changes that query in place,
 * and with it its hash.
 */
package com.miui.gallery.search.core;

import com.miui.gallery.search.SearchConstants.SearchType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One search request: what it asks for (its SearchType) and its named parameters ("query",
 * "num", "pos", "ignoreAi", ...).
 */
public class QueryInfo {
    private final SearchType mSearchType;
    private final Map<String, String> mParams;

    public QueryInfo(SearchType searchType, Map<String, String> params) {
        mSearchType = searchType;
        // A null map becomes an empty one, so getParam and equals never touch null; a map passed
        // in is kept, not copied, so the caller's later changes show here.
        mParams = params != null ? params : new HashMap<>();
    }

    public SearchType getSearchType() {
        return mSearchType;
    }

    public String getParam(String key) {
        return mParams.get(key);
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QueryInfo)) {
            return false;
        }
        QueryInfo other = (QueryInfo) o;
        return mSearchType == other.mSearchType && mParams.equals(other.mParams);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSearchType, mParams);
    }

    @Override
    public String toString() {
        return "QueryInfo{type=" + mSearchType + ", params=" + mParams + "}";
    }

    public static class Builder {
        private SearchType mSearchType;
        private final Map<String, String> mParams = new HashMap<>();

        public Builder() {
        }

        public Builder(SearchType searchType) {
            mSearchType = searchType;
        }

        public Builder setSearchType(SearchType searchType) {
            mSearchType = searchType;
            return this;
        }

        public Builder addParam(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public QueryInfo build() {
            return new QueryInfo(mSearchType, new HashMap<>(mParams));
        }
    }
}
