/*
 * Gives the process one SearchContext, built lazily with double-checked locking on a volatile
 * field. Its LocalSources builds the list of thirteen sources only when first asked, again under
 * double-checked locking, and keeps it unmodifiable; the list's order is the rank that
 * getSourceOrder reports. Lookups by name walk the list, and update clears every source's cache
 * without rebuilding the list.
 */
package com.miui.gallery.search.core.context;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.search.core.source.Source;
import com.miui.gallery.search.core.source.Sources;
import com.miui.gallery.search.core.source.local.AiCoreSearchSource;
import com.miui.gallery.search.core.source.local.CardSource;
import com.miui.gallery.search.core.source.local.DailySource;
import com.miui.gallery.search.core.source.local.JourneySource;
import com.miui.gallery.search.core.source.local.LocalAISource;
import com.miui.gallery.search.core.source.local.LocalPeopleFaceSource;
import com.miui.gallery.search.core.source.local.LocalSceneSource;
import com.miui.gallery.search.core.source.local.LocationSource;
import com.miui.gallery.search.core.source.local.OcrLocalSource;
import com.miui.gallery.search.core.source.local.SoundSearchSource;
import com.miui.gallery.search.guideword.GuideWordSearchSource;
import com.miui.gallery.search.guideword.GuideWordSource;
import com.miui.gallery.search.history.HistorySource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The search's process-wide context: the sources that queries go to, made on first use from the
 * application context.
 */
public class SearchContext {
    /**
     * Volatile, so a thread that sees the field non-null also sees a fully built instance in the
     * double-checked getInstance.
     */
    private static volatile SearchContext sInstance;

    private final Context mContext;
    private final LocalSources mSources;

    private SearchContext(Context context) {
        mContext = context;
        mSources = new LocalSources(context);
    }

    public static SearchContext getInstance() {
        if (sInstance == null) {
            synchronized (SearchContext.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two instances.
                if (sInstance == null) {
                    sInstance = new SearchContext(GalleryApp.sGetAndroidContext());
                }
            }
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public Sources getSources() {
        return mSources;
    }

    /**
     * The local sources, in their order of rank.
     */
    private static class LocalSources implements Sources {
        private final Context mContext;
        /**
         * Null until first use; volatile for the same double-checked reason as sInstance, so
         * making the sources waits until a query needs them.
         */
        private volatile List<Source> mSources;

        LocalSources(Context context) {
            mContext = context;
        }

        private List<Source> sources() {
            if (mSources == null) {
                synchronized (this) {
                    if (mSources == null) {
                        mSources = create();
                    }
                }
            }
            return mSources;
        }

        private List<Source> create() {
            List<Source> sources = new ArrayList<>();
            sources.add(new GuideWordSource(mContext));
            sources.add(new HistorySource(mContext));
            sources.add(new GuideWordSearchSource(mContext));
            sources.add(new AiCoreSearchSource(mContext));
            sources.add(new LocalPeopleFaceSource(mContext));
            sources.add(new DailySource(mContext));
            sources.add(new LocationSource(mContext));
            sources.add(new LocalSceneSource(mContext));
            sources.add(new OcrLocalSource(mContext));
            sources.add(new SoundSearchSource(mContext));
            sources.add(new CardSource(mContext));
            sources.add(new JourneySource(mContext));
            sources.add(new LocalAISource(mContext));
            // Unmodifiable, so callers of getSources cannot reorder or extend the ranked list.
            return Collections.unmodifiableList(sources);
        }

        @Override
        public Collection<Source> getSources() {
            return sources();
        }

        @Override
        public Source getSource(String name) {
            for (Source source : sources()) {
                // The first match by name wins; an unknown name gives null.
                if (source.getName().equals(name)) {
                    return source;
                }
            }
            return null;
        }

        /**
         * Drops every source's cached data; the next query reads afresh.
         */
        @Override
        public void update() {
            // Clears caches but keeps the same Source objects, so their order and names stay
            // unchanged.
            for (Source source : sources()) {
                source.clearCache();
            }
        }

        @Override
        public int getSourceOrder(String sourceName) {
            List<Source> list = sources();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(sourceName)) {
                    return i;
                }
            }
            // An unknown name ranks after all known ones: with thirteen sources it gets 13, one
            // past the last index.
            return list.size();
        }
    }
}
