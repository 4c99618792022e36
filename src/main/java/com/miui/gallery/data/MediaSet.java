package com.miui.gallery.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set of media items of the old data model: an album, a merged timeline, a cloud album (written from its
 * subclasses and callers). It hands out its items by range, reloads on demand (giving its new data version) and
 * tells its content listeners when a change notifier reports a change.
 */
public abstract class MediaSet extends MediaObject implements ChangeNotifier.Listener {
    private final Set<ContentListener> mListeners = Collections.newSetFromMap(new WeakHashMap<>());

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    public int getMediaItemCount() {
        return 0;
    }

    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return new ArrayList<>();
    }

    public abstract String getDisplayName();

    /** Loads the set again if its content changed; gives its data version. */
    public abstract long reload();

    /** The key that the album settings and caches keep the set under: its path by default. */
    public String getAlbumKey() {
        return mPath == null ? null : mPath.toString();
    }

    public boolean isValid() {
        return true;
    }

    public boolean itemsCanMove() {
        return false;
    }

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }
}
