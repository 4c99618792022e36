/*
 * Declares the cloud provider's path and URI patterns and turns matched paths into cloud media
 * objects. A static block fills one SourceConst shared by every instance. It holds path patterns
 * for the all-albums set, owner and sharer albums, and owner and sharer image and video items,
 * plus URI patterns and path prefixes for items. Each entry carries a numeric id. createMediaSet
 * and createMediaItem switch on that id and parse the wildcard text as a numeric id.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.Path;
import com.miui.gallery.data.StorageCloudSourceBase;

import java.util.ArrayList;

public class CloudSource extends StorageCloudSourceBase {
    /**
     * Filled once when the class loads, before any constructor reads the authority from it.
     */
    static final SourceConst sSourceConst = new SourceConst();

    static {
        sSourceConst.authority = "com.miui.gallery.cloud.provider";
        sSourceConst.pathMatcherData = new ArrayList();
        // Id 1 is the all-albums set, ids 5 and 8 are owner and sharer albums, and ids 6, 7, 9 and
        // 10 are owner image, owner video, sharer image and sharer video. The item ids repeat in
        // the URI and path-prefix tables, so all three forms resolve to the same kind.
        sSourceConst.pathMatcherData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/all", Integer.valueOf(1)));
        sSourceConst.pathMatcherData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/all/owner/*", Integer.valueOf(5)));
        sSourceConst.pathMatcherData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/owner/image/item/*", Integer.valueOf(6)));
        sSourceConst.pathMatcherData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/owner/video/item/*", Integer.valueOf(7)));
        sSourceConst.pathMatcherData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/all/sharer/*", Integer.valueOf(8)));
        sSourceConst.pathMatcherData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/sharer/image/item/*", Integer.valueOf(9)));
        sSourceConst.pathMatcherData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/sharer/video/item/*", Integer.valueOf(10)));
        sSourceConst.uriMatcherData = new ArrayList();
        sSourceConst.uriMatcherData.add(new PathIdentityPair("owner/image/item/*", Integer.valueOf(6)));
        sSourceConst.uriMatcherData.add(new PathIdentityPair("owner/video/item/*", Integer.valueOf(7)));
        sSourceConst.uriMatcherData.add(new PathIdentityPair("sharer/image/item/*", Integer.valueOf(9)));
        sSourceConst.uriMatcherData.add(new PathIdentityPair("sharer/video/item/*", Integer.valueOf(10)));
        sSourceConst.uriPathData = new ArrayList();
        sSourceConst.uriPathData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/owner/image/item", Integer.valueOf(6)));
        sSourceConst.uriPathData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/owner/video/item", Integer.valueOf(7)));
        sSourceConst.uriPathData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/sharer/image/item", Integer.valueOf(9)));
        sSourceConst.uriPathData.add(new PathIdentityPair("/com.miui.gallery.cloud.provider/sharer/video/item", Integer.valueOf(10)));
    }

    public CloudSource(GalleryApp context) {
        super(context, sSourceConst.authority);
    }

    protected SourceConst getSourceConst() {
        return sSourceConst;
    }

    protected MediaObject createMediaSetSet(Path path) {
        return CloudMediaSetSet.newInstance(path);
    }

    protected MediaObject createMediaSet(int matcherId, Path path, GalleryApp galleryApp, String matcherValue) {
        // Parsing happens before the switch, so a non-numeric value throws NumberFormatException
        // even for ids this method would reject.
        long id = Long.parseLong(matcherValue);
        switch (matcherId) {
            case 5:
                return CloudMediaSet.newInstance(path, galleryApp, id);
            case 8:
                return CloudSharerMediaSet.newInstance(path, galleryApp, id);
            default:
                return null;
        }
    }

    protected MediaObject createMediaItem(int matcherId, Path path, GalleryApp galleryApp, String matcherValue) {
        // Only the four item ids are handled; their value is parsed as an int, not a long.
        if (matcherId == 6 || matcherId == 7 || matcherId == 9 || matcherId == 10) {
            int id = Integer.parseInt(matcherValue);
            // The lock is picked by two flags: whether the item is the owner's (6, 7) and whether
            // it is an image (6, 9).
            synchronized (DataManager.CreateLock.getCloudMediaItemLock(matcherId == 6 || matcherId == 7, matcherId == 6 || matcherId == 9)) {
                // Checking inside the lock lets a caller that waited on the lock return any object
                // attached to the path in the meantime instead of creating another.
                MediaObject mediaObject = path.getObject();
                if (mediaObject != null) {
                    return mediaObject;
                }
                switch (matcherId) {
                    case 6:
                        return CloudImage.newInstance(path, id);
                    case 7:
                        return CloudOwnerVideo.newInstance(path, id);
                    case 9:
                        return CloudSharerImage.newInstance(path, id);
                    case 10:
                        return CloudSharerVideo.newInstance(path, id);
                    default:
                        return null;
                }
            }
        } else {
            return null;
        }
    }
}
