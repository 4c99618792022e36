package com.miui.gallery.model;

import android.content.DialogInterface;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.ui.DeletionTask;
import com.miui.gallery.util.MediaAndAlbumOperations;

import miuix.appcompat.app.AlertDialog;

/**
 * The items that the photo page pages through, in the order of the list it was opened from, with the
 * position it opens at. Written from its subclasses (CursorDataSet and the loaders' sets): a subclass says how
 * many items there are and makes the item at a position ({@link #createItem}, {@link #bindItem}); this class
 * keeps the items made so far until the set is released.
 */
public abstract class BaseDataSet {
    private int mInitPosition;
    private final SparseArray<BaseDataItem> mItems = new SparseArray<>();
    private boolean mReleased;

    public BaseDataSet() {
        this(0);
    }

    public BaseDataSet(int initPos) {
        mInitPosition = initPos;
    }

    public abstract int getCount();

    protected abstract BaseDataItem createItem(int position);

    protected abstract void bindItem(BaseDataItem item, int position);

    /** The position the page opens at, within 0..count-1 (0 for an empty set). */
    public int getInitPosition() {
        int count = getCount();
        if (count <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(mInitPosition, count - 1));
    }

    /** Moves the position that the page opens at (a set made of others finds it after merging them). */
    public void setInitPosition(int initPosition) {
        mInitPosition = initPosition;
    }

    /** The item at the position, made once and kept; null outside the set or once it is released. */
    public BaseDataItem getItem(int position) {
        if (mReleased || position < 0 || position >= getCount()) {
            return null;
        }
        BaseDataItem item = mItems.get(position);
        if (item == null) {
            item = createItem(position);
            if (item != null) {
                mItems.put(position, item);
            }
        }
        return item;
    }

    /** The item at the position (the set keeps its items, so there is none to reuse). */
    public BaseDataItem getItem(BaseDataItem reuse, int position) {
        return getItem(position);
    }

    /** The key (the row id) of the item at the position, -1 if none. */
    public long getItemKey(int position) {
        BaseDataItem item = getItem(position);
        return item != null ? item.getKey() : -1;
    }

    /** The file that shows the item at the position best, null if none. */
    public String getItemPath(int position) {
        BaseDataItem item = getItem(position);
        return item != null ? item.getPathDisplayBetter() : null;
    }

    /** The position of the item with the key, -1 if the set has none. */
    public int getIndexOfItem(long key) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemKey(i) == key) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the shots of a burst stand as one item. */
    public boolean foldBurst() {
        return true;
    }

    public boolean isReleased() {
        return mReleased;
    }

    /** Frees what the set holds (a cursor); its items are gone after. */
    public final void release() {
        if (!mReleased) {
            mReleased = true;
            mItems.clear();
            onRelease();
        }
    }

    public void onRelease() {
    }

    /** The reason that a delete from the photo page records (one that goes to the trash). */
    public static final int DELETE_REASON_PHOTO_PAGE = 22;

    /**
     * Deletes the item at the position as the photo page does: the user confirms in the dialog returned, then the
     * item goes to the trash through the cloud manager ({@link DeletionTask}) and the listener hears the count.
     * Only the gallery's own items (a media id) are deleted; else no dialog (null).
     */
    public AlertDialog delete(FragmentActivity activity, int position, DeletionTask.OnDeletionCompleteListener listener,
            DialogInterface.OnClickListener cancelListener) {
        long key = getItemKey(position);
        if (key <= 0) {
            return null;
        }
        return MediaAndAlbumOperations.delete(activity, "PhotoPageFragmentDelete", false, listener, cancelListener,
                getAlbumIdForDelete(), getAlbumNameForDelete(), DELETE_REASON_PHOTO_PAGE, 1, key);
    }

    /**
     * Takes the item at the position out of the secret album (into the camera album) through the cloud manager;
     * the listener hears the answers. Only the gallery's own items (a media id) are taken out.
     */
    public void removeFromSecret(android.content.Context context, int position,
            MediaAndAlbumOperations.OnCompleteListener listener) {
        long key = getItemKey(position);
        if (key > 0) {
            MediaAndAlbumOperations.removeFromSecretAlbum(context, listener, key);
        }
    }

    /** The album the items are shown from (-1: none), which the delete records. */
    protected long getAlbumIdForDelete() {
        return -1;
    }

    protected String getAlbumNameForDelete() {
        return null;
    }
}
