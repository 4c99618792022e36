/*
 * Keeps a sorted list of the albums from a MediaSet that the subclass allows to be shown, plus a
 * version number that changes only when a reload alters that list. reloadCache refreshes
 * AlbumCache and looks up each album of the MediaSet there. It filters the albums with canDisplay,
 * sorts them by readSortBy and compares the result with the previous list. Versions come from one
 * static counter shared by all instances. mEverReloaded is also static, so a reload in any
 * instance marks every instance as reloaded.
 */
package com.miui.gallery.data;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.util.GalleryUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public abstract class AlbumCacheBase {
    private static boolean mEverReloaded = false;
    private static long sVersionSerial = 0;
    private MediaSet mAllMediaSet;
    /**
     * Stays -1 until a reload changes the list; a first reload that finds no albums leaves it at
     * -1.
     */
    private long mDataVersion;
    private ArrayList<DBAlbum> mResultAlbums = new ArrayList();

    public AlbumCacheBase(MediaSet allMediaSet, Context context) {
        this.mAllMediaSet = allMediaSet;
        this.mDataVersion = -1;
    }

    public boolean everReloaded() {
        return mEverReloaded;
    }

    /**
     * Copies the old list first so it can be compared after filtering and sorting. Returns whether
     * the contents or their order changed.
     */
    public synchronized boolean reloadCache() {
        mEverReloaded = true;
        AlbumCache.reloadCache();
        ArrayList<DBAlbum> temp = new ArrayList();
        temp.addAll(this.mResultAlbums);
        this.mResultAlbums.clear();
        filterCache();
        sort();
        boolean fReallyLoad = compareCache(temp);
        if (fReallyLoad) {
            this.mDataVersion = nextVersionNumber();
        }
        return fReallyLoad;
    }

    protected void filterAlbum(MediaSet ms) {
        if (ms != null) {
            // Albums missing from AlbumCache are logged and skipped.
            DBAlbum dbAlbum = AlbumCache.getAlbum(ms.getAlbumKey());
            if (dbAlbum == null) {
                Log.d("AlbumCacheBase", "dbAlbum should not be null: " + ms.getAlbumKey());
            } else if (canDisplay(dbAlbum)) {
                // The DBAlbum from AlbumCache is given this MediaSet before it is kept;
                // compareCache and the comparator read it back.
                dbAlbum.setMediaSet(ms);
                this.mResultAlbums.add(dbAlbum);
            }
        }
    }

    private void filterCache() {
        ArrayList<MediaSet> sets = this.mAllMediaSet.getAllAlbums();
        for (int i = 0; i < sets.size(); i++) {
            filterAlbum(sets.get(i));
        }
    }

    public int getSortBy() {
        return readSortBy();
    }

    public abstract void setSortBy(int sortBy);

    protected abstract boolean canDisplay(DBAlbum dBAlbum);

    protected abstract int readSortBy();

    /**
     * Lists differ if their sizes differ or if any position holds a MediaSet that is not equal, so
     * a reorder alone counts as a change.
     */
    private boolean compareCache(ArrayList<DBAlbum> temp) {
        if (temp.size() != this.mResultAlbums.size()) {
            return true;
        }
        for (int i = 0; i < temp.size(); i++) {
            if (!temp.get(i).getMediaSet().equals(this.mResultAlbums.get(i).getMediaSet())) {
                return true;
            }
        }
        return false;
    }

    private void sort() {
        // The sort setting is read anew on every reload.
        BaseComparator comparator = new BaseComparator(readSortBy());
        Collections.sort(this.mResultAlbums, comparator);
    }

    public synchronized int getResultAlbumCount() {
        return this.mResultAlbums.size();
    }

    public synchronized ArrayList<DBAlbum> cloneResultAlbums() {
        // Shallow copy: callers may change the list freely but share the DBAlbum objects with this
        // cache.
        return (ArrayList) this.mResultAlbums.clone();
    }

    /**
     * Not synchronized itself; the public path reaches it through getDBAlbumByAlbumKey. Returns
     * the first match, or null, and logs an error if no reload has happened yet.
     */
    protected DBAlbum getDBAlbumByBucketId(String bucketId) {
        for (int i = 0; i < this.mResultAlbums.size(); i++) {
            if (TextUtils.equals(this.mResultAlbums.get(i).getBucketId(), bucketId)) {
                return this.mResultAlbums.get(i);
            }
        }
        if (!everReloaded()) {
            Log.e("AlbumCacheBase", "reload() is not called yet, getDBAlbumByBucketId() returns null");
        }
        return null;
    }

    public synchronized DBAlbum getDBAlbumByAlbumKey(String albumKey) {
        // The album key is turned into a bucket id, then into its string form for the search.
        return getDBAlbumByBucketId(String.valueOf(GalleryUtils.getBucketId(albumKey)));
    }

    /**
     * Each call returns one more than the last across all instances, starting at 1.
     */
    public static synchronized long nextVersionNumber() {
        long version;
        synchronized (AlbumCacheBase.class) {
            sVersionSerial++;
            version = sVersionSerial;
        }
        return version;
    }

    public synchronized long getDataVersion() {
        return this.mDataVersion;
    }

    // A negative sort value means the order is reversed; 3 sorts by date, ties fall back to name.
    private class BaseComparator implements Comparator<DBAlbum> {
        private final boolean mReverse;
        private final int mSortMethod;

        /**
         * For -3, dates then names, in descending order; for 2, names only, ascending. Any method
         * other than 3 compares by name alone.
         */
        public BaseComparator(int sortBy) {
            this.mReverse = sortBy < 0;
            this.mSortMethod = Math.abs(sortBy);
        }

        /**
         * A new collator for the default locale is made on every comparison.
         */
        private int compareNameAsAsc(DBAlbum left, DBAlbum right) {
            Comparator<Object> collator = Collator.getInstance(Locale.getDefault());
            return collator.compare(left.getMediaSet().getSortName(), right.getMediaSet().getSortName());
        }

        @Override
        public int compare(DBAlbum left, DBAlbum right) {
            int result = 0;
            if (this.mSortMethod == 3) {
                result = Utils.sign(left.getMediaSet().getDate() - right.getMediaSet().getDate());
            }
            if (result == 0) {
                result = compareNameAsAsc(left, right);
            }
            if (this.mReverse) {
                result = -result;
            }
            return result;
        }
    }
}
