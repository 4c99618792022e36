package com.miui.gallery.model;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.util.BurstFilterCursor;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.MiscUtil;

public abstract class CursorDataSet extends BaseDataSet {
    protected Cursor mCursor;

    public CursorDataSet(Cursor cursor) {
        mCursor = cursor;
    }

    public CursorDataSet(Cursor cursor, int initPos) {
        super(initPos);
        mCursor = cursor;
    }

    @Override
    public int getCount() {
        // A null or closed cursor reports zero items instead of throwing.
        return isValidate() ? mCursor.getCount() : 0;
    }

    @Override
    public void onRelease() {
        MiscUtil.closeSilently(mCursor);
    }

    @Override
    protected BaseDataItem createItem(int position) {
        CloudItem item = null;
        // A null or closed cursor, or a position outside 0..count-1, yields a null item, so
        // callers must check for null.
        if (isValidate(position)) {
            item = new CloudItem();
            bindItem(item, position);
        }
        return item;
    }

    protected boolean isValidate() {
        return mCursor != null && !mCursor.isClosed();
    }

    protected boolean isValidate(int pos) {
        return isValidate() && pos >= 0 && pos < mCursor.getCount();
    }

    /** Puts the cursor on the row of the position; false outside the set or with no cursor. */
    public boolean moveToPosition(int position) {
        return isValidate(position) && mCursor.moveToPosition(position);
    }

    /** The column of the rows that groups the shots of a burst (-1: the rows carry none). */
    public int burstKeyIndex() {
        return -1;
    }

    /**
     * Where the set folds bursts ({@link #foldBurst}) and its rows carry their burst group ({@link #burstKeyIndex}),
     * the shots of each burst become one item, at the place of the first of them.
     */
    public void foldBurstItems() {
        if (mCursor != null && !(mCursor instanceof BurstFilterCursor) && foldBurst() && burstKeyIndex() >= 0) {
            mCursor = new BurstFilterCursor(mCursor);
        }
    }

    /** Whether a delete from this set also deletes the item's cloud copy. */
    public boolean deletingIncludeCloud() {
        return true;
    }

    /**
     * Deletes the item at the position without asking, through the cloud manager (to the trash), as a delete that
     * {@code includeCloud} or only the device's copy; the number of items deleted.
     */
    public int doDelete(int position, BaseDataItem item, boolean includeCloud) {
        long key = item != null ? item.getKey() : getItemKey(position);
        if (key <= 0) {
            return 0;
        }
        long[] deleted = com.miui.gallery.provider.CloudUtils.deleteById(
                com.miui.gallery.util.StaticContext.sGetAndroidContext(), includeCloud ? 0 : 1,
                DELETE_REASON_PHOTO_PAGE, new long[]{key});
        return deleted != null ? deleted.length : 0;
    }

    /**
     * Lets the user pick an album for the item at the position, that it is copied into
     * ({@link MediaAndAlbumOperations#addToAlbum}); false for an item that is not the gallery's own.
     */
    public boolean addToAlbum(FragmentActivity activity, int position, boolean showCreate, boolean showShare,
            MediaAndAlbumOperations.OnAddAlbumListener listener) {
        BaseDataItem item = getItem(position);
        if (activity == null || item == null || item.getKey() <= 0) {
            return false;
        }
        MediaAndAlbumOperations.addToAlbum(activity, listener, false, showCreate, showShare, item.isVideo(),
                item.getKey());
        return true;
    }

    /** Adds the item at the position to the favourites; the listener hears the ids done (null: failed). */
    public boolean addToFavorites(FragmentActivity activity, int position,
            MediaAndAlbumOperations.OnCompleteListener listener) {
        long key = getItemKey(position);
        if (activity == null || key <= 0) {
            return false;
        }
        long[] done = com.miui.gallery.provider.CloudUtils.addToFavoritesById(activity, key);
        if (listener != null) {
            listener.onComplete(done);
        }
        return done != null;
    }

    /** Takes the item at the position out of the favourites; the listener hears the ids done (null: failed). */
    public boolean removeFromFavorites(FragmentActivity activity, int position,
            MediaAndAlbumOperations.OnCompleteListener listener) {
        long key = getItemKey(position);
        if (activity == null || key <= 0) {
            return false;
        }
        long[] done = MediaAndAlbumOperations.removeFromFavoritesById(key);
        if (listener != null) {
            listener.onComplete(done);
        }
        return done != null;
    }

    /** After a rename: the kept item at the position takes the new title and path where it had the old title. */
    public boolean renameReplaceDirect(int position, String oldTitle, String newTitle, String newPath) {
        BaseDataItem item = getItem(position);
        if (item == null || !android.text.TextUtils.equals(item.getTitle(), oldTitle)) {
            return false;
        }
        item.setTitle(newTitle);
        item.setFilePath(newPath);
        return true;
    }
}
