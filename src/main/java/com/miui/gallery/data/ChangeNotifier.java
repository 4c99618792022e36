package com.miui.gallery.data;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.miui.gallery.app.GalleryContext;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tells a media set (or any listener) that the rows under a content uri changed (written from its callers, the
 * sets and caches that reload on change): it watches the uri from its making on, marks itself dirty and calls the
 * listener on each change. {@link #isDirty} reports a change once and clears the mark; {@link #fakeChange} acts as
 * if the uri had changed.
 */
public class ChangeNotifier {
    public interface Listener {
        void notifyContentChanged();
    }

    private final Listener mListener;
    /** Dirty from the start, so that the first reload always loads. */
    private final AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(Listener listener, Uri uri, GalleryContext context) {
        mListener = listener;
        context.getAndroidContext().getContentResolver().registerContentObserver(uri, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        ChangeNotifier.this.onChange(selfChange);
                    }
                });
    }

    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    public void fakeChange() {
        onChange(false);
    }

    protected void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true)) {
            mListener.notifyContentChanged();
        }
    }
}
