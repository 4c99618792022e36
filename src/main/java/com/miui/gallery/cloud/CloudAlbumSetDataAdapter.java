/*
 * Supplies album-set data for cloud albums: the base adapter runs the reload task, which wraps
 * each album from the source in a CloudGroup and reports the album count as the total.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.app.AlbumSetDataAdapterBase;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.data.DBGroup;
import com.miui.gallery.data.MediaSet;

import java.util.ArrayList;

public class CloudAlbumSetDataAdapter extends AlbumSetDataAdapterBase {
    public CloudAlbumSetDataAdapter(GalleryActivity activity, MediaSet albumSet, int cacheSize) {
        super(activity, albumSet, cacheSize);
        // The total starts at zero until a reload task supplies a count.
        mTotalMediaObjectCount = 0;
    }

    @Override
    protected ReloadTask createReloadTask() {
        return new CloudReloadTask();
    }

    protected class CloudReloadTask extends ReloadTask {
        protected CloudReloadTask() {
        }

        @Override
        protected ArrayList<DBGroup> prepareResultDBGroups() {
            ArrayList<DBGroup> dbGroups = new ArrayList<DBGroup>();

            ArrayList<MediaSet> subMediaSets = mSource.getAllAlbums();
            int subMediaSetCount = subMediaSets.size();
            for(int i = 0; i < subMediaSetCount; i++) {
                // Every album the source returns must be a CloudSingleMediaSet, or this cast
                // throws ClassCastException.
                dbGroups.add(new CloudGroup((CloudSingleMediaSet) subMediaSets.get(i)));
            }

            return dbGroups;
        }

        @Override
        protected int getTotalMediaObjectCount() {
            // Returns the number of albums, not the number of media items inside them.
            return mSource.getSubMediaSetCount();
        }
    }
}
