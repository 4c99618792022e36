package com.miui.gallery.ui.renameface;

import android.app.Activity;

import com.miui.gallery.model.DisplayFolderItem;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads a list of folders for a page in the background: the subclass reads them
 * ({@link #refreshCloudFolderItems()}), leaving out the excluded ids, and the listener hears when
 * they are there; {@link #unblockGetItems()} gives the items loaded so far without waiting.
 */
public abstract class FolderItemsLoader {
    /** Told on the loading thread when a new list of items is there. */
    public interface LoaderUpdatedItems {
        void onLoaderUpdatedItems();
    }

    protected final WeakReference<Activity> mActivityRef;
    protected final String mGalleryBucketSortOrder;
    private final LoaderUpdatedItems mListener;
    private final long[] mExcludes;
    /** Whether the list also holds the device's local folders; the people loader lists people only. */
    protected final boolean mWithLocalFolders;
    private volatile ArrayList<DisplayFolderItem> mItems = new ArrayList<>();

    FolderItemsLoader(Activity hostActivity, String galleryBucketSortOrder, LoaderUpdatedItems listener,
                      long[] excludes, boolean withLocalFolders) {
        mActivityRef = new WeakReference<>(hostActivity);
        mGalleryBucketSortOrder = galleryBucketSortOrder;
        mListener = listener;
        mExcludes = excludes;
        mWithLocalFolders = withLocalFolders;
        // The first load starts from the main thread's queue, once the caller has kept this loader: its listener may
        // read it (the merge view model's does), and a load ending before that would be lost.
        ThreadManager.getMainHandler().post(() -> ThreadManager.getMiscPool().submit(jc -> {
            reload();
            return null;
        }));
    }

    /** Reads the items again and tells the listener. */
    public void reload() {
        mItems = refreshCloudFolderItems();
        if (mListener != null) {
            mListener.onLoaderUpdatedItems();
        }
    }

    /** The items loaded so far (empty before the first load ends). */
    public ArrayList<DisplayFolderItem> unblockGetItems() {
        return new ArrayList<>(mItems);
    }

    /** A folder that the list may hold: one whose id is not excluded. */
    protected boolean isMediaSetCandidate(long id) {
        if (mExcludes != null) {
            for (long exclude : mExcludes) {
                if (exclude == id) {
                    return false;
                }
            }
        }
        return true;
    }

    protected abstract ArrayList<DisplayFolderItem> refreshCloudFolderItems();
}
