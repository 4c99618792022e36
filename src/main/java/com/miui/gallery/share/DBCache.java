package com.miui.gallery.share;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A cache of the rows of one table of the gallery provider (written from its subclasses and callers): each row becomes
 * a key and a value ({@link #newKey}, {@link #newValue}). The cache watches its URI: a change marks it dirty and reloads
 * it off the main thread, and its listeners hear of the new content on the main thread.
 */
public abstract class DBCache<K, V> {

    public interface OnDBCacheChangedListener<K, V> {
        void onChanged(DBCache<K, V> cache);
    }

    protected volatile boolean mDirty = true;
    protected final Map<K, V> mCache = new HashMap<>();
    private final CopyOnWriteArrayList<OnDBCacheChangedListener<K, V>> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ContentObserver mObserver;

    public abstract String getTag();

    public abstract Uri getUri();

    public abstract K newKey(Cursor cursor);

    public abstract V newValue(Cursor cursor);

    /** The columns read (all of them when null). */
    protected String[] getProjection() {
        return null;
    }

    /** Puts one row into the map that the load builds; a subclass that keeps several rows under a key overrides it. */
    protected void onLoadRow(Map<K, V> data, Cursor cursor) {
        data.put(newKey(cursor), newValue(cursor));
    }

    /** Loads the table now, on the calling thread, and then watches the URI for changes. */
    public void initAndRegistBlocked() {
        reloadIfNeeded(true);
        registerObserver();
    }

    private synchronized void registerObserver() {
        if (mObserver != null) {
            return;
        }
        mObserver = new ContentObserver(mMainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                mDirty = true;
                reloadIfNeeded(false);
            }
        };
        try {
            GalleryApp.sGetAndroidContext().getContentResolver().registerContentObserver(getUri(), true, mObserver);
        } catch (SecurityException e) {
            DefaultLogger.w(getTag(), "register observer failed", e);
        }
    }

    /**
     * Reads the table again when the cache is dirty: on the calling thread when blocked, else on the work thread.
     * The listeners are told on the main thread.
     */
    public void reloadIfNeeded(boolean blocked) {
        if (!mDirty) {
            return;
        }
        if (blocked) {
            load();
        } else {
            ThreadManager.getWorkHandler().post(this::load);
        }
    }

    private void load() {
        Map<K, V> data = new HashMap<>();
        ContentResolver resolver = GalleryApp.sGetAndroidContext().getContentResolver();
        mDirty = false;
        try (Cursor cursor = resolver.query(getUri(), getProjection(), null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    onLoadRow(data, cursor);
                }
            }
        } catch (RuntimeException e) {
            DefaultLogger.w(getTag(), "load failed", e);
        }
        synchronized (mCache) {
            mCache.clear();
            mCache.putAll(data);
        }
        DefaultLogger.d(getTag(), "loaded %d keys", data.size());
        mMainHandler.post(this::notifyListeners);
    }

    private void notifyListeners() {
        for (OnDBCacheChangedListener<K, V> listener : mListeners) {
            listener.onChanged(this);
        }
    }

    public V getValue(K key) {
        synchronized (mCache) {
            return mCache.get(key);
        }
    }

    /** The content now: a copy of the keys and values. */
    public Map<K, V> getCache() {
        synchronized (mCache) {
            return new HashMap<>(mCache);
        }
    }

    public void addListener(OnDBCacheChangedListener<K, V> listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(OnDBCacheChangedListener<K, V> listener) {
        mListeners.remove(listener);
    }
}
