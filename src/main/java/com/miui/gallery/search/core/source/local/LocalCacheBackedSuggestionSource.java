/*
 * Answers suggestion queries from a ContentCache that each instance creates and owns, passing
 * itself to the cache as its ContentCacheProvider. The observer methods forward to the context's
 * ContentResolver, and every query hands the cache content to the subclass's handleQuery.
 */
package com.miui.gallery.search.core.source.local;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.suggestion.Suggestion;

import java.util.List;

public abstract class LocalCacheBackedSuggestionSource<T> extends LocalSingleSectionSuggestionSource
        implements ContentCacheProvider<T> {

    public ContentCache<T> mCache = new ContentCache<>(this);

    public LocalCacheBackedSuggestionSource(Context context) {
        super(context);
    }

    public void releaseCache() {
        // The field is public and non-final, so it is read once into a local to make the null
        // check and the release act on the same object.
        ContentCache<T> mCache = this.mCache;
        if (mCache != null) {
            mCache.releaseCache();
        }
    }

    @Override
    public void registerContentObserver(Uri uri, boolean descendants, ContentObserver contentObserver) {
        mContext.getContentResolver().registerContentObserver(
                uri, descendants, contentObserver);
    }

    @Override
    public void unregisterContentObserver(ContentObserver contentObserver) {
        mContext.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public List<Suggestion> querySuggestion(String query, QueryInfo queryInfo) {
        // Each query calls getCache() again rather than keeping a reference, and the subclass does
        // all matching against that content.
        return handleQuery(mCache.getCache(), query, queryInfo);
    }

    public abstract List<Suggestion> handleQuery(T cache, String query, QueryInfo queryInfo);

}
