/*
 * Exposes the merged item list as a media set by passing loading, counting, paging and listener
 * registration to an ItemLoaderInterface. newInstance supplies the shared MergeItemLoader for
 * this.
 */
package com.miui.gallery.data;

import java.util.ArrayList;

public class MergeMediaSet extends MediaSet {
    protected ItemLoaderInterface mLoader;
    protected long mDataVersion;

    protected MergeMediaSet(Path path, ItemLoaderInterface mergeItemloader) {
        super(path, -1L);
        mLoader = mergeItemloader;
    }

    public static MergeMediaSet newInstance(Path path) {
        MergeMediaSet mediaSet = new MergeMediaSet(path, MergeItemLoader.getInstance());
        mediaSet.postConstruct();

        return mediaSet;
    }

    @Override
    public String getDisplayName() {
        return "MergeMediaSet";
    }

    @Override
    public long reload() {
        // Returns the version that was current when the load was queued; the queued reload
        // publishes a newer one later and tells listeners through onContentDirty.
        mDataVersion = mLoader.startLoad();
        return mDataVersion;
    }

    @Override
    public String getAlbumKey() {
        return this.mPath.toString();
    }

    @Override
    public void addContentListener(ContentListener listener) {
        mLoader.addContentLoadListener(listener);
    }

    @Override
    public void removeContentListener(ContentListener listener) {
        mLoader.removeContentLoadListener(listener);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return mLoader.getMediaItem(start, count);
    }

    @Override
    public int getMediaItemCount() {
        return mLoader.size();
    }

    @Override
    public boolean itemsCanMove() {
        return true;
    }
}
