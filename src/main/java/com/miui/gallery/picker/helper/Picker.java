package com.miui.gallery.picker.helper;

import java.util.List;

/**
 * A pick in progress: the items picked so far, how many it may hold, and its end (done). The enums
 * are the picker's intent values, passed as their ordinals ("picker_media_type" ...).
 */
public interface Picker {
    /** One item (picking again replaces it) or many. */
    enum Mode {
        SINGLE,
        MULTIPLE
    }

    /** Which media may be picked. */
    enum MediaType {
        IMAGE,
        VIDEO,
        ALL
    }

    /** Which file of an image is handed back. */
    enum ImageType {
        THUMBNAIL,
        ORIGIN
    }

    int capacity();

    int count();

    boolean isFull();

    List<BasePickItem> getResultList();

    /** Puts these items in place of the pick. */
    void resetData(List<BasePickItem> items);

    /** Ends the pick with the items picked; the position says which item was tapped last (-1: none). */
    void done(int position);
}
