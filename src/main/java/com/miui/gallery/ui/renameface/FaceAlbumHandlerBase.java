package com.miui.gallery.ui.renameface;

import android.app.Activity;

import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;

import java.lang.ref.WeakReference;

/**
 * Asks the user where faces of a person go (another person, or out of every person) and hands the
 * answer to the listener: a {@link FaceFolderItem}, or null for "out of every person".
 */
public abstract class FaceAlbumHandlerBase {

    public interface FaceAlbumHandlerListener {
        void onGetFolderItem(FaceFolderItem folderItem);
    }

    /** A person that faces can go to: its name and its cluster (group) id. */
    public static class FaceFolderItem {
        private final String mName;
        private final long mGroupId;

        public FaceFolderItem(String name, long groupId) {
            mName = name;
            mGroupId = groupId;
        }

        public String getName() {
            return mName;
        }

        public long getGroupId() {
            return mGroupId;
        }
    }

    protected final WeakReference<Activity> mActivityRef;
    protected final NormalPeopleFaceMediaSet mFaceSet;
    protected final FaceAlbumHandlerListener mListener;

    protected FaceAlbumHandlerBase(Activity activity, NormalPeopleFaceMediaSet faceSet, FaceAlbumHandlerListener listener) {
        mActivityRef = new WeakReference<>(activity);
        mFaceSet = faceSet;
        mListener = listener;
    }

    public abstract void show();

    protected void deliver(FaceFolderItem folderItem) {
        if (mListener != null) {
            mListener.onGetFolderItem(folderItem);
        }
    }
}
