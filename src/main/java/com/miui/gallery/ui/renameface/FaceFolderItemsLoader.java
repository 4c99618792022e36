/*
 * Builds folder items from the people content provider. refreshCloudFolderItems queries the person
 * rows with no selection and keeps those that have a non-empty name and pass isMediaSetCandidate.
 * It wraps each kept row as a FaceDisplayFolderItem with its name, thumbnail path, local id and
 * face rectangle.
 */
package com.miui.gallery.ui.renameface;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.adapter.PeoplePageAdapter;
import com.miui.gallery.model.DisplayFolderItem;
import com.miui.gallery.provider.GalleryContract;

import java.util.ArrayList;

class FaceFolderItemsLoader extends FolderItemsLoader {

    public FaceFolderItemsLoader(Activity hostActivity,
            String galleryBucketSortOrder, LoaderUpdatedItems listener,
            long[] excludes) {
        super(hostActivity, galleryBucketSortOrder, listener, excludes, false);
    }
    @Override
    protected ArrayList<DisplayFolderItem> refreshCloudFolderItems() {
        ArrayList<DisplayFolderItem> items = new ArrayList<DisplayFolderItem>();
        // If the activity is no longer held, no query runs and an empty list is returned.
        Activity activity = mActivityRef.get();
        if (activity != null) {
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(
                        GalleryContract.PeopleFace.PERSONS_URI, PeoplePageAdapter.CursorHelper.PROJECTION,
                        null, null, null);
                // A null cursor from the resolver ends the loop at once, leaving the list empty.
                while(cursor != null && cursor.moveToNext()) {
                    String path = PeoplePageAdapter.CursorHelper.getThumbnailPath(cursor);
                    String name = PeoplePageAdapter.CursorHelper.getPeopleName(cursor);
                    // Unnamed persons are dropped before the candidate check, which receives the
                    // person's local id.
                    if (!TextUtils.isEmpty(name)
                            && isMediaSetCandidate(PeoplePageAdapter.CursorHelper.getPeopleLocalId(cursor))) {
                        FaceDisplayFolderItem item = new FaceDisplayFolderItem(name,
                                path, PeoplePageAdapter.CursorHelper.getPeopleLocalId(cursor),
                                PeoplePageAdapter.CursorHelper.getFacePositionRect(cursor));
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                // Keep whatever items were collected before the failure.
            } finally {
                // Closing in finally releases the cursor whether the loop ends normally or by an
                // exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The caller always gets a list, never null, though it may be partial after an exception.
        return items;
    }
}
