/*
 * Represents a shared-album ubifocus image by handing its focus work to a CloudSharerUbifocus
 * helper, which is built from this item and its base URI. Refocus, sync status, sub-image lists
 * and focus persistence pass straight through to the helper, and this class assigns a new
 * mDataVersion when the helper reports a change. updateContent refreshes the base item first and
 * the helper second. It then re-syncs the helper's focus index if the stored index moved. File
 * paths and cache keys use the current focus image when the ubifocus is valid, and the base image
 * otherwise.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;

import com.miui.gallery.data.CloudUbifocusInterface;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.LocalUbifocus;
import com.miui.gallery.data.Path;
import com.miui.gallery.util.UbiFocusUtils;

import java.util.List;

public class CloudSharerUbifocusImage extends CloudSharerImage implements CloudUbifocusInterface {

    /**
     * Field initializers run only after the superclass constructor returns, so the helper does not
     * exist while super(path, cursor) is running.
     */
    private CloudUbifocus mCloudUbifocus = new CloudSharerUbifocus(this, getBaseUri());

    /**
     * Construction and postConstruct are separate steps, so postConstruct runs after every field
     * initializer, mCloudUbifocus included.
     */
    public static CloudSharerUbifocusImage newInstance(Path parent, Cursor cursor) {
        final CloudSharerUbifocusImage cloudItem = new CloudSharerUbifocusImage(parent, cursor);
        cloudItem.postConstruct();
        return cloudItem;
    }

    protected CloudSharerUbifocusImage(Path path, Cursor cursor) {
        super(path, cursor);
    }

    protected CloudSharerUbifocusImage(Path path, int itemId) {
        super(path, itemId);
    }

    @Override
    public boolean refocus(float focusX, float focusY) {
        // Only a successful refocus takes a new version number; a refused refocus leaves the
        // version unchanged.
        if (mCloudUbifocus.refocus(getWidth(), getHeight(), focusX, focusY)) {
            mDataVersion = nextVersionNumber();
            return true;
        }
        return false;
    }

    @Override
    public void persistentFocusIndex(boolean updateFromServer) {
        mCloudUbifocus.persistentFocusIndex(updateFromServer);
    }

    @Override
    public boolean isValidUbifocus() {
        // Both checks must pass: the base item must be valid and the helper must hold a usable
        // ubifocus set.
        return isValid() && mCloudUbifocus.isValid();
    }

    @Override
    public int getUbifocusState() {
        return mCloudUbifocus.getUbifocusState();
    }

    @Override
    protected boolean updateContent(Cursor cursor) {
        int oldIndex;
        // Before the first load there is no database item, so the old index is -1 and the
        // index-change check below is skipped.
        if (mDBMediaItem != null){
            oldIndex = mDBMediaItem.getFocusIndex();
        } else {
            oldIndex = -1;
        }

        boolean itemChanged = super.updateContent(cursor);
        boolean subUbifocusChanged = mCloudUbifocus.updateContent();

        // If the base item already reported a change, no version is taken here; a change seen only
        // by the helper still gets a fresh version.
        if (!itemChanged && subUbifocusChanged) {
            mDataVersion = nextVersionNumber();
        }

        // For example, if the stored index was 2 and the reloaded row holds 3, the helper re-reads
        // its focus index; onContentUpdated runs on every reload regardless.
        if (oldIndex != -1 && oldIndex != mDBMediaItem.getFocusIndex()) {
            mCloudUbifocus.updateFocusIndex();
        }
        mCloudUbifocus.onContentUpdated();

        return itemChanged || subUbifocusChanged;
    }

    @Override
    public String getFilePath() {
        return isValidUbifocus() ? mCloudUbifocus.getCurrentFocusFilePath() : super.getFilePath();
    }

    @Override
    public List<DBImage> getSubUbiImages() {
        return mCloudUbifocus.getSubUbiImages();
    }

    @Override
    public boolean isRefocusAllowed() {
        // Shared images refuse refocusing, even though refocus itself is implemented.
        return false;
    }

    @Override
    public boolean isAllSynced() {
        return mCloudUbifocus.isAllSynced();
    }

    @Override
    public boolean recordNotCompleted() {
        return mCloudUbifocus.recordNotCompleted();
    }

    @Override
    public String getFilePathForUploadToCloud() {
        // The upload path comes from getFilePath, so a valid ubifocus uploads according to its
        // current focus file.
        return LocalUbifocus.getFilePathForUploading(getFilePath());
    }

    @Override
    public String getCacheUserKey() {
        // The key pairs a path with an index: the current focus file and the helper's index when
        // valid, otherwise the base path and the stored sub-ubi index.
        return isValidUbifocus()
                ? UbiFocusUtils.createCacheUserKey(mCloudUbifocus.getCurrentFocusFilePath(), mCloudUbifocus.getFocusIndex())
                : UbiFocusUtils.createCacheUserKey(super.getFilePath(), mDBMediaItem.getSubUbiIndex());
    }

}
