package com.miui.gallery.ui.album.aialbum.viewbean;

import com.miui.gallery.ui.album.main.viewbean.ai.FaceItemAlbumViewBean;
import com.miui.gallery.ui.album.main.viewbean.ai.PeopleFaceAlbumViewBean;

import java.util.ArrayList;

/**
 * The lists of the AI album page's sections.
 */
public class AIAlbumPageViewBean {
    private AIAlbumPageViewBean() {
    }

    /** The tag albums. */
    public static class TagList extends ArrayList<LocationAndTagsAlbumItemViewBean> {
        public TagList(int initialCapacity) {
            super(initialCapacity);
        }
    }

    /** The place albums. */
    public static class LocationList extends ArrayList<LocationAndTagsAlbumItemViewBean> {
        public LocationList(int initialCapacity) {
            super(initialCapacity);
        }
    }

    /** The people, each with its cover face. */
    public static class FaceInfoList extends ArrayList<FaceItemAlbumViewBean> {
        public FaceInfoList(int initialCapacity) {
            super(initialCapacity);
        }
    }

    /** The people of one kind (the shown or the ignored ones), one bean a person. */
    public static class FaceList extends ArrayList<PeopleFaceAlbumViewBean> {
        public FaceList(int initialCapacity) {
            super(initialCapacity);
        }
    }
}
